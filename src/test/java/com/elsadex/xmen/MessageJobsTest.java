package com.elsadex.xmen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MangerForNotifictaion;
import com.elsadex.xmen.common.util.MessageCache;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.GoodsRecordActivity;
import com.elsadex.xmen.view.activity.MessageDetailActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.PrivateLetterActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import backend.Posters;
import backend.Server;
import backend.Store;

/**
 * The message jobs, each driven as a person does from the app's start, against the
 * replacement server and its chat server; what other users do first goes through the app's own services, as
 * their screens send it.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest {

	private static final String PASSWORD = "secret1";
	/** A few frames of AMR: what the recorder writes for a short voice note. */
	private static final byte[] VOICE = "#!AMR\n<voice frames>".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Each test is a new start of the app's process: no message store or notifier of an earlier one. */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(MessageCache.class, "dbHelper", null);
		ReflectionHelpers.setStaticField(MangerForNotifictaion.class, "noManger", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/**
	 * From a goods page a buyer writes to the seller: a text, a picture from the gallery, a photo and
	 * a voice note; the seller sees the conversation in the Messages tab with its unread count, opens it,
	 * and the count clears.
	 */
	@Test
	public void privateLetterFromAGoodsPageReachesTheSeller() throws Exception {
		Map<String, Object> seller = Screen.account("13800027001", PASSWORD);
		int sellerId = id(seller);
		String goods = Screen.goods(seller, "Blue vase");

		Screen s = new Screen().loggedIn("13800027002", PASSWORD);
		PostInfo row = new PostInfo();
		row.setPosterId(Integer.parseInt(goods));
		s.start(new Intent(app, DetailActivity.class).putExtra("list", row));
		assertTrue(s.until(() -> "Blue vase".equals(s.text("detail_content")), 10000));
		s.click("detail_contact");
		assertTrue(s.activity() instanceof PrivateLetterActivity);
		assertEquals("13800027001", s.text("tvTitle"));

		s.type("private_text", "Is it still for sale?").click("private_button_text");
		assertTrue(s.until(() -> letters(sellerId).size() == 1, 10000));
		assertEquals("", s.text("private_text"));

		File picture = Screen.picture(Color.rgb(40, 120, 200));
		s.click("private_image_add").click("private_letter_album");
		assertEquals(Intent.ACTION_GET_CONTENT, s.asked().getAction());
		s.answer(new Intent().setData(Gallery.add(picture)));
		assertTrue(s.until(() -> letters(sellerId).size() == 2, 10000));

		s.click("private_letter_camera");
		Screen.picture(Gallery.file(s.asked().getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.rgb(200, 60, 60));
		s.answer(null);
		assertTrue(s.until(() -> letters(sellerId).size() == 3, 10000));

		s.click("private_image");
		assertEquals("按住 说话", s.text("private_button"));
		touch(s.view("private_button"), MotionEvent.ACTION_DOWN);
		MediaRecorder recorder = ReflectionHelpers.getField(s.activity(), "recorder");
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), VOICE);
		assertEquals("松开 发送", s.text("private_button"));
		s.settle(2200);
		touch(s.view("private_button"), MotionEvent.ACTION_UP);
		assertTrue(s.until(() -> letters(sellerId).size() == 4, 10000));
		assertEquals(4, ((ListView) s.view("privateLetter_list")).getCount());
		s.png("letters-sent");

		List<Store.Message> letters = letters(sellerId);
		assertEquals("Is it still for sale?", Server.str(letters.get(0).data, "content"));
		int[] types = new int[4];
		for (int i = 0; i < 4; i++) {
			types[i] = letters.get(i).data.get("contentType").getAsInt();
		}
		assertArrayEquals(new int[] { 3, 0, 0, 1 }, types);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), file(letters.get(1)).bytes);
		assertArrayEquals(VOICE, file(letters.get(3)).bytes);

		// the seller's phone: the Messages tab shows the conversation with four unread, opening it reads them
		Screen.keepLogin("13800027001", PASSWORD);
		Screen a = new Screen().launch();
		assertTrue(a.until(() -> a.activity() instanceof ShowPublishInfoActivity, 10000));
		a.click("message_layout");
		assertTrue(a.until(() -> rows(a) > 5 && "4".equals(text(a, 5, "noReadNumber_messageActivity")), 10000));
		assertEquals("13800027002", text(a, 5, "userName_MessageActivity"));
		assertEquals("[语音]", text(a, 5, "content_MessageActivity"));
		a.png("messages-unread");
		a.clickItem("lvMessage", 5);
		assertTrue(a.activity() instanceof PrivateLetterActivity);
		assertEquals(4, ((ListView) a.view("privateLetter_list")).getCount());
		assertEquals("Is it still for sale?",
				((TextView) a.view("privateLetter_list", 0, "private_letter_text_receive")).getText().toString());
		assertTrue(a.until(() -> letters(sellerId).stream().allMatch(m -> "1".equals(Server.str(m.data, "status"))), 10000));
		a.png("conversation");
		a.click("login_back");
		assertTrue(a.activity() instanceof ShowPublishInfoActivity);
		assertTrue(a.until(() -> rows(a) > 5
				&& a.view("lvMessage", 5, "noReadNumber_messageActivity").getVisibility() != View.VISIBLE, 10000));
		assertEquals(View.GONE, a.view("message_not_read").getVisibility());
	}

	/** Private letter checks: a blank text is not sent, nor is a voice note held for under two seconds. */
	@Test
	public void blankTextAndShortVoiceAreNotSent() throws Exception {
		Map<String, Object> other = Screen.account("13800027101", PASSWORD);
		Screen s = new Screen().loggedIn("13800027102", PASSWORD);
		s.start(new Intent(app, PrivateLetterActivity.class).putExtra("userId", id(other)).putExtra("userName", "13800027101"));
		s.type("private_text", "   ").click("private_button_text");
		assertEquals("说点什么吧", s.toast());

		s.click("private_image");
		touch(s.view("private_button"), MotionEvent.ACTION_DOWN);
		touch(s.view("private_button"), MotionEvent.ACTION_UP);
		s.settle(1000);
		assertEquals(0, ((ListView) s.view("privateLetter_list")).getCount());
		assertTrue(letters(id(other)).isEmpty());
	}

	/**
	 * The Messages tab shows the five kinds with their icons and unread counts; each kind lists its
	 * messages, which open the goods, post, order or user they are about, and reading them clears the count.
	 */
	@Test
	public void messageCentreListsEachKindAndOpensWhatItIsAbout() throws Exception {
		Map<String, Object> owner = Screen.account("13800028001", PASSWORD);
		String goods = Screen.goods(owner, "Green bowl");
		String post = Screen.post(owner, "Kiln day");
		Map<String, Object> other = Screen.account("13800028002", PASSWORD);
		int address = address(other);
		JSONObject comment = new JSONObject().put("id", 0).put("content", "Lovely glaze").put("type", "1")
				.put("customerId", "" + id(other)).put("isOrderComment", 0).put("posterId", goods).put("contentType", 3)
				.put("repliedCommnetId", 0);
		Screen.call(l -> XMenModel.getInstance().getCommentService().sendCommentInfo("" + id(other), comment, l));
		Screen.call(l -> XMenModel.getInstance().getRedirectMessageService().setRedireMessage("0", post, "" + id(other), l));
		int detailId = Posters.poster(Integer.parseInt(goods)).specs.get(0).id;
		Screen.call(l -> XMenModel.getInstance().getCommentService().getOrderNumbers("" + id(other), goods, "" + address, "",
				null, 1, detailId, null, l));
		Screen.call(l -> XMenModel.getInstance().getPersonService().addRecommend("" + id(other), "" + id(owner),
				"Kind seller", l));

		Screen.keepLogin("13800028001", PASSWORD);
		Screen s = new Screen().launch();
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity, 10000));
		s.click("message_layout");
		String[] kinds = { "评论", "转发", "赞", "收信", "系统消息" };
		String[] counts = { "1", "1", null, "1", "1" };
		assertTrue(s.until(() -> rows(s) >= 5 && "1".equals(text(s, 4, "tvBadgeView")), 10000));
		for (int i = 0; i < 5; i++) {
			assertEquals(kinds[i], text(s, i, "tvNoChageContext"));
			View badge = s.view("lvMessage", i, "tvBadgeView");
			assertEquals(kinds[i], counts[i], badge.getVisibility() == View.VISIBLE ? text(s, i, "tvBadgeView") : null);
		}
		// the comment row draws its own pinned icon
		ImageView icon = s.view("lvMessage", 0, "ivNoChageImage");
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(0x7f02010d, shadowOf(icon.getBackground()).getCreatedFromResId());
		s.png("message-centre");

		s.clickItem("lvMessage", 0);
		assertTrue(s.activity() instanceof MessageDetailActivity);
		assertEquals("评论", s.text("tvDetailInfo"));
		assertEquals("13800028002评论了你", ((TextView) s.view("lvExchange", 0, "tvUserName")).getText().toString());
		assertEquals("Lovely glaze", ((TextView) s.view("lvExchange", 0, "tvWay")).getText().toString());
		s.png("comments");
		s.clickIn("lvExchange", 0, "rLayoutPost");
		assertTrue(s.activity() instanceof DetailActivity);
		assertTrue(s.until(() -> "Green bowl".equals(s.text("detail_content")), 10000));
		s.back().back();
		assertTrue(s.activity() instanceof ShowPublishInfoActivity);
		assertTrue(s.until(() -> s.view("lvMessage", 0, "tvBadgeView").getVisibility() != View.VISIBLE, 10000));
		assertTrue(messages(id(owner), "4").stream().allMatch(m -> "1".equals(Server.str(m.data, "status"))));

		s.clickItem("lvMessage", 1);
		assertEquals("转发了你的帖子", ((TextView) s.view("lvExchange", 0, "tvWay")).getText().toString());
		s.clickIn("lvExchange", 0, "rLayoutPost");
		assertTrue(s.until(() -> "Kiln day".equals(s.text("post_detail_text_title")), 10000));
		s.back().back();

		s.clickItem("lvMessage", 3);
		assertTrue(((TextView) s.view("lvExchange", 0, "tvWay")).getText().toString().startsWith("买家已下单"));
		s.clickIn("lvExchange", 0, "rLayoutPost");
		assertTrue(s.activity() instanceof GoodsRecordActivity);
		s.back().back();

		s.clickItem("lvMessage", 4);
		s.clickIn("lvExchange", 0, "ivHeadPath");
		assertTrue(s.activity() instanceof PersonalHomepagerActivity);
		assertTrue(s.until(() -> s.describe().contains("\"13800028002\""), 10000));
		s.png("homepage-from-message");
	}

	/**
	 * A like comes while the owner is on Home: the chat notice makes a notification and a sync that
	 * shows the unread badge; tapping the notification opens Home, which opens the post that was liked.
	 */
	@Test
	public void notificationOpensWhatItIsAbout() throws Exception {
		Map<String, Object> owner = Screen.account("13800028101", PASSWORD);
		String post = Screen.post(owner, "Glaze tests");
		Map<String, Object> other = Screen.account("13800028102", PASSWORD);

		Screen.keepLogin("13800028101", PASSWORD);
		Screen s = new Screen().launch();
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity, 10000));
		Map<String, Object> me = LoginInfoManage.getInstance().getUserInfo();
		byOther(s, other, me, l -> XMenModel.getInstance().getRightService().right(post, "2", "" + id(other), l));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(s.until(() -> shadowOf(manager).getAllNotifications().size() == 1
				&& s.view("message_not_read").getVisibility() == View.VISIBLE, 15000));
		assertEquals("1", s.text("message_not_read"));
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Glaze tests", shadowOf(n).getContentText().toString());

		s.start(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(s.until(() -> s.activity() instanceof DetailPostActivity
				&& "Glaze tests".equals(s.text("post_detail_text_title")), 10000));
		s.png("post-from-notification");
		assertEquals(0, new MessageCache(app).getRightNumber());
	}

	// ---------------------------------------------------------------- steps

	private static int id(Map<String, Object> user) {
		return Integer.parseInt(user.get("id").toString());
	}

	/** The logged-in account's address, added as ModifyAddressActivity adds it; gives its id. */
	@SuppressWarnings("unchecked")
	private static int address(Map<String, Object> me) {
		Screen.call(l -> XMenModel.getInstance().setInformationService().addAddress("" + id(me), "1 Road", "1", "Li Lei",
				"13800000000", 33, 3301, 330106, 330106001, "310000", l));
		List<ManagerAddressItem> list = (List<ManagerAddressItem>) Screen
				.call(l -> XMenModel.getInstance().setInformationService().getModifyPlace("" + id(me), l));
		return list.get(0).getAddressId();
	}

	/**
	 * One request of the other user's phone while this one runs: it takes the other user's login as it is
	 * made, then this phone's login is back before the chat notice it causes comes.
	 */
	private static void byOther(Screen s, Map<String, Object> other, Map<String, Object> me, Consumer<CallbackListener> request) {
		Object[] answer = new Object[1];
		LoginInfoManage.getInstance().setUserInfo(other);
		request.accept(AccountServerTest.listener(answer));
		LoginInfoManage.getInstance().setUserInfo(me);
		assertTrue(s.until(() -> answer[0] != null, 10000));
	}

	/** The private letters stored for the user, oldest first. */
	private static List<Store.Message> letters(int userId) {
		return messages(userId, "10");
	}

	private static List<Store.Message> messages(int userId, String type) {
		List<Store.Message> list = new ArrayList<>();
		for (Store.Message m : Store.messages(userId)) {
			if (type.equals(Server.str(m.data, "type"))) {
				list.add(m);
			}
		}
		return list;
	}

	/** The stored file a letter carries. */
	private static Store.Image file(Store.Message letter) {
		return Store.imageByPath(Server.str(letter.data.getAsJsonObject("messageBigDataDTO"), "path"));
	}

	private static int rows(Screen s) {
		return ((ListView) s.view("lvMessage")).getChildCount();
	}

	private static String text(Screen s, int row, String name) {
		return ((TextView) s.view("lvMessage", row, name)).getText().toString();
	}

	/** A finger put down on (or lifted from) the view. */
	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
