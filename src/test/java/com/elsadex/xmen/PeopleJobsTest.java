package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.ImageTagEntity;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AllRecommendActivity;
import com.elsadex.xmen.view.activity.AttentionActivity;
import com.elsadex.xmen.view.activity.BackGroundTempActivity;
import com.elsadex.xmen.view.activity.GoodsRecordActivity;
import com.elsadex.xmen.view.activity.GoodsTagActivity;
import com.elsadex.xmen.view.activity.MineActivity;
import com.elsadex.xmen.view.activity.MoneyPagketActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.PosterActivity;
import com.elsadex.xmen.view.activity.PrivateLetterActivity;
import com.elsadex.xmen.view.activity.RecommendActivity;
import com.elsadex.xmen.view.activity.RecommendForwardActivity;
import com.elsadex.xmen.view.activity.ShelvesGoodsActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Comments;
import backend.Posters;
import backend.Store;

/**
 * The people jobs, each driven as a person does from the app's start, against
 * the replacement server.
 */
@SuppressWarnings("unchecked")
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleJobsTest {

	/**
	 * Follow a seller from the seller's homepage; my follows list shows the seller and opens the
	 * homepage; the seller finds me among the fans (the badge on "mine" clears); I unfollow from my list.
	 */
	@Test
	public void followAndUnfollowWithTheirLists() throws Exception {
		int seller = seller("13829000001", "Seller29", "Walnut bowl");
		Screen s = new Screen().loggedIn("13829000002", "secret1");
		clickRow(s, "listView", "Walnut bowl", "main");
		s.click("detail_more_post");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& reads(s, "person_home_pagers_adapter_name", "Seller29"), 10000));
		assertEquals("关注", s.text("main_attention"));
		s.click("person_home_attention_or");
		assertTrue(s.until(() -> Store.accountByMobile("13829000002").follows.contains(seller), 10000));
		assertEquals("取消关注", s.text("main_attention"));

		s.click("person_home_pagers_back").click("detail_back").click("adapter_main_mine").click("mine_attention");
		assertTrue(s.activity() instanceof AttentionActivity);
		assertTrue(s.until(() -> rows(s, "lvAttention").contains("Seller29"), 10000));
		s.png("follows");
		clickRow(s, "lvAttention", "Seller29", "main");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& reads(s, "person_home_pagers_adapter_name", "Seller29"), 10000));
		assertEquals("取消关注", s.text("main_attention"));

		Screen b = home("13829000001").click("adapter_main_mine");
		assertTrue(b.until(() -> b.view("message_not_read").getVisibility() == View.VISIBLE, 10000));
		assertEquals("1", b.text("message_not_read"));
		b.click("mine_fan");
		assertTrue(b.until(() -> rows(b, "lvAttention").contains("13829000002"), 10000));
		b.png("fans");
		b.click("adapter_main_back");
		assertTrue(b.activity() instanceof MineActivity);
		assertEquals(View.INVISIBLE, b.view("message_not_read").getVisibility());

		Screen a = home("13829000002").click("adapter_main_mine").click("mine_attention");
		assertTrue(a.until(() -> rows(a, "lvAttention").contains("Seller29"), 10000));
		clickRow(a, "lvAttention", "Seller29", "heiMingDanJia");
		assertTrue(a.until(() -> "已取消关注".equals(a.toast()), 10000));
		assertTrue(Store.accountByMobile("13829000002").follows.isEmpty());
	}

	/**
	 * A seller's homepage as a visitor sees it: the header, the recommendations, the tags, the first
	 * post, the goods sorted four ways; the posts open in PosterActivity, a tag in GoodsTagActivity, and the
	 * private-message button opens the chat with the seller.
	 */
	@Test
	public void viewASellersHomepage() throws Exception {
		int seller = seller("13830000001", "Shop30");
		publish(seller, "Oak spoon", "12", "kitchen");
		int board = publish(seller, "Oak board", "45", "kitchen");
		publish(seller, "Oak stool", "30", "");
		post(seller, "Workshop diary", "Sawdust everywhere");
		int fan = account("13830000002", "Fan30");
		pay(fan, order(fan, board), "100");
		Screen.call(l -> XMenModel.getInstance().getPersonService().addRecommend("" + fan, "" + seller, "Fine work", l));

		Screen s = new Screen().loggedIn("13830000003", "secret1");
		clickRow(s, "listView", "Oak spoon", "main");
		s.click("detail_more_post");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& rows(s, "person_home_pager_list_view").contains("Oak spoon"), 10000));
		assertEquals("Shop30", s.text("person_home_pagers_adapter_name"));
		s.png("homepage");
		assertTrue(sees(s, "Fine work"));
		assertTrue(sees(s, "kitchen"));
		assertTrue(sees(s, "Workshop diary"));
		assertEquals(java.util.Arrays.asList("Oak stool", "Oak board", "Oak spoon"), goodsRows(s));
		tap(s, "销量优先");
		assertTrue(s.until(() -> goodsRows(s).get(0).equals("Oak board"), 5000));
		tap(s, "价格从低到高");
		assertTrue(s.until(() -> goodsRows(s).equals(java.util.Arrays.asList("Oak spoon", "Oak stool", "Oak board")), 5000));
		tap(s, "价格从高到低");
		assertTrue(s.until(() -> goodsRows(s).equals(java.util.Arrays.asList("Oak board", "Oak stool", "Oak spoon")), 5000));

		tap(s, "Workshop diary");
		assertTrue(s.activity() instanceof PosterActivity);
		assertTrue(s.until(() -> rows(s, "listView").contains("Sawdust everywhere"), 10000));
		s.png("posts");
		s.click("login_back");
		// back on the homepage, which loads anew: the goods keep the order chosen
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& goodsRows(s).equals(java.util.Arrays.asList("Oak board", "Oak stool", "Oak spoon")), 10000));

		tap(s, "kitchen");
		assertTrue(s.activity() instanceof GoodsTagActivity);
		assertTrue(s.until(() -> rows(s, "list_view").containsAll(java.util.Arrays.asList("Oak spoon",
				"Oak board")), 10000));
		assertTrue(!rows(s, "list_view").contains("Oak stool"));
		s.png("tag");
		s.back();

		s.click("person_home_pager_private");
		assertTrue(s.activity() instanceof PrivateLetterActivity);
		assertEquals(seller, s.activity().getIntent().getIntExtra("userId", -1));
		assertEquals("Shop30", s.activity().getIntent().getStringExtra("userName"));
	}

	/**
	 * On my own homepage I write the introduction, set a background template and then a picture of
	 * the gallery, pin a tag from its page (the homepage then shows it on top), and put goods that are off the
	 * shelf back on from the off-line list.
	 */
	@Test
	public void customiseMyHomepage() throws Exception {
		int me = seller("13831000001", "Maker31");
		publish(me, "Clay cup", "18", "pottery");
		int bowl = publish(me, "Clay bowl", "25", "");
		Screen.call(l -> XMenModel.getInstance().getPostService().removeGood("" + me, "" + bowl, 0, l));

		Screen s = home("13831000001").click("adapter_main_mine").click("mine_user");
		assertTrue(s.until(() -> reads(s, "person_home_pagers_adapter_name", "Maker31"), 10000));
		assertEquals("编辑简介", s.text("person_home_pagers_summary"));
		s.click("person_home_pages_linear_summary").type("person_home_pagers_edit_summary", "Thrown by hand");
		((TextView) s.view("person_home_pagers_edit_summary")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(s.until(() -> "简介修改成功".equals(s.toast()), 10000));
		assertEquals("Thrown by hand", Store.account(me).introduce);
		assertEquals("Thrown by hand", s.text("person_home_pagers_summary"));

		s.click("person_home_pages_adapter_linear_head");
		tap(s, "更换背景");
		assertTrue(s.activity() instanceof BackGroundTempActivity);
		s.png("templates");
		s.click("frame_back_temp_two").click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity && Store.account(me).background != null,
				10000));
		String template = backend.Server.str(Store.account(me).background, "path");
		Robolectric.setupContentProvider(Gallery.class, "media");
		s.click("person_home_pages_adapter_linear_head");
		tap(s, "从相册选择");
		assertEquals(Intent.ACTION_GET_CONTENT, s.asked().getAction());
		s.answer(new Intent().setData(Gallery.add(Screen.picture(Color.rgb(60, 160, 90)))));
		assertTrue(s.until(() -> !template.equals(backend.Server.str(Store.account(me).background, "path")), 10000));
		s.png("background");

		tap(s, "pottery");
		assertTrue(s.activity() instanceof GoodsTagActivity);
		assertEquals("置顶", s.text("goods_tag_point_to_top"));
		s.click("goods_tag_point_to_top");
		assertTrue(s.until(() -> reads(s, "goods_tag_point_to_top", "取消置顶"), 10000));
		s.back();
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& rows(s, "person_home_pager_list_view").contains("pottery"), 10000));
		s.png("pinned-tag");

		tap(s, "已下架的商品");
		assertTrue(s.activity() instanceof ShelvesGoodsActivity);
		assertTrue(s.until(() -> rows(s, "list_view").contains("Clay bowl"), 10000));
		s.png("off-line");
		clickRow(s, "list_view", "Clay bowl", "main_shelves_text");
		assertTrue(s.until(() -> "已取消隐藏".equals(s.toast()), 10000));
		assertEquals(1, Posters.poster(bowl).isOnline);
		assertTrue(s.until(() -> !rows(s, "list_view").contains("Clay bowl"), 10000));
	}

	/**
	 * A friend opens the link that shares a seller's goods, writes a recommendation (an empty one is
	 * refused), shares it, and finds it on the seller's homepage and in the full list, where the friend can
	 * delete it.
	 */
	@Test
	public void recommendASellerFromASharedLink() throws Exception {
		int seller = seller("13832000001", "Potter32");
		int pid = publish(seller, "Tea bowl", "60", "");
		account("13832000002", "Friend32");
		Screen.keepLogin("13832000002", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmen://detail?pid=" + pid + "&userId=" + seller));
		link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Screen s = new Screen().start(link);
		assertTrue(s.until(() -> s.activity() instanceof RecommendActivity && reads(s, "recommend_name", "Potter32"), 10000));
		s.click("recommend_next");
		assertEquals("请输入推荐内容", s.toast());
		s.type("recommend_edit", "Glazes like the sea").click("recommend_next");
		assertTrue(s.until(() -> s.activity() instanceof RecommendForwardActivity && s.popup() != null, 10000));
		assertEquals("Glazes like the sea", s.text("recommend_text"));
		assertEquals("Tea bowl", s.text("recommend_content"));
		s.png("recommend-share");
		List<Comments.Recommend> recommends = Comments.recommends(seller);
		assertEquals(1, recommends.size());
		assertEquals("Glazes like the sea", recommends.get(0).content);
		assertEquals(Store.accountByMobile("13832000002").id, recommends.get(0).referrerId);
		assertTrue(s.until(() -> Posters.poster(pid).shareNumber == 1, 5000));

		s.click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& reads(s, "person_home_pagers_adapter_name", "Potter32"), 10000));
		tap(s, "Glazes like the sea");
		assertTrue(s.activity() instanceof AllRecommendActivity);
		assertTrue(s.until(() -> rows(s, "list").contains("Glazes like the sea"), 10000));
		s.png("all-recommends");
		assertTrue(((ImageView) s.view("recomment_delete")).getDrawable() != null);
		clickRow(s, "list", "Glazes like the sea", "recomment_delete");
		assertTrue(s.until(() -> Comments.recommends(seller).isEmpty(), 10000));
		assertTrue(s.until(() -> !rows(s, "list").contains("Glazes like the sea"), 5000));
	}

	/** The share screen of a recommendation, left before its hint is due, shows the hint on no screen. */
	@Test
	public void recommendShareLeftAtOnceShowsNoHint() throws Exception {
		Screen s = new Screen().loggedIn("13832000003", "secret1");
		PostInfo goods = new PostInfo();
		goods.setUserName("Potter32");
		goods.setPosterContent("Tea bowl");
		goods.setContent("Glazes like the sea");
		Intent share = new Intent(RuntimeEnvironment.getApplication(), RecommendForwardActivity.class);
		s.start(share.putExtra("list", goods).putExtra("listOne", goods), 0).back().settle(1500);
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint == null || !hint.isShowing());
	}

	/**
	 * "Mine" shows me, my order counts by status (bought and sold) and my balance; each row opens its
	 * screen.
	 */
	@Test
	public void myCentreShowsCountsAndBalanceAndOpensEachScreen() throws Exception {
		int seller = seller("13833000001", "Shop33", "Linen towel", "Linen sheet");
		int me = account("13833000002", "Buyer33");
		List<Posters.Poster> goods = goodsOf(seller);
		pay(me, order(me, goods.get(0).id), "50");
		order(me, goods.get(1).id);

		Screen s = home("13833000002").click("adapter_main_mine");
		assertTrue(s.until(() -> reads(s, "mine_money", "30.00"), 10000));
		assertEquals("Buyer33", s.text("mine_user_name"));
		assertEquals("1", s.text("mine_pay_number"));
		assertEquals("1", s.text("mine_send_number"));
		assertEquals(View.GONE, s.view("mine_not_number").getVisibility());
		// the moderation entry is for managers only
		assertEquals(View.GONE, s.view("mine_adaim").getVisibility());
		s.png("mine");

		// each row opens its screen: {row, screen, flag, status} (flag and status of the order lists)
		Object[][] rows = { { "mine_user", PersonalHomepagerActivity.class }, { "mine_right", PersonalHomepagerActivity.class },
				{ "mine_attention", AttentionActivity.class }, { "mine_fan", AttentionActivity.class },
				{ "mine_buy_relative", GoodsRecordActivity.class, 0, 0 }, { "mine_pay", GoodsRecordActivity.class, 0, 1 },
				{ "mine_send_goods", GoodsRecordActivity.class, 0, 2 }, { "mine_get_goods", GoodsRecordActivity.class, 0, 3 },
				{ "mine_assess", GoodsRecordActivity.class, 0, 4 }, { "mine_sell_relative", GoodsRecordActivity.class, 1, 0 },
				{ "mine_not_pay", GoodsRecordActivity.class, 1, 1 }, { "mine_not_send_goods", GoodsRecordActivity.class, 1, 2 },
				{ "mine_not_get_goods", GoodsRecordActivity.class, 1, 3 }, { "mine_not_assess", GoodsRecordActivity.class, 1, 4 },
				{ "mine_money_relative", MoneyPagketActivity.class } };
		for (Object[] row : rows) {
			s.click((String) row[0]);
			assertEquals((String) row[0], row[1], s.activity().getClass());
			if (row.length > 2) {
				assertEquals(row[2], s.activity().getIntent().getIntExtra("flag", -1));
				assertEquals(row[3], s.activity().getIntent().getIntExtra("status", -1));
			}
			s.back();
			assertTrue(s.until(() -> s.activity() instanceof MineActivity, 5000));
		}
		s.click("mine_user");
		assertTrue(s.until(() -> reads(s, "person_home_pagers_adapter_name", "Buyer33"), 10000));
		assertEquals(View.GONE, s.view("person_home_pagers_bottom").getVisibility());
	}

	// ---------------------------------------------------------------- steps

	/** The app's start with the login of an account that exists: it logs in by itself and shows Home. */
	static Screen home(String phone) {
		Screen.keepLogin(phone, "secret1");
		Screen s = new Screen().launch();
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity, 10000));
		return s.settle(500);
	}

	/** A seller with a nickname and goods (20.00 each, free shipping), made through the app's services; gives the seller's id. */
	static int seller(String phone, String name, String... goods) throws Exception {
		int id = account(phone, name);
		for (String title : goods) {
			publish(id, title, "20", "");
		}
		return id;
	}

	/** A new account with a nickname, logged in through the app's services as the login screen does; gives its id. */
	static int account(String phone, String name) throws Exception {
		Screen.account(phone, "secret1");
		int id = Store.accountByMobile(phone).id;
		JSONObject info = new JSONObject().put("id", id).put("username", name);
		Screen.call(l -> XMenModel.getInstance().getPublishService().setUserInfo(info, l));
		return id;
	}

	/**
	 * Goods of the logged-in account with one picture (its tag, if any, on it), one spec and free shipping, as
	 * ProductEditActivity publishes them; gives the poster id.
	 */
	static int publish(int owner, String title, String price, String tag) throws Exception {
		JSONObject spec = new JSONObject().put("type", 0).put("price", price).put("stock", "5").put("id", 0);
		JSONObject ship = new JSONObject().put("id", 0).put("customerId", owner).put("posterId", -1)
				.put("isDefaultFreight", 1).put("isSeparatedFreight", 0).put("shipType", 2).put("deliveryType", 1);
		JSONObject goods = new JSONObject().put("pid", "-1").put("customerId", "" + owner).put("content", title)
				.put("type", "0").put("specs", new JSONArray().put(spec)).put("shippingDTOs", new JSONArray().put(ship));
		PostInfo row = new PostInfo();
		if (!tag.isEmpty()) {
			ImageTagEntity label = new ImageTagEntity();
			label.setTagContent(tag);
			label.setX(0.5);
			label.setY(0.5);
			row.setListImage(Collections.singletonList(label));
		}
		ImageInfoBean image = Screen.upload(Screen.picture(Color.rgb(200, 120, 40)));
		JSONObject data = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { image },
				Collections.singletonList(row), goods, 0, "" + owner, "-1");
		return Integer.parseInt((String) Screen.call(l -> XMenModel.getInstance().getPublishService().publishPoster(data, l)));
	}

	/** A post (article) of the logged-in account, as PostEditActivity publishes one; gives the poster id. */
	static int post(int owner, String title, String text) throws Exception {
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", owner).put("type", 2).put("title", title)
				.put("content", text).put("bigDataDTOs", new JSONArray());
		return Integer.parseInt((String) Screen.call(l -> XMenModel.getInstance().getPublishService().publishPoster(data, l)));
	}

	/** The goods of an owner on the server, oldest first. */
	static List<Posters.Poster> goodsOf(int owner) {
		List<Posters.Poster> goods = new ArrayList<>();
		for (Posters.Poster p : Posters.all()) {
			if (p.ownerId == owner && p.type == 0) {
				goods.add(p);
			}
		}
		return goods;
	}

	/** An order of one unit that the logged-in buyer makes with "buy now" (to a new address); gives its number. */
	static String order(int me, int posterId) throws Exception {
		Screen.call(l -> XMenModel.getInstance().setInformationService().addAddress("" + me, "1 Road", "1", "Li Lei",
				"13800000000", 33, 3301, 330106, 330106001, "310000", l));
		int address = ((List<ManagerAddressItem>) Screen.call(l -> XMenModel.getInstance().setInformationService()
				.getModifyPlace("" + me, l))).get(0).getAddressId();
		int detailId = Posters.poster(posterId).specs.get(0).id;
		return ((JSONObject) Screen.call(l -> XMenModel.getInstance().getCommentService().getOrderNumbers("" + me,
				"" + posterId, "" + address, "", null, 1, detailId, null, l))).getString("orderNo");
	}

	/** The logged-in buyer, given a balance, pays the order with it (setting the pay password) as FirmOrderActivity does. */
	static void pay(int me, String orderNo, String balance) throws Exception {
		Store.account(me).amount = new java.math.BigDecimal(balance);
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + me, "123456", l));
		Screen.call(l -> XMenModel.getInstance().getCommentService().remainPay("" + me, orderNo, "123456", l));
	}

	/** The texts shown by the rows of the list listId (of the page in sight, when pages of a pager have one each). */
	static List<String> rows(Screen s, String listId) {
		List<String> texts = new ArrayList<>();
		AdapterView<?> list = inSight(s, listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}

	/** Clicks the view childId in the row of the list listId that shows text. */
	static void clickRow(Screen s, String listId, String text, String childId) {
		AdapterView<?> list = inSight(s, listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Screen.shows(row, text)) {
				View child = childId == null ? row : row.findViewById(s.id(childId));
				child.performClick();
				s.settle(500);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in " + listId);
	}

	/** Whether the view with that id name is there and reads the text. */
	static boolean reads(Screen s, String name, String text) {
		try {
			return text.equals(s.text(name));
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** The goods titles that the homepage lists below its sort row, in order. */
	static List<String> goodsRows(Screen s) {
		List<String> titles = new ArrayList<>();
		AdapterView<?> list = s.view("person_home_pager_list_view");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View title = row.findViewById(s.id("main_content"));
			if (title != null && title.getVisibility() == View.VISIBLE && row.findViewById(s.id("adapter_to_top")).getVisibility() != View.VISIBLE) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	/**
	 * Taps the text as a person does: scrolls the list that holds it into sight (when it lies in one) and
	 * clicks the nearest clickable view around it; looks in the dialog or popup first.
	 */
	static void tap(Screen s, String text) {
		View found = seek(s, text);
		if (found == null) {
			throw new AssertionError("no " + text + " on " + s.describe());
		}
		while (!found.isClickable() && found.getParent() instanceof View) {
			found = (View) found.getParent();
		}
		found.performClick();
		s.settle(500);
	}

	/** Whether a person finds the text on the screen, scrolling its lists. */
	static boolean sees(Screen s, String text) {
		return seek(s, text) != null;
	}

	private static View seek(Screen s, String text) {
		View root = s.dialog() != null ? s.dialog().getWindow().getDecorView()
				: s.popup() != null ? s.popup().getContentView() : s.activity().getWindow().getDecorView();
		View found = find(root, text);
		if (found == null) {
			List<AdapterView<?>> lists = new ArrayList<>();
			lists(root, lists);
			for (AdapterView<?> list : lists) {
				for (int i = 0; i < list.getAdapter().getCount() && found == null; i++) {
					list.setSelection(i);
					s.settle(50);
					found = find(root, text);
				}
			}
		}
		return found;
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void lists(View v, List<AdapterView<?>> out) {
		if (v instanceof AdapterView && v.isShown()) {
			out.add((AdapterView<?>) v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				lists(g.getChildAt(i), out);
			}
		}
	}

	/** The view with that id whose left edge is on the screen (a pager's other pages lie beside it). */
	@SuppressWarnings("unchecked")
	static <T extends View> T inSight(Screen s, String name) {
		List<View> found = new ArrayList<>();
		collect(s.view(name).getRootView(), s.id(name), found);
		for (View v : found) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			if (v.getId() == s.id(name) && at[0] >= 0 && at[0] < v.getRootView().getWidth()) {
				return (T) v;
			}
		}
		return s.view(name);
	}

	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), id, out);
			}
		}
	}
}
