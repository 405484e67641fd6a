package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.EnLargeImageActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.SearchActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.fragment.MainFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Posters;

/**
 * The browsing jobs of jobs.md §5 (6 to 11), each driven as a person does from the app's start, against
 * the replacement server. The goods and posts they browse are published through the app's own services,
 * as the publish screens send them.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {

	/** Job 6: the feed lists what users published, with images, prices and tags; it pulls to refresh and pages. */
	@Test
	public void homeFeedListsPullsAndPages() throws Exception {
		int seller = account("13800016001");
		goods(seller, "Oak stool", "35", "wood");
		for (int i = 1; i <= 9; i++) {
			goods(seller, "Clay cup " + i, "" + (10 + i), null);
		}
		post(seller, "Market day", "Stalls by the river", null);

		Screen s = new Screen().loggedIn("13800016002", "secret1");
		ListView list = s.view("listView");
		View row = row(list, "Market day");
		assertEquals("Stalls by the river", text(row, "post_image_content"));
		assertEquals("13800016001", text(row, "post_name"));
		see(s, () -> ((ImageView) row.findViewById(s.id("post_image"))).getDrawable() != null);
		MainFragment feed = ((ShowPublishInfoActivity) s.activity()).mainFragment;
		assertEquals(12, feed.list.size());
		s.png("feed");

		// a finger pushes the list up to its end: the next page comes, with the oldest goods
		for (int i = 0; i < 8 && row(list, "Oak stool") == null; i++) {
			drag(s, list, list.getHeight() - 20, 20);
		}
		View oak = row(list, "Oak stool");
		assertEquals("35.00", text(oak, "main_price"));
		assertEquals("wood  ", text(oak, "detail_tag_content"));
		assertEquals("13800016001", text(oak, "main_name"));
		assertTrue(feed.list.size() > 12);
		s.png("feed-next-page");

		// back at the top, new goods are published; a pull shows them first
		for (int i = 0; i < 8 && list.getFirstVisiblePosition() > 0; i++) {
			drag(s, list, 20, list.getHeight() - 20);
		}
		int me = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		String pid = goods(me, "Linen bag", "22.5", null);
		assertTrue(row(list, "Linen bag") == null);
		drag(s, list, 20, list.getHeight() - 20);
		see(s, () -> row(list, "Linen bag") != null);
		assertEquals("22.50", text(row(list, "Linen bag"), "main_price"));
		assertEquals(Integer.parseInt(pid), feed.list.get(2).getPosterId());
		assertEquals(12, feed.list.size());
		assertEquals("Linen bag", Posters.poster(Integer.parseInt(pid)).content);
	}

	/** Job 7: the Search tab finds goods by a word and users by a name; the history shows and clears; a tag opens SearchActivity. */
	@Test
	public void searchGoodsUsersHistoryAndTag() throws Exception {
		int seller = account("13800017001");
		String walnut = goods(seller, "Walnut board", "48", "kitchen");
		goods(seller, "Walnut spoon", "9", null);
		goods(seller, "Birch bowl", "16", "kitchen");

		Screen s = new Screen().loggedIn("13800017002", "secret1").click("search_layout");
		assertEquals(s.activity().getString(com.elsadex.xmen.R.string.no_search_record), s.text("search_no_text"));
		s.type("search_edit", "walnut").click("button_search");
		ListView list = s.view("search_list");
		see(s, () -> row(list, "Walnut spoon") != null);
		assertEquals("48.00", text(scrollTo(s, list, "Walnut board"), "main_price"));
		assertEquals(null, scrollTo(s, list, "Birch bowl"));
		s.png("search-goods");

		// users, by a name
		((Spinner) s.view("search_spinner")).setSelection(1);
		s.settle(300);
		s.type("search_edit", "13800017001").click("button_search");
		see(s, () -> row(list, "13800017001") != null);
		s.png("search-users");
		row(list, "13800017001").findViewById(s.id("search_user_linear")).performClick();
		see(s, () -> s.activity() instanceof PersonalHomepagerActivity);
		s.back();

		// the goods history shows the word; it clears
		((Spinner) s.view("search_spinner")).setSelection(0);
		s.settle(300);
		assertTrue(row(list, "walnut") != null);
		s.png("search-history");
		s.click("clear_search_text");
		assertEquals(s.activity().getString(com.elsadex.xmen.R.string.no_search_record), s.text("search_no_text"));

		// a nothing word
		s.type("search_edit", "marble").click("button_search");
		assertTrue(s.until(() -> s.activity().getString(com.elsadex.xmen.R.string.search_no_exit).equals(
				s.text("search_no_text")), 5000));

		// the tag of a found goods opens SearchActivity with the goods of that tag
		s.type("search_edit", "walnut board").click("button_search");
		see(s, () -> row(list, "Walnut board") != null);
		tap((TextView) row(list, "Walnut board").findViewById(s.id("detail_tag_content")), "kitchen");
		see(s, () -> s.activity() instanceof SearchActivity);
		ListView found = s.view("search_list");
		see(s, () -> row(found, "Birch bowl") != null);
		assertEquals("kitchen  ", text(scrollTo(s, found, "Walnut board"), "detail_tag_content"));
		s.png("search-tag");
	}

	/**
	 * Job 8: the goods page from the feed shows specs, price, stock, freight and delivery, likes and the
	 * comments area; like and unlike; the image enlarges; the seller's homepage; the owner's QR popup saves.
	 */
	@Test
	public void goodsDetailLikeImageHomepageAndQr() throws Exception {
		int seller = account("13800018001");
		goods(seller, "Felt hat", "14", "wool");
		String pid = goodsWith(seller, "Linen apron", "linen", spec("Blue", "12.5", "4"), spec("Red", "15", "2"));

		Screen s = new Screen().loggedIn("13800018002", "secret1");
		ListView list = s.view("listView");
		scrollTo(s, list, "Linen apron").findViewById(s.id("main")).performClick();
		see(s, () -> s.activity() instanceof DetailActivity && s.text("detail_feight").length() > 0);
		assertEquals("Linen apron", s.text("detail_content"));
		assertEquals("12.50-15.00", s.text("detail_price"));
		assertEquals("（快递,6.0元起）", s.text("detail_feight"));
		assertEquals("13800018001", s.text("detail_user_name"));
		assertEquals("linen  ", s.text("detail_tag_content"));
		see(s, () -> "赞0,".equals(s.text("detail_commun")) && "评论0".equals(s.text("detail_commum_mumber")));
		assertEquals(View.VISIBLE, s.view("detail_no_comment").getVisibility());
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
		see(s, () -> "赞1,".equals(s.text("detail_commun")));
		assertTrue(Posters.poster(Integer.parseInt(pid)).likes.contains(me));
		s.click("detail_like");
		see(s, () -> "赞0,".equals(s.text("detail_commun")));
		assertTrue(Posters.poster(Integer.parseInt(pid)).likes.isEmpty());

		// the image enlarges; a tap closes it
		s.click("detail_image");
		assertTrue(s.activity() instanceof EnLargeImageActivity);
		see(s, () -> ((ImageView) s.view("imageLarge")).getDrawable() != null);
		s.png("goods-image");
		s.click("imageLarge");
		assertTrue(s.activity() instanceof DetailActivity);

		// the seller's homepage
		s.click("detail_more_post");
		see(s, () -> s.activity() instanceof PersonalHomepagerActivity);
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
		see(s, () -> row(list, "Cork mat") != null);
		row(list, "Cork mat").findViewById(s.id("main")).performClick();
		see(s, () -> s.activity() instanceof DetailActivity && "Cork mat".equals(s.text("detail_content")));
		s.click("detail_product_edit").clickDialogItem(2);
		see(s, () -> ((ImageView) s.view("qr_code_image")).getDrawable() != null);
		s.png("goods-qr");
		s.click("qr_code_save");
		assertEquals("保存成功", s.toast());
	}

	/** Job 9: the post page from the feed shows the text, the image, the linked goods, likes and comments. */
	@Test
	public void postDetailTextImageLinkLikesAndComments() throws Exception {
		int seller = account("13800019001");
		String lamp = goods(seller, "Brass lamp", "40", null);
		String pid = post(seller, "Lamp story", "Warm light for long evenings", lamp);

		Screen s = new Screen().loggedIn("13800019002", "secret1");
		ListView list = s.view("listView");
		scrollTo(s, list, "Lamp story").findViewById(s.id("post_main")).performClick();
		see(s, () -> s.activity() instanceof DetailPostActivity && "评论0".equals(s.text("detail_commum_mumber")));
		assertEquals("Lamp story", s.text("post_detail_text_title"));
		assertEquals("13800019001", s.text("post_name"));
		assertEquals("Warm light for long evenings", s.text("release_post_edit_content"));
		see(s, () -> ((ImageView) s.view("release_image")).getDrawable() != null);
		assertEquals("Brass lamp", s.text("detail_post_image_text"));
		assertEquals("40.00", s.text("detail_post_price"));
		assertEquals("赞0,", s.text("detail_post_right_number"));
		assertEquals(View.VISIBLE, s.view("detail_no_comment").getVisibility());
		s.png("post-detail");

		// a like from the "more" menu
		s.click("post_mine").clickDialogItem(0);
		see(s, () -> "赞1,".equals(s.text("detail_post_right_number")));
		int me = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		assertTrue(Posters.poster(Integer.parseInt(pid)).likes.contains(me));

		// the linked goods opens its page
		s.click("detail_post_link_linear");
		see(s, () -> s.activity() instanceof DetailActivity && "40.00".equals(s.text("detail_price")));
		assertEquals("Brass lamp", s.text("detail_content"));
		s.back();
		assertTrue(s.activity() instanceof DetailPostActivity);
	}

	// ---------------------------------------------------------------- a person's hands

	/** Waits up to 5 s for what a person should see; fails with the screen as it shows. */
	private static void see(Screen s, java.util.concurrent.Callable<Boolean> cond) {
		if (!s.until(cond, 5000)) {
			throw new AssertionError("not seen on:\n" + s.describe());
		}
	}

	/** The row of the list (as it shows now) that holds a view with that text, or null. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Pushes the list up with a finger until a row holds that text; gives the row, or null at the list's end. */
	private static View scrollTo(Screen s, ListView list, String text) {
		for (int i = 0; i < 10 && row(list, text) == null && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(s, list, list.getHeight() - 20, 20);
		}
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
		Screen.signUp(phone, "secret1");
		JSONObject response = (JSONObject) Screen.call(l -> XMenModel.getInstance().getLoginService().login("", phone,
				MD5Util.encode("secret1"), l));
		Map<String, Object> user = JSONToMap.getJsonToMap().getMap(response.getJSONObject("customer"));
		LoginInfoManage.getInstance().setUserInfo(user);
		return Integer.parseInt(user.get("id").toString());
	}

	/** A picture uploaded as ProductEditActivity uploads it (token, then the Qiniu stand-in). */
	private static ImageInfoBean picture(int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic-" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String token = (String) Screen.call(l -> XMenModel.getInstance().getPublishService().uploadImageToken(l));
		return (ImageInfoBean) Screen.call(l -> XMenModel.getInstance().getPublishService().uploadImage(file.getPath(),
				token, file.getName(), 0, l));
	}

	/** Goods with one picture (with a tag, or none), one spec and free shipping, as ProductEditActivity sends them; gives the id. */
	private static String goods(int me, String title, String price, String tag) throws Exception {
		return goodsWith(me, title, tag, spec(null, price, "5"));
	}

	/** One spec: the single one (name null) or a named one. */
	private static JSONObject spec(String name, String price, String stock) throws Exception {
		JSONObject spec = new JSONObject().put("type", name == null ? 0 : 1).put("price", price).put("stock", stock)
				.put("id", 0);
		return name == null ? spec : spec.put("name", name);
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
		data = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { picture(Color.rgb(200, 120, 40)) },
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
		data = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { picture(Color.rgb(60, 160, 90)) },
				Collections.singletonList(row), data, 1, "" + me, "-1");
		return publish(data);
	}

	private static String publish(JSONObject data) {
		return (String) Screen.call(l -> XMenModel.getInstance().getPublishService().publishPoster(data, l));
	}
}
