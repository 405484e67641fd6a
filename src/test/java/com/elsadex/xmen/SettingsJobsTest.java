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
import android.widget.TextView;

import com.elsadex.xmen.view.activity.AboutElsadexActivity;
import com.elsadex.xmen.view.activity.FeedBackActivity;
import com.elsadex.xmen.view.activity.HeiMingDanActivity;
import com.elsadex.xmen.view.activity.SettingActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.activity.YinsiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.Manager;
import backend.Social;
import backend.Store;

/**
 * The settings and moderation jobs of jobs.md §5 (36 to 40), each driven as a person does from the app's
 * start, against the replacement server.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	/**
	 * Job 36: from a feed row's menu I report a post, then blacklist its owner, whose goods leave my feed; the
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

	/** Job 37: feedback from the settings reaches the server; an empty text is not sent. */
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
	 * Job 38: "about" shows the version and checks it: the latest says so; when the server knows a newer one,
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
