package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.ContactSelectedActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailMoreCommentActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.EnLargeImageActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.SearchActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.fragment.MainFragment;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Comments;
import backend.Posters;
import backend.Store;

/**
 * The browsing jobs, each driven as a person does from the app's start, against
 * the replacement server. The goods and posts they browse are published through the app's own services,
 * as the publish screens send them.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {

	/** The feed lists what users published, with images, prices and tags; it pulls to refresh and pages. */
	@Test
	public void homeFeedListsPullsAndPages() throws Exception {
		int seller = account("13800006001");
		goods(seller, "Ash stool", "35", "wood");
		for (int i = 1; i <= 9; i++) {
			goods(seller, "Stoneware cup " + i, "" + (10 + i), null);
		}
		post(seller, "Market day", "Stalls by the river", null);

		Screen s = new Screen().loggedIn("13800006002", "secret1");
		ListView list = s.view("listView");
		View row = scrollTo(s, list, "Market day");
		assertEquals("Stalls by the river", text(row, "post_image_content"));
		assertEquals("13800006001", text(row, "post_name"));
		s.see(() -> ((ImageView) row.findViewById(s.id("post_image"))).getDrawable() != null);
		MainFragment feed = ((ShowPublishInfoActivity) s.activity()).mainFragment;
		assertEquals(12, feed.list.size());
		s.png("feed");

		// a finger pushes the list up to its end: the next page comes, with the oldest goods
		View ash = scrollTo(s, list, "Ash stool");
		assertEquals("35.00", text(ash, "main_price"));
		assertEquals("wood  ", text(ash, "detail_tag_content"));
		assertEquals("13800006001", text(ash, "main_name"));
		assertTrue(feed.list.size() > 12);
		s.png("feed-next-page");

		// back at the top, new goods are published; a pull shows them first
		for (int i = 0; i < 8 && list.getFirstVisiblePosition() > 0; i++) {
			drag(s, list, 20, list.getHeight() - 20);
		}
		int me = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		String pid = goods(me, "Linen bag", "22.5", null);
		assertTrue(row(list, "Linen bag") == null);
		s.pull("listView");
		s.see(() -> row(list, "Linen bag") != null);
		assertEquals("22.50", text(row(list, "Linen bag"), "main_price"));
		assertEquals(Integer.parseInt(pid), feed.list.get(2).getPosterId());
		assertEquals(12, feed.list.size());
		assertEquals("Linen bag", Posters.poster(Integer.parseInt(pid)).content);
	}

	/** The Search tab finds goods by a word and users by a name; the history shows and clears; a tag opens SearchActivity. */
	@Test
	public void searchGoodsUsersHistoryAndTag() throws Exception {
		int seller = account("13800007001");
		goods(seller, "Sapele board", "48", "pantry");
		goods(seller, "Sapele spoon", "9", null);
		goods(seller, "Birch bowl", "16", "pantry");

		Screen s = new Screen().loggedIn("13800007002", "secret1").click("search_layout");
		assertEquals("暂无搜索记录", s.text("search_no_text"));
		s.type("search_edit", "sapele").click("button_search");
		ListView list = s.view("search_list");
		s.see(() -> row(list, "Sapele spoon") != null);
		assertEquals("48.00", text(scrollTo(s, list, "Sapele board"), "main_price"));
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(null, row(list, "Birch bowl"));
		s.png("search-goods");

		// users, by a name
		((Spinner) s.view("search_spinner")).setSelection(1);
		s.settle(300);
		s.type("search_edit", "13800007001").click("button_search");
		s.see(() -> row(list, "13800007001") != null);
		s.png("search-users");
		row(list, "13800007001").findViewById(s.id("search_user_linear")).performClick();
		s.see(() -> s.activity() instanceof PersonalHomepagerActivity);
		s.back();

		// the goods history shows the word; it clears
		((Spinner) s.view("search_spinner")).setSelection(0);
		s.settle(300);
		assertTrue(row(list, "sapele") != null);
		s.png("search-history");
		s.click("clear_search_text");
		assertEquals("暂无搜索记录", s.text("search_no_text"));

		// a nothing word
		s.type("search_edit", "marble").click("button_search");
		s.see(() -> "没有搜索结果".equals(s.text("search_no_text")));

		// the tag of a found goods opens SearchActivity with the goods of that tag
		s.type("search_edit", "sapele board").click("button_search");
		s.see(() -> row(list, "Sapele board") != null);
		tap((TextView) row(list, "Sapele board").findViewById(s.id("detail_tag_content")), "pantry");
		s.see(() -> s.activity() instanceof SearchActivity);
		ListView found = s.view("search_list");
		s.see(() -> row(found, "Birch bowl") != null);
		assertEquals("pantry  ", text(scrollTo(s, found, "Sapele board"), "detail_tag_content"));
		s.png("search-tag");
	}

	/**
	 * The goods page from the feed shows specs, price, stock, freight and delivery, likes and the
	 * comments area; like and unlike; the image enlarges; the seller's homepage; the owner's QR popup saves.
	 */
	@Test
	public void goodsDetailLikeImageHomepageAndQr() throws Exception {
		int seller = account("13800008001");
		goods(seller, "Felt hat", "14", "wool");
		String pid = goodsWith(seller, "Hemp smock", "linen", Screen.spec("Blue", "12.5", "4"),
				Screen.spec("Red", "15", "2"));

		Screen s = new Screen().loggedIn("13800008002", "secret1");
		ListView list = s.view("listView");
		View row = scrollTo(s, list, "Hemp smock").findViewById(s.id("main"));
		// the server answers nothing while it is held: a like tapped before the page has its like state is let go
		synchronized (Store.class) {
			row.performClick();
			s.settle(500).click("detail_like");
		}
		s.see(() -> s.activity() instanceof DetailActivity && s.text("detail_feight").length() > 0);
		assertEquals("Hemp smock", s.text("detail_content"));
		assertEquals("12.50-15.00", s.text("detail_price"));
		assertEquals("（快递,6.0元起）", s.text("detail_feight"));
		assertEquals("13800008001", s.text("detail_user_name"));
		assertEquals("linen  ", s.text("detail_tag_content"));
		s.see(() -> "赞0,".equals(s.text("detail_commun")) && "评论0".equals(s.text("detail_commum_mumber")));
		s.see(() -> s.view("detail_no_comment").getVisibility() == View.VISIBLE);
		s.png("goods-detail");

		// the specs: the first one chosen, then the other
		s.click("detail_goods_speci_relative");
		assertEquals("12.50", s.text("goods_speci_price"));
		assertEquals("库存：4", s.text("goods_speci_number"));
		assertEquals("已选：Blue", s.text("goods_speci_select"));
		s.png("goods-specs");
		ViewGroup specs = s.view("goods_speci_linear");
		((ViewGroup) specs.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("15.00", s.text("goods_speci_price"));
		assertEquals("库存：2", s.text("goods_speci_number"));
		assertEquals("已选：Red", s.text("goods_speci_select"));
		s.click("goods_linear_back");

		// like, then unlike
		int me = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		s.click("detail_like");
		s.see(() -> "赞1,".equals(s.text("detail_commun")));
		assertTrue(Posters.poster(Integer.parseInt(pid)).likes.contains(me));
		s.click("detail_like");
		s.see(() -> "赞0,".equals(s.text("detail_commun")));
		assertTrue(Posters.poster(Integer.parseInt(pid)).likes.isEmpty());

		// the image enlarges; a tap closes it
		s.click("detail_image");
		assertTrue(s.activity() instanceof EnLargeImageActivity);
		s.see(() -> ((ImageView) s.view("imageLarge")).getDrawable() != null);
		s.png("goods-image");
		s.click("imageLarge");
		assertTrue(s.activity() instanceof DetailActivity);

		// the seller's homepage
		s.click("detail_more_post");
		s.see(() -> s.activity() instanceof PersonalHomepagerActivity);
		s.png("seller-homepage");
		s.back();
		assertTrue(s.activity() instanceof DetailActivity);
		s.click("detail_back");

		// the owner's menu on own goods: the QR popup, saved to the gallery
		String mine = goods(me, "Cork mat", "7", null);
		for (int i = 0; i < 8 && list.getFirstVisiblePosition() > 0; i++) {
			drag(s, list, 20, list.getHeight() - 20);
		}
		drag(s, list, 20, list.getHeight() - 20);
		s.see(() -> row(list, "Cork mat") != null);
		row(list, "Cork mat").findViewById(s.id("main")).performClick();
		s.see(() -> s.activity() instanceof DetailActivity && "Cork mat".equals(s.text("detail_content")));
		s.click("detail_product_edit").clickDialogItem(2);
		s.see(() -> ((ImageView) s.view("qr_code_image")).getDrawable() != null);
		s.png("goods-qr");
		s.click("qr_code_save");
		assertEquals("保存成功", s.toast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(mine + ".png", new File(scan.getData().getPath()).getName());
		assertTrue(new File(scan.getData().getPath()).length() > 0);
	}

	/** The post page from the feed shows the text, the image, the linked goods, likes and comments. */
	@Test
	public void postDetailTextImageLinkLikesAndComments() throws Exception {
		int seller = account("13800009001");
		String lamp = goods(seller, "Brass lamp", "40", null);
		post(seller, "Wick story", "Trimmed :] and lit", null);
		String pid = post(seller, "Lamp story", "Warm light for long evenings", lamp);

		Screen s = new Screen().loggedIn("13800009002", "secret1");
		ListView list = s.view("listView");
		scrollTo(s, list, "Lamp story").findViewById(s.id("post_main")).performClick();
		s.see(() -> s.activity() instanceof DetailPostActivity && "评论0".equals(s.text("detail_commum_mumber")));
		assertEquals("Lamp story", s.text("post_detail_text_title"));
		assertEquals("13800009001", s.text("post_name"));
		assertEquals("Warm light for long evenings", s.text("release_post_edit_content"));
		s.see(() -> ((ImageView) s.view("release_image")).getDrawable() != null);
		s.see(() -> "Brass lamp".equals(s.text("detail_post_image_text")));
		assertEquals("40.00", s.text("detail_post_price"));
		s.see(() -> "赞0,".equals(s.text("detail_post_right_number")));
		// the layout reads 评论0 before the comments load: wait for the loaded list's "no comment" row
		s.see(() -> s.view("detail_no_comment").getVisibility() == View.VISIBLE);
		s.png("post-detail");

		// a like from the "more" menu
		s.click("post_mine").clickDialogItem(0);
		s.see(() -> "赞1,".equals(s.text("detail_post_right_number")));
		int me = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		assertTrue(Posters.poster(Integer.parseInt(pid)).likes.contains(me));

		// the linked goods opens its page
		s.click("detail_post_link_linear");
		s.see(() -> s.activity() instanceof DetailActivity && "40.00".equals(s.text("detail_price")));
		assertEquals("Brass lamp", s.text("detail_content"));
		s.back();
		assertTrue(s.activity() instanceof DetailPostActivity);

		// a bracket in the text is text
		s.back();
		scrollTo(s, list, "Wick story").findViewById(s.id("post_main")).performClick();
		s.see(() -> s.activity() instanceof DetailPostActivity
				&& "Trimmed :] and lit".equals(s.text("release_post_edit_content")));
	}

	/**
	 * On the comments page a comment with an @mention picked from the contacts and a picture, a reply
	 * to another's comment, then a delete of one's own; the owners get their messages.
	 */
	@Test
	public void commentMentionImageReplyAndDelete() throws Exception {
		int seller = account("13800010001");
		String pid = goods(seller, "Tea tin", "18", null);
		int friend = account("13800010003");
		JSONObject asked = new JSONObject().put("id", 0).put("content", "Is it airtight?").put("type", 1)
				.put("customerId", "" + friend).put("isOrderComment", 0).put("posterId", pid).put("contentType", 3)
				.put("repliedCommnetId", 0);
		Screen.call(l -> XMenModel.getInstance().getCommentService().sendCommentInfo("" + friend, asked, l));

		Screen s = new Screen().loggedIn("13800010002", "secret1");
		int me = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		Screen.call(l -> XMenModel.getInstance().getAttentionService().attention("" + me, "" + friend, "2", l));
		ListView feed = s.view("listView");
		scrollTo(s, feed, "Tea tin").findViewById(s.id("main")).performClick();
		s.see(() -> s.activity() instanceof DetailActivity && "评论1".equals(s.text("detail_commum_mumber")));
		assertEquals("Is it airtight?", s.text("item_comment_content"));
		s.click("detail_more_comment");
		assertTrue(s.activity() instanceof DetailMoreCommentActivity);
		ListView list = s.view("privateLetter_list");
		assertTrue(row(list, "Is it airtight?") != null);

		// a comment with an @mention: the "@" opens the contacts
		s.type("private_text", "Lovely tin, ask @");
		s.see(() -> s.activity() instanceof ContactSelectedActivity && ((ListView) s.view("list_contact")).getCount() > 0);
		s.png("comment-contacts");
		s.clickItem("list_contact", 0);
		assertTrue(s.activity() instanceof DetailMoreCommentActivity);
		assertEquals("Lovely tin, ask @13800010003", s.text("private_text"));
		s.click("private_button_text");
		s.see(() -> row(list, "Lovely tin, ask @13800010003") != null);
		s.see(() -> Comments.threads(Integer.parseInt(pid)).size() == 2);
		Comments.Comment mine = Comments.threads(Integer.parseInt(pid)).get(1);
		assertEquals("Lovely tin, ask [at:" + friend + ":13800010003:at]", mine.content);
		assertEquals(me, mine.customerId);
		JsonObject told = last(seller);
		assertEquals("4", told.get("type").getAsString());
		assertEquals(pid, told.get("posterId").getAsString());

		// a picture from the gallery (the phone has its card in)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, "media");
		s.click("private_image_add").click("private_letter_album");
		assertEquals(Intent.ACTION_GET_CONTENT, s.asked().getAction());
		s.answer(new Intent().setData(Gallery.add(Screen.picture(Color.rgb(200, 60, 60)))));
		s.see(() -> Comments.threads(Integer.parseInt(pid)).size() == 3);
		Comments.Comment picture = Comments.threads(Integer.parseInt(pid)).get(2);
		assertEquals(0, picture.contentType);
		assertTrue(picture.bigData.get("path").getAsString().startsWith("http"));

		// a reply to the friend's comment
		s.clickItem("privateLetter_list", 0);
		assertEquals("回复13800010003", ((TextView) s.view("private_text")).getHint().toString());
		s.type("private_text", "Yes, with a rubber seal").click("private_button_text");
		s.see(() -> row(list, "Yes, with a rubber seal") != null);
		s.see(() -> Comments.threads(Integer.parseInt(pid)).size() == 4);
		Comments.Comment reply = Comments.threads(Integer.parseInt(pid)).get(1);
		assertEquals("Yes, with a rubber seal", reply.content);
		assertEquals(friend, reply.commentOwnerId);
		assertEquals("8", last(friend).get("type").getAsString());
		s.png("comments");

		// back on the goods page the preview counts them; the list again, and a long press deletes one's own
		s.click("login_back");
		s.see(() -> s.activity() instanceof DetailActivity && "评论4".equals(s.text("detail_commum_mumber")));
		s.click("detail_more_comment");
		ListView again = s.view("privateLetter_list");
		s.see(() -> row(again, "Lovely tin, ask @13800010003") != null);
		View own = row(again, "Lovely tin, ask @13800010003");
		int at = again.getPositionForView(own);
		again.getOnItemLongClickListener().onItemLongClick(again, own, at, at);
		s.settle(300);
		((android.app.AlertDialog) s.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.see(() -> row(again, "Lovely tin, ask @13800010003") == null);
		assertTrue(mine.deleted);
		assertEquals(3, Comments.threads(Integer.parseInt(pid)).size());
	}

	/** Goods, a post and a homepage shared through the share panel; the pages' share counts go up. */
	@Test
	public void shareGoodsPostAndHomepage() throws Exception {
		int seller = account("13800011001");
		String basket = goods(seller, "Rattan basket", "26", null);
		String post = post(seller, "Weaving day", "Reeds soaked overnight", null);

		Screen s = new Screen().loggedIn("13800011002", "secret1");
		ListView feed = s.view("listView");
		scrollTo(s, feed, "Rattan basket").findViewById(s.id("main")).performClick();
		s.see(() -> s.activity() instanceof DetailActivity && s.text("detail_feight").length() > 0);
		assertEquals("转发0,", s.text("detail_post_forward_number"));
		s.click("detail_forward");
		s.see(() -> "转发1,".equals(s.text("detail_post_forward_number")));
		assertEquals(1, Posters.poster(Integer.parseInt(basket)).shareNumber);
		assertTrue(shared().contains("url=http://www.postsite.example/dsweb/postDetail?pid=" + basket));

		// the seller's homepage
		s.click("detail_more_post");
		s.see(() -> s.activity() instanceof PersonalHomepagerActivity);
		s.settle(500).click("person_home_pagers_forward");
		s.see(() -> shared().contains("url=http://www.shop.example/web/UserPosterList?userid=" + seller));
		s.back();
		s.click("detail_back");

		// the post
		scrollTo(s, feed, "Weaving day").findViewById(s.id("post_main")).performClick();
		s.see(() -> s.activity() instanceof DetailPostActivity && "评论0".equals(s.text("detail_commum_mumber")));
		s.click("post_forward");
		s.see(() -> "转发1,".equals(s.text("detail_post_forward_number")));
		assertEquals(1, Posters.poster(Integer.parseInt(post)).shareNumber);
		assertTrue(shared().contains("Weaving day"));
	}

	/**
	 * The checks the browsing screens make: an empty search word; a blank and an over-long comment; goods
	 * deleted after the feed showed them.
	 */
	@Test
	public void browsingScreensShowWhatTheirChecksFind() throws Exception {
		int seller = account("13800006101");
		String gone = goods(seller, "Glass vase", "30", null);
		String kept = goods(seller, "Glass jug", "32", null);

		Screen s = new Screen().loggedIn("13800006102", "secret1");
		ListView feed = s.view("listView");
		scrollTo(s, feed, "Glass jug").findViewById(s.id("main")).performClick();
		s.see(() -> s.activity() instanceof DetailActivity && s.view("detail_no_comment").getVisibility() == View.VISIBLE);
		s.click("detail_no_comment");
		s.type("private_text", "   ").click("private_button_text");
		assertEquals("内容不能为空", s.toast());
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 101; i++) {
			longText.append('a');
		}
		s.type("private_text", longText.toString()).click("private_button_text");
		assertEquals("评论不能超过100字", s.toast());
		assertEquals(0, Comments.threads(Integer.parseInt(kept)).size());
		s.click("login_back").click("detail_back");

		// meanwhile the seller deletes the vase
		Map<String, Object> me = LoginInfoManage.getInstance().getUserInfo();
		Screen.logIn("13800006101", "secret1");
		Screen.call(l -> XMenModel.getInstance().getPostService().deletePost(gone, l));
		LoginInfoManage.getInstance().setUserInfo(me);
		scrollTo(s, feed, "Glass vase").findViewById(s.id("main")).performClick();
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity && "商品已删除".equals(s.toast()));

		s.click("search_layout").click("button_search");
		assertEquals("请输入搜索内容", s.toast());
	}

	// ---------------------------------------------------------------- a person's hands

	/** The row of the list (as it shows now) that holds a view with that text, or null. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Waits for the row that holds that text, pushing the list up with a finger while it shows more below;
	 * gives the row, or null when 5 s pass without it.
	 */
	private static View scrollTo(Screen s, ListView list, String text) {
		s.until(() -> {
			if (row(list, text) == null && list.getLastVisiblePosition() < list.getCount() - 1) {
				drag(s, list, list.getHeight() - 20, 20);
			}
			return row(list, text) != null;
		}, 5000);
		return row(list, text);
	}

	private static boolean holds(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(View row, String name) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		return ((TextView) row.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())))
				.getText().toString();
	}

	/** A tap on the linked words of a text view. */
	private static void tap(TextView view, String words) {
		Spanned text = (Spanned) view.getText();
		int at = text.toString().indexOf(words);
		ClickableSpan[] spans = text.getSpans(at, at + words.length(), ClickableSpan.class);
		spans[0].onClick(view);
	}

	/** A finger's drag on the view from one height to another, in ten moves, then the looper runs on. */
	private static void drag(Screen s, View v, int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, toY, 0));
		s.settle(500);
	}

	// ---------------------------------------------------------------- steps

	/** A new account for the phone, logged in through the app's services as LoginActivity does; gives its id. */
	private static int account(String phone) throws Exception {
		return Integer.parseInt(Screen.account(phone, "secret1").get("id").toString());
	}

	/** What the share panel stand-in has shared so far, as it logs it. */
	private static String shared() {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
			out.append(item.msg).append('\n');
		}
		return out.toString();
	}

	/** The messages the server keeps for an account: the last one. */
	private static JsonObject last(int account) {
		List<Store.Message> messages = Store.messages(account);
		return messages.get(messages.size() - 1).data;
	}

	/** Goods with one picture (with a tag, or none) and one spec of 5 in stock; gives the id. */
	private static String goods(int me, String title, String price, String tag) throws Exception {
		return goodsWith(me, title, tag, Screen.spec(null, price, "5"));
	}

	/** Goods with one picture (with a tag, or none), specs and express delivery at 6 a unit, as ProductEditActivity sends them; gives the id. */
	private static String goodsWith(int me, String title, String tag, JSONObject... specs) throws Exception {
		PostInfo row = new PostInfo();
		List<ImageTagEntity> tags = new ArrayList<>();
		if (tag != null) {
			ImageTagEntity t = new ImageTagEntity();
			t.setTagContent(tag);
			t.setX(0.3);
			t.setY(0.4);
			tags.add(t);
		}
		row.setListImage(tags);
		JSONObject rule = new JSONObject().put("id", 0).put("customerId", me).put("posterId", "-1")
				.put("isDefaultFreight", 1).put("isSeparatedFreight", 0).put("unitFreight", "6")
				.put("increasedUnit", "1").put("increasedFreight", "2").put("freeShipUnitFlag", 0)
				.put("freeShipUnit", 0).put("shipType", 1).put("deliveryType", 1);
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", "" + me).put("content", title)
				.put("type", "0").put("specs", new JSONArray(java.util.Arrays.asList(specs)))
				.put("shippingDTOs", new JSONArray().put(rule));
		ImageInfoBean image = Screen.upload(Screen.picture(Color.rgb(200, 120, 40)));
		data = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { image },
				Collections.singletonList(row), data, 0, "" + me, "-1");
		return publish(data);
	}

	/** A post as PostEditActivity sends it: text, a picture, and a linked goods (or none); gives the id. */
	private static String post(int me, String title, String text, String linked) throws Exception {
		String content = text + "[图片]" + (linked == null ? "" : "[帖子" + linked + "]");
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", "" + me).put("type", 2)
				.put("title", title).put("content", content);
		PostInfo row = new PostInfo();
		row.setListImage(new ArrayList<ImageTagEntity>());
		ImageInfoBean image = Screen.upload(Screen.picture(Color.rgb(60, 160, 90)));
		data = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { image },
				Collections.singletonList(row), data, 1, "" + me, "-1");
		return publish(data);
	}

	private static String publish(JSONObject data) {
		return (String) Screen.call(l -> XMenModel.getInstance().getPublishService().publishPoster(data, l));
	}
}
