package com.elsadex.xmen;

import static com.elsadex.xmen.PeopleJobsTest.clickRow;
import static com.elsadex.xmen.PeopleJobsTest.home;
import static com.elsadex.xmen.PeopleJobsTest.publish;
import static com.elsadex.xmen.PeopleJobsTest.reads;
import static com.elsadex.xmen.PeopleJobsTest.rows;
import static com.elsadex.xmen.PeopleJobsTest.seller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AboutElsadexActivity;
import com.elsadex.xmen.view.activity.AdaimActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.FeedBackActivity;
import com.elsadex.xmen.view.activity.HeiMingDanActivity;
import com.elsadex.xmen.view.activity.HuiFuActivity;
import com.elsadex.xmen.view.activity.PersonAcceptActivity;
import com.elsadex.xmen.view.activity.ReceiveInformationActivity;
import com.elsadex.xmen.view.activity.SettingActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.activity.UserAddActivity;
import com.elsadex.xmen.view.activity.YinsiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.Comments;
import backend.Errands;
import backend.Manager;
import backend.Posters;
import backend.Social;
import backend.Store;

/**
 * The settings and moderation jobs, each driven as a person does from the app's
 * start, against the replacement server.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	/**
	 * From a feed row's menu I report a post, then blacklist its owner, whose goods leave my feed; the
	 * privacy settings list the owner, and I take the owner off the blacklist there.
	 */
	@Test
	public void reportThenBlacklistAndTakeOff() throws Exception {
		int noisy = seller("13836000001", "Noisy36");
		int drum = publish(noisy, "Loud drum", "80", "");
		int calm = seller("13836000003", "Calm36");
		publish(calm, "Soft bell", "15", "");
		Screen s = new Screen().loggedIn("13836000002", "secret1");
		int me = Store.accountByMobile("13836000002").id;

		clickRow(s, "listView", "Loud drum", "main_image");
		s.clickDialogItem(2);
		assertEquals("确定举报吗？", message(s));
		confirm(s);
		assertTrue(s.until(() -> "举报成功".equals(s.toast()), 10000));
		assertEquals(java.util.Collections.singletonList(me), Manager.reporters(drum));

		clickRow(s, "listView", "Loud drum", "main_image");
		s.clickDialogItem(1);
		confirm(s);
		assertTrue(s.until(() -> "已加入黑名单".equals(s.toast()), 10000));
		assertEquals(java.util.Collections.singletonList(noisy), Social.blackList(Store.account(me)));
		assertTrue(s.until(() -> rows(s, "listView").contains("Soft bell") && !rows(s, "listView").contains("Loud drum"),
				10000));
		// the feed loads anew from the server: still without the blacklisted owner's goods
		s.settle(2000);
		assertTrue(!rows(s, "listView").contains("Loud drum"));
		s.png("feed-without-blacklisted");

		s.click("adapter_main_set").click("yingsi");
		assertTrue(s.activity() instanceof YinsiActivity);
		s.click("heiMingDan");
		assertTrue(s.activity() instanceof HeiMingDanActivity);
		assertTrue(s.until(() -> rows(s, "heiMingDan").contains("Noisy36"), 10000));
		s.png("blacklist");
		clickRow(s, "heiMingDan", "Noisy36", "heiMingDanJia");
		assertTrue(s.until(() -> "已移出黑名单".equals(s.toast()), 10000));
		assertTrue(Social.blackList(Store.account(me)).isEmpty());
	}

	/** Feedback from the settings reaches the server; an empty text is not sent. */
	@Test
	public void sendFeedback() {
		Screen s = new Screen().loggedIn("13837000001", "secret1").click("adapter_main_set").click("feedBack");
		assertTrue(s.activity() instanceof FeedBackActivity);
		int before = Social.feedbacks().size();
		s.click("tvRegister");
		assertEquals("请输入反馈内容", s.toast());
		s.type("questionEdit", "The search could find tags too").click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof SettingActivity && "反馈成功，谢谢".equals(s.toast()), 10000));
		List<Social.Feedback> feedbacks = Social.feedbacks();
		assertEquals(before + 1, feedbacks.size());
		assertEquals("The search could find tags too", feedbacks.get(before).content);
		assertEquals(Store.accountByMobile("13837000001").id, feedbacks.get(before).customerId);
	}

	/**
	 * "About" shows the version and checks it: the latest says so; when the server knows a newer one,
	 * the check, and Home at its start, tell of it in a dialog.
	 */
	@Test
	public void aboutShowsTheVersionAndChecksIt() {
		Screen s = new Screen().loggedIn("13838000001", "secret1").click("adapter_main_set").click("settingAbout");
		assertTrue(s.activity() instanceof AboutElsadexActivity);
		assertEquals("版本号：1.0", s.text("elsadexBanben"));
		s.click("check");
		assertTrue(s.until(() -> "已是最新版本".equals(s.toast()), 10000));
		assertTrue(s.dialog() == null);
		try {
			System.setProperty("xmen.server.versionCode", "2");
			s.click("check");
			assertTrue(s.until(() -> s.dialog() != null, 10000));
			assertEquals("发现新版本，请到应用市场下载更新。", message(s));
			s.png("upgrade");

			Screen next = home("13838000001");
			assertTrue(next.until(() -> next.dialog() != null, 10000));
			assertTrue(next.activity() instanceof ShowPublishInfoActivity);
			assertEquals("发现新版本，请到应用市场下载更新。", message(next));
		} finally {
			System.clearProperty("xmen.server.versionCode");
		}
	}

	/**
	 * A manager's moderation: the reported post is listed and its report dismissed; of the posts that
	 * await review one passes and one is refused; the refused one's owner is frozen from the "not passed" tab
	 * and unfrozen from the privacy settings' frozen list.
	 */
	@Test
	public void moderatePostsAndUsers() throws Exception {
		System.setProperty("xmen.server.managers", System.getProperty("xmen.server.managers", "") + ",13839000001");
		Screen.signUp("13839000001", "secret1");
		int owner = seller("13839000002", "Trader39");
		int watch = publish(owner, "Fake watch", "99", "");
		int clock = publish(owner, "Real clock", "40", "");
		seller("13839000003", "Reporter39");
		Screen.call(l -> XMenModel.getInstance().getTongGuoService().setYuBao("" + Store.accountByMobile("13839000003").id,
				"" + watch, l));

		Screen s = home("13839000001").click("adapter_main_mine");
		assertEquals(View.VISIBLE, s.view("mine_adaim").getVisibility());
		s.click("mine_adaim");
		assertTrue(s.activity() instanceof AdaimActivity);
		assertTrue(s.until(() -> rows(s, "listView").contains("Fake watch"), 10000));
		assertTrue(!rows(s, "listView").contains("Real clock"));
		s.png("reported");
		clickRow(s, "listView", "Fake watch", "main_image");
		s.clickDialogItem(0);
		assertTrue(s.until(() -> "操作成功".equals(s.toast()), 10000));
		assertTrue(Manager.reporters(watch).isEmpty());
		assertTrue(s.until(() -> !rows(s, "listView").contains("Fake watch"), 5000));

		s.click("unandit");
		assertTrue(s.until(() -> rows(s, "listView").containsAll(java.util.Arrays.asList("Fake watch", "Real clock")),
				10000));
		clickRow(s, "listView", "Real clock", "main_image");
		s.clickDialogItem(0);
		assertTrue(s.until(() -> Integer.valueOf(0).equals(Manager.checkState(clock)), 10000));
		clickRow(s, "listView", "Fake watch", "main_image");
		s.clickDialogItem(1);
		assertTrue(s.until(() -> Integer.valueOf(1).equals(Manager.checkState(watch)), 10000));
		assertTrue(Posters.poster(watch).refused);

		s.click("notPass");
		assertTrue(s.until(() -> rows(s, "listView").contains("Fake watch"), 10000));
		assertTrue(!rows(s, "listView").contains("Real clock"));
		clickRow(s, "listView", "Fake watch", "main_image");
		s.clickDialogItem(3);
		confirm(s);
		assertTrue(s.until(() -> "已冻结".equals(s.toast()), 10000));
		assertTrue(Manager.isFrozen(Store.account(owner)));

		s.click("login_back").click("login_back").click("adapter_main_set").click("yingsi").click("frozen");
		assertTrue(s.activity() instanceof HeiMingDanActivity);
		assertTrue(s.until(() -> rows(s, "heiMingDan").contains("Trader39"), 10000));
		s.png("frozen");
		clickRow(s, "heiMingDan", "Trader39", "heiMingDanJia");
		assertTrue(s.until(() -> "已解除冻结".equals(s.toast()), 10000));
		assertTrue(!Manager.isFrozen(Store.account(owner)));
	}

	/**
	 * Errand offers on goods. A taker who made an offer opens the goods' record of offers from the
	 * page and changes the price; the owner opens the same record and replies to the taker. The owner's
	 * appendix screen (UserAddActivity, which no view of the live app opens: DetailActivity makes none of
	 * the links that would) adds to the goods.
	 */
	@Test
	public void errandOffersOnGoods() throws Exception {
		int owner = seller("13840000001", "Owner40");
		int parcel = publish(owner, "Parcel from town", "8", "");
		int taker = seller("13840000002", "Taker40");
		Screen.call(l -> XMenModel.getInstance().setInformationService().addAddress("" + taker, "2 Lane", "1", "Wang Wu",
				"13900000000", 33, 3301, 330106, 330106001, "310000", l));
		int addressId = backend.Addresses.defaultAddress(taker).id;
		Screen.call(l -> XMenModel.getInstance().getGetService().sendAccepteInfomation(0, "" + owner, "" + taker,
				"" + parcel, "I pass by daily", "4", "6", "" + addressId, l));

		Screen s = home("13840000002");
		clickRow(s, "listView", "Parcel from town", "main");
		assertTrue(s.until(() -> s.view("detail_record").getVisibility() == View.VISIBLE, 10000));
		s.click("detail_record");
		assertTrue(s.activity() instanceof ReceiveInformationActivity);
		assertTrue(s.until(() -> rows(s, "recevieInfoList").contains("I pass by daily"), 10000));
		s.png("offers");
		clickRow(s, "recevieInfoList", "I pass by daily", "receiveInfoBian");
		assertTrue(s.activity() instanceof PersonAcceptActivity);
		assertEquals("6", s.text("getPrice"));
		s.click("getPriceRl").type("price_popupwindow", "5.125").click("reply_price");
		assertEquals("价格格式不正确", s.toast());
		s.type("price_popupwindow", "5").click("reply_price");
		assertEquals("5", s.text("getPrice"));
		s.type("getInfo", "I pass by daily, at five").click("getNextRl");
		confirm(s);
		assertTrue(s.until(() -> s.activity() instanceof ReceiveInformationActivity
				&& rows(s, "recevieInfoList").contains("I pass by daily, at five"), 10000));
		Errands.Take take = Errands.take(parcel, taker);
		assertEquals("5", take.price);
		assertEquals(addressId, take.addressId);

		Screen o = home("13840000001");
		clickRow(o, "listView", "Parcel from town", "main");
		assertTrue(o.until(() -> o.view("detail_record").getVisibility() == View.VISIBLE, 10000));
		o.click("detail_record");
		assertTrue(o.until(() -> rows(o, "recevieInfoList").contains("I pass by daily, at five"), 10000));
		clickRow(o, "recevieInfoList", "I pass by daily, at five", "receiveInfoPay");
		assertTrue(o.activity() instanceof HuiFuActivity);
		o.click("tvRegister");
		assertEquals("内容不能为空", o.toast());
		o.type("commentsInfos", "See you at five").click("tvRegister");
		assertTrue(o.until(() -> o.activity() instanceof DetailActivity, 10000));
		assertTrue(Comments.threads(parcel).stream().anyMatch(c -> "See you at five".equals(c.content) && c.customerId == owner));

		Intent append = new Intent(o.activity(), UserAddActivity.class).putExtra("postId", parcel).putExtra("price", "8.00")
				.putExtra("type", 1);
		o.start(append).type("etPublishInfo", "Also a letter").click("tvPublishs");
		assertTrue(o.until(() -> o.activity() instanceof DetailActivity, 10000));
		List<Comments.Appendix> appendices = Comments.appendices(parcel);
		assertEquals(1, appendices.size());
		assertEquals("Also a letter", appendices.get(0).content);
		assertEquals("8.00", appendices.get(0).price);
	}

	// ---------------------------------------------------------------- steps

	/** The message of the dialog that shows. */
	static String message(Screen s) {
		return ((TextView) s.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Presses the positive button of the dialog that shows. */
	static void confirm(Screen s) {
		((AlertDialog) s.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.settle(300);
	}
}
