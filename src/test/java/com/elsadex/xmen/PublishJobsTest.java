package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.AddressInfoBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.IPublishService;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.EditImageActivity;
import com.elsadex.xmen.view.activity.ImageTagActiivty;
import com.elsadex.xmen.view.activity.DetailPostActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;
import com.elsadex.xmen.view.activity.PostEditActivity;
import com.elsadex.xmen.view.activity.ProductEditActivity;
import com.elsadex.xmen.view.activity.PublishGoodsActivity;
import com.elsadex.xmen.view.activity.RecommendGoodsActiivty;
import com.elsadex.xmen.view.activity.SelectRoomActivity;
import com.elsadex.xmen.view.activity.ShelvesGoodsActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.activity.StoreAddressActivity;
import com.elsadex.xmen.view.activity.TakeDeliveryRuleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import backend.Addresses;
import backend.Posters;
import backend.Store;

/**
 * The publishing jobs, each driven as a person does from Home, against the
 * replacement server; then the checks that those screens make.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void gallery() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/** Goods with two tagged pictures, two specs and a freight rule for a region, from Home's "+". */
	@Test
	public void publishGoods() throws Exception {
		Screen s = new Screen().loggedIn("13800001201", "secret1");
		picture("shirt-front", Color.rgb(200, 60, 60));
		picture("shirt-back", Color.rgb(60, 160, 60));
		s.click("camera_layout").clickItem("dialog_listView", 0);
		assertTrue(s.until(() -> s.activity() instanceof PublishGoodsActivity
				&& shows(s, "publish_goods_grid", "publish_goods_adapter_image"), 10000));
		assertEquals("Camera", s.text("publish_goods_titile"));
		s.settle(1000).png("picker");
		s.clickIn("publish_goods_grid", 2, "publish_goods_adapter_image")
				.clickIn("publish_goods_grid", 1, "publish_goods_adapter_image").click("publish_goods_ok");
		assertTrue(s.activity() instanceof ProductEditActivity);

		s.clickIn("recyler_view", 0, "publish_goods_adapter_image");
		assertTrue(s.activity() instanceof EditImageActivity);
		s.click("edit_image_tag");
		assertTrue(s.activity() instanceof ImageTagActiivty);
		s.type("imageSelectText", "Cotton").click("tvCancel");
		assertTrue(s.activity() instanceof EditImageActivity);
		s.png("edit-image");
		s.click("tvRegister");
		assertTrue(s.activity() instanceof ProductEditActivity);

		s.type("product_edit_content", "Linen shirt");
		s.click("product_more_speci").typeIn("product_edit_linear_container", 0, "more_spei_style", "M")
				.typeIn("product_edit_linear_container", 0, "more_spei_price", "59")
				.typeIn("product_edit_linear_container", 0, "more_spei_number", "5");
		s.click("more_speci_foot_text").typeIn("product_edit_linear_container", 1, "more_spei_style", "L")
				.typeIn("product_edit_linear_container", 1, "more_spei_price", "69.5")
				.typeIn("product_edit_linear_container", 1, "more_spei_number", "3");
		s.typeIn("product_edit_linear_container_feight", 0, "product_price_input", "8")
				.typeIn("product_edit_linear_container_feight", 0, "product_number_goods_edit", "1")
				.typeIn("product_edit_linear_container_feight", 0, "product_edit_add_price_feight", "2");
		s.click("add_freight_room_linear").clickIn("product_edit_linear_container_feight", 1, "select_room_linear");
		assertTrue(s.activity() instanceof SelectRoomActivity);
		assertTrue(s.until(() -> shows(s, "expan_list_view", "group_linear"), 10000));
		s.clickIn("expan_list_view", 0, "group_linear").click("tvRegister");
		assertTrue(s.activity() instanceof ProductEditActivity);
		assertEquals("华北", ((TextView) s.view("product_edit_linear_container_feight", 1, "select_room")).getText().toString());
		s.typeIn("product_edit_linear_container_feight", 1, "product_price_input", "15")
				.typeIn("product_edit_linear_container_feight", 1, "product_number_goods_edit", "1")
				.typeIn("product_edit_linear_container_feight", 1, "product_edit_add_price_feight", "5");
		s.png("product-edit");
		s.click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof DetailActivity, 15000));
		s.settle(1000).png("goods-page");
		assertEquals("Linen shirt", s.text("detail_content"));
		assertEquals("59.00-69.50", s.text("detail_price"));
		assertEquals("Cotton", s.text("tagSureText"));
		s.click("detail_back");
		assertTrue(s.activity() instanceof ShowPublishInfoActivity);
		assertTrue(s.until(() -> "Linen shirt".equals(s.text("main_content")), 10000));
		s.png("feed");
		// the goods page was left before its delayed popup was due, so that popup never shows
		s.settle(1000);
		PopupWindow late = shadowOf(app).getLatestPopupWindow();
		assertTrue(late == null || !late.isShowing());

		Store.Account a = Store.accountByMobile("13800001201");
		Posters.Poster p = Posters.all().stream().filter(each -> each.ownerId == a.id).findFirst().get();
		assertEquals("Linen shirt", p.content);
		assertEquals("M", p.specs.get(0).name);
		assertEquals(5, p.specs.get(0).stock);
		assertEquals("L", p.specs.get(1).name);
		assertEquals(0, p.specs.get(1).price.compareTo(new BigDecimal("69.5")));
		assertEquals(2, p.images.size());
		assertEquals("[Cotton]", p.labels().toString());
		assertEquals("8", p.shipping.get(0).get("unitFreight").getAsString());
		assertEquals("华北;", p.shipping.get(1).get("areaNames").getAsString());
		assertEquals("15", p.shipping.get(1).get("unitFreight").getAsString());
	}

	/** A region's tap in the area picker takes its free provinces and leaves one that another freight row holds. */
	@Test
	public void areaPickerLeavesAnotherRowsProvince() throws Exception {
		Screen s = new Screen().loggedIn("13800001202", "secret1");
		AddressInfoBean beijing = new AddressInfoBean();
		beijing.setId(11);
		ArrayList<AddressInfoBean> other = new ArrayList<>();
		other.add(beijing);
		s.start(new Intent(app, SelectRoomActivity.class).putExtra("listIdMine", new ArrayList<AddressInfoBean>())
				.putExtra("listOther", other));
		assertTrue(s.until(() -> shows(s, "expan_list_view", "child_relative"), 10000));
		s.clickIn("expan_list_view", 0, "group_linear");
		assertEquals(R.drawable.check_no_image, checkOf(s.view("expan_list_view", 0, "child_relative")));
		assertEquals(R.drawable.check_true, checkOf(s.view("expan_list_view", 1, "child_relative")));
	}

	private static int checkOf(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.adapter_user_type_image)).getDrawable()).getCreatedFromResId();
	}

	/** The owner's menus: stick to top, off the shelf and back, delete; the homepage and Home follow. */
	@Test
	public void manageMyGoods() throws Exception {
		Screen s = new Screen().loggedIn("13800001301", "secret1");
		int pid = goods("Wool scarf", "30");
		s.pull("listView");
		assertTrue(s.until(() -> "Wool scarf".equals(s.text("main_content")), 10000));
		s.click("adapter_main_mine").click("mine_user");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity
				&& s.describe().contains("Wool scarf"), 10000));

		s.clickIn("person_home_pager_list_view", 0, "main_image").clickDialogItem(2);
		assertTrue(s.until(() -> "操作成功".equals(s.toast()), 10000));
		assertEquals(1, Posters.poster(pid).isStick);
		s.settle(1000);
		// 标记为已售完 puts the sold-out mark on the row; the same item again takes it off
		s.clickIn("person_home_pager_list_view", 0, "main_image").clickDialogItem(3);
		assertTrue(s.until(() -> Posters.poster(pid).soldOut
				&& s.view("person_home_pager_list_view", 0, "adapter_main_image_sell_out").isShown(), 10000));
		s.clickIn("person_home_pager_list_view", 0, "main_image").clickDialogItem(3);
		assertTrue(s.until(() -> !Posters.poster(pid).soldOut
				&& !s.view("person_home_pager_list_view", 0, "adapter_main_image_sell_out").isShown(), 10000));
		s.clickIn("person_home_pager_list_view", 0, "main_image");
		assertTrue(s.describe().contains("取消置顶"));
		s.png("homepage-menu");
		s.clickDialogItem(1);
		assertTrue(s.until(() -> "已隐藏".equals(s.toast()) && !s.describe().contains("Wool scarf"), 10000));
		assertEquals(0, Posters.poster(pid).isOnline);
		s.back().back().pull("listView");
		assertTrue(s.until(() -> !s.describe().contains("Wool scarf"), 10000));

		s.click("adapter_main_mine").click("mine_user");
		assertTrue(s.until(() -> s.activity() instanceof PersonalHomepagerActivity, 10000));
		s.click("adapter_person_remove");
		assertTrue(s.until(() -> s.activity() instanceof ShelvesGoodsActivity && s.describe().contains("Wool scarf"), 10000));
		s.png("off-the-shelf");
		s.clickIn("list_view", 0, "main_shelves_text");
		assertTrue(s.until(() -> "已取消隐藏".equals(s.toast()) && !s.describe().contains("Wool scarf"), 10000));
		assertEquals(1, Posters.poster(pid).isOnline);

		s.back().back().back();
		assertTrue(s.activity() instanceof ShowPublishInfoActivity);
		s.pull("listView");
		assertTrue(s.until(() -> "Wool scarf".equals(s.text("main_content")), 10000));
		s.clickIn("listView", 0, "main");
		assertTrue(s.until(() -> s.activity() instanceof DetailActivity && "Wool scarf".equals(s.text("detail_content")), 10000));
		s.click("detail_product_edit");
		assertTrue(s.describe().contains("取消置顶"));
		s.clickDialogItem(3);
		((AlertDialog) s.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity, 10000));
		assertEquals("商品已删除", s.toast());
		assertEquals(1, Posters.poster(pid).deleteFlag);
		assertTrue(s.until(() -> !s.describe().contains("Wool scarf"), 10000));
	}

	/**
	 * Edit from the goods page's owner menu: a new title and price, then same-city delivery with its rule
	 * (times on wheels) and the store address (located and looked up by the AMap stand-in).
	 */
	@Test
	public void editMyGoods() throws Exception {
		Screen s = new Screen().loggedIn("13800001311", "secret1");
		int pid = goods("Clay mug", "18");
		s.pull("listView");
		assertTrue(s.until(() -> "Clay mug".equals(s.text("main_content")), 10000));
		s.clickIn("listView", 0, "main");
		assertTrue(s.until(() -> s.activity() instanceof DetailActivity && "Clay mug".equals(s.text("detail_content")), 10000));
		s.settle(1000).click("detail_product_edit").clickDialogItem(0);
		assertTrue(s.activity() instanceof ProductEditActivity);
		assertEquals("Clay mug", s.text("product_edit_content"));
		s.type("product_edit_content", "Clay mug, blue glaze").type("product_edit_price_input", "21");
		s.click("product_edit_goods_send_method").clickItem("list_view", 2);
		assertEquals("送货上门", s.text("product_text_method_goods_send"));

		s.click("product_edit_relative_take_rule");
		assertTrue(s.activity() instanceof TakeDeliveryRuleActivity);
		s.click("start_time");
		turn(s, "id_hours", 9);
		s.popup().dismiss();
		s.click("end_time");
		turn(s, "id_hours", 20);
		turn(s, "id_minute", 1);
		s.popup().dismiss();
		assertEquals("09:00", s.text("start_time"));
		assertEquals("20:30", s.text("end_time"));
		s.click("time_interval_relative").clickItem("list_view_time", 3);
		s.type("activity_start_kilometre", "3").type("activity_feight", "5").type("activity_start_kilometre_add", "1")
				.type("activity_feight_add", "2").type("activity_feight_man", "99")
				.type("activity_start_kilometre_range", "10");
		s.png("delivery-rule");
		s.click("tvRegister");
		assertTrue(s.activity() instanceof ProductEditActivity);
		assertEquals("09:00 - 20:30", s.text("time"));

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.933);
		here.setLongitude(116.455);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		s.click("product_edit_relative_store_address");
		assertTrue(s.activity() instanceof StoreAddressActivity);
		assertTrue(s.until(() -> s.describe().contains("北京市朝阳区三里屯"), 10000));
		s.png("store-address");
		s.clickItem("list_view", 0).click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof ProductEditActivity, 10000));
		assertEquals("北京市朝阳区三里屯", s.text("product_edit_store_address"));
		s.png("edit-goods");

		s.click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof DetailActivity
				&& "Clay mug, blue glaze".equals(s.text("detail_content")), 10000));
		assertEquals("21.00", s.text("detail_price"));
		s.png("edited-goods");
		Posters.Poster p = Posters.poster(pid);
		assertEquals("Clay mug, blue glaze", p.content);
		assertEquals(0, p.specs.get(0).price.compareTo(new BigDecimal("21")));
		assertEquals(3, p.shipping.get(0).get("deliveryType").getAsInt());
		assertEquals("北京市朝阳区三里屯", Addresses.shop(p.ownerId).address);
	}

	/** A post with a title, text, a picture and linked goods from Home's "+"; then edited from its page. */
	@Test
	public void publishPostThenEditIt() throws Exception {
		Screen s = new Screen().loggedIn("13800001401", "secret1");
		int boots = goods("Rain boots", "120");
		picture("river", Color.rgb(230, 180, 40));
		s.click("camera_layout").clickItem("dialog_listView", 1);
		assertTrue(s.activity() instanceof PostEditActivity);
		s.type("release_post_edit_title", "Spring walk")
				.typeIn("list_view_post_edit", 0, "release_post_edit_content", "Along the river.");
		s.click("release_post_images");
		assertTrue(s.until(() -> s.activity() instanceof PublishGoodsActivity
				&& shows(s, "publish_goods_grid", "publish_goods_adapter_image"), 10000));
		s.clickIn("publish_goods_grid", 1, "publish_goods_adapter_image").click("publish_goods_ok");
		assertTrue(s.activity() instanceof PostEditActivity);
		s.click("release_post_link");
		assertTrue(s.until(() -> s.activity() instanceof RecommendGoodsActiivty && s.describe().contains("Rain boots"), 10000));
		s.png("link-goods");
		s.clickIn("recommend_good_list", 0, "adapter_recommend_relative").click("recommend_next");
		assertTrue(s.activity() instanceof PostEditActivity);
		s.png("post-edit");
		s.click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof DetailPostActivity, 15000));
		s.settle(1000).png("post-page");
		assertEquals("Spring walk", s.text("post_detail_text_title"));
		assertEquals("Rain boots", s.text("detail_post_image_text"));
		Posters.Poster p = null;
		for (Posters.Poster each : Posters.all()) {
			if (each.type == 2 && "Spring walk".equals(each.title)) {
				p = each;
			}
		}
		assertEquals("Along the river.[图片][帖子" + boots + "]", p.content);
		assertEquals(1, p.images.size());

		s.click("post_mine").clickDialogItem(0);
		assertTrue(s.activity() instanceof PostEditActivity);
		assertEquals("Spring walk", s.text("release_post_edit_title"));
		s.type("release_post_edit_title", "Spring walk, day two").click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof DetailPostActivity
				&& "Spring walk, day two".equals(s.text("post_detail_text_title")), 10000));
		assertEquals("Spring walk, day two", p.title);
		assertEquals("Along the river.[图片][帖子" + boots + "]", p.content);
		s.click("post_back");
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity
				&& s.describe().contains("Spring walk, day two"), 10000));
	}

	/**
	 * Goods form checks, on goods from the camera: no picture picked, an empty tag, the form's empty and wrong
	 * fields one by one, freight rows and specs left empty, same-city delivery without a store address.
	 */
	@Test
	public void publishGoodsShowsWhatItsChecksFind() throws Exception {
		Screen s = new Screen().loggedIn("13800001211", "secret1");
		picture("desk", Color.rgb(120, 80, 40));
		s.click("camera_layout").clickItem("dialog_listView", 0);
		assertTrue(s.until(() -> shows(s, "publish_goods_grid", "publish_goods_adapter_image"), 10000));
		s.click("publish_goods_ok");
		assertEquals("请至少选择一张图片", s.toast());
		s.clickIn("publish_goods_grid", 0, "publish_goods_adapter_image_native");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, s.asked().getAction());
		Uri shot = s.asked().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Screen.picture(new File(shot.getPath()), Color.rgb(40, 40, 40));
		s.answer(null);
		assertTrue(s.activity() instanceof ProductEditActivity);

		s.clickIn("recyler_view", 0, "publish_goods_adapter_image").click("edit_image_tag").click("tvCancel");
		assertEquals("请输入标签", s.toast());
		s.back().click("login_back");
		assertTrue(s.activity() instanceof ProductEditActivity);

		s.click("tvRegister");
		assertEquals("请输入商品描述", s.toast());
		s.type("product_edit_content", "Desk lamp").click("tvRegister");
		assertEquals("请输入商品价格", s.toast());
		s.type("product_edit_price_input", "012").click("tvRegister");
		assertEquals("价格不能以0开头", s.toast());
		s.type("product_edit_price_input", "12.345").click("tvRegister");
		assertEquals("价格格式不正确", s.toast());
		s.type("product_edit_price_input", "12.5").click("tvRegister");
		assertEquals("请输入商品库存", s.toast());
		s.type("product_edit_goods_left", "2").click("tvRegister");
		assertEquals("请先输入商品价格", s.toast());
		s.typeIn("product_edit_linear_container_feight", 0, "product_price_input", "6").click("tvRegister");
		assertEquals("请输入商品数量", s.toast());
		s.typeIn("product_edit_linear_container_feight", 0, "product_number_goods_edit", "1").click("tvRegister");
		assertEquals("请先输入每种规格的价格", s.toast());
		s.typeIn("product_edit_linear_container_feight", 0, "product_edit_add_price_feight", "1");
		s.click("add_freight_room_linear").click("tvRegister");
		assertEquals("请选择配送区域", s.toast());
		s.click("product_more_speci").click("tvRegister");
		assertEquals("请输入商品规格", s.toast());
		s.click("product_more_speci").click("product_edit_goods_send_method").clickItem("list_view", 2).click("tvRegister");
		assertEquals("请设置发货地址", s.toast());
		assertTrue(s.activity() instanceof ProductEditActivity);
		assertTrue(Posters.all().stream().noneMatch(p -> p.ownerId == Store.accountByMobile("13800001211").id));
	}

	/**
	 * The checks of the delivery screens and of the post form: no area picked, the delivery
	 * rule's empty fields and reversed times, an empty store address; a post without a title, then without a picture.
	 */
	@Test
	public void deliveryAndPostFormsShowWhatTheirChecksFind() throws Exception {
		Screen s = new Screen().loggedIn("13800001221", "secret1");
		picture("vase", Color.rgb(200, 200, 240));
		s.click("camera_layout").clickItem("dialog_listView", 0);
		assertTrue(s.until(() -> shows(s, "publish_goods_grid", "publish_goods_adapter_image"), 10000));
		s.clickIn("publish_goods_grid", 1, "publish_goods_adapter_image").click("publish_goods_ok");
		s.click("add_freight_room_linear").clickIn("product_edit_linear_container_feight", 1, "select_room_linear");
		assertTrue(s.until(() -> shows(s, "expan_list_view", "group_linear"), 10000));
		s.click("tvRegister");
		assertEquals("请选择配送区域", s.toast());
		s.click("login_back");

		s.click("product_edit_goods_send_method").clickItem("list_view", 2).click("product_edit_relative_take_rule");
		assertTrue(s.activity() instanceof TakeDeliveryRuleActivity);
		s.click("tvRegister");
		assertEquals("请输入起步距离", s.toast());
		s.type("activity_start_kilometre", "2").click("tvRegister");
		assertEquals("请输入价格", s.toast());
		s.type("activity_feight", "5").type("activity_feight_add", "1").type("activity_feight_man", "50").click("tvRegister");
		assertEquals("请输入续重距离", s.toast());
		s.type("activity_start_kilometre_add", "1").click("tvRegister");
		assertEquals("请输入配送范围", s.toast());
		s.type("activity_start_kilometre_range", "5").click("tvRegister");
		assertEquals("请选择时间", s.toast());
		s.click("start_time");
		turn(s, "id_hours", 10);
		s.popup().dismiss();
		s.click("end_time");
		turn(s, "id_hours", 9);
		s.popup().dismiss();
		s.click("tvRegister");
		assertEquals("开始时间不能晚于结束时间", s.toast());
		s.click("login_back");

		s.click("product_edit_relative_store_address");
		assertTrue(s.activity() instanceof StoreAddressActivity);
		s.type("edit_key", "").click("tvRegister");
		assertEquals("请设置店铺地址", s.toast());
		s.click("login_back").click("login_back");
		((AlertDialog) s.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity, 5000));

		s.click("camera_layout").clickItem("dialog_listView", 1).click("tvRegister");
		assertEquals("请输入标题", s.toast());
		s.type("release_post_edit_title", "Blue vase").click("tvRegister");
		assertEquals("请至少添加一张图片", s.toast());
		assertTrue(s.activity() instanceof PostEditActivity);
		assertTrue(Posters.all().stream().noneMatch(p -> p.ownerId == Store.accountByMobile("13800001221").id));
	}

	/** Turns the wheel with that id name by steps items, a tap below its middle each. */
	private static void turn(Screen s, String name, int steps) {
		View wheel = s.view(name);
		for (int i = 0; i < steps; i++) {
			long t = SystemClock.uptimeMillis();
			float y = wheel.getHeight() - 1;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		}
		s.settle(100);
	}

	/**
	 * Goods of the logged-in account with one picture, published through the app's services as ProductEditActivity
	 * publishes them; the id of the goods.
	 */
	private static int goods(String title, String price) throws Exception {
		IPublishService publish = XMenModel.getInstance().getPublishService();
		ImageInfoBean image = Screen.upload(picture(title.replace(' ', '-'), Color.rgb(90, 90, 200)));
		String userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", userId).put("type", "0")
				.put("content", title)
				.put("specs", new JSONArray().put(new JSONObject().put("type", 0).put("price", price).put("stock", "4")))
				.put("shippingDTOs", new JSONArray().put(new JSONObject().put("shipType", 2).put("deliveryType", 1)
						.put("isDefaultFreight", 1).put("customerId", userId).put("posterId", "-1")))
				.put("bigDataDTOs", new JSONArray().put(new JSONObject().put("path", image.getPath())
						.put("uuid", image.getUuid()).put("labelDTOs", new JSONArray())));
		return Integer.parseInt((String) Screen.call(l -> publish.publishPoster(data, l)));
	}

	/** Whether the container shows a row with a view of that id name. */
	private static boolean shows(Screen s, String container, String name) {
		try {
			return s.view(container, 0, name) != null;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** A picture in the phone's gallery (a file in DCIM/Camera that MediaStore knows). */
	private static File picture(String name, int color) throws Exception {
		File file = Screen.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name + ".png"), color);
		Gallery.add(file);
		return file;
	}
}
