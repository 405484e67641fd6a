package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.ICommentService;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.FirmOrderActivity;
import com.elsadex.xmen.view.activity.IdentifyCodeActivity;
import com.elsadex.xmen.view.activity.ManagerAddressActivity;
import com.elsadex.xmen.view.activity.ModifyAddressActivity;
import com.elsadex.xmen.view.activity.PayPasswordActivity;
import com.elsadex.xmen.view.activity.PaySuccessActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Orders;
import backend.Posters;
import backend.Store;
import cn.smssdk.SMSSDK;

/**
 * The buying and selling jobs of jobs.md §5 (15 to 19), each driven as a person does from the app's start,
 * against the replacement server: the cart, check-out and pay, the buyer's and the seller's order lists,
 * reviews; then the checks that those screens make.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {

	private static final String PASSWORD = "secret1";

	/** Job 15: a spec and a count into the cart from two sellers' goods; the cart groups them; counts and removal. */
	@Test
	public void cartGroupsBySellerThenCountsAndRemoval() throws Exception {
		goods("13918150001", "Linen apron", spec("Blue", "12.50", "4"), spec("Red", "15.00", "3"));
		goods("13918150002", "Tea cup", spec(null, "8.00", "5"));
		Screen s = new Screen().loggedIn("13918150003", PASSWORD);
		Store.Account buyer = Store.accountByMobile("13918150003");

		open(s, "Linen apron").click("detail_join");
		ViewGroup chips = s.view("goods_speci_linear");
		chips.getChildAt(1).findViewById(s.id("popup_text")).performClick();
		s.settle(300);
		assertEquals("15.00", s.text("goods_speci_price"));
		s.click("adater_shopping_cart_add");
		assertEquals("2", s.text("adater_shopping_cart_number"));
		s.click("join_shoping_cart");
		assertTrue(s.until(() -> s.popup() == null, 10000));
		assertEquals("添加成功", s.toast());
		assertEquals("2", s.text("detail_shopping_numbers"));
		s.png("detail-added");
		s.back();

		open(s, "Tea cup").click("detail_join").click("join_shoping_cart");
		assertTrue(s.until(() -> s.popup() == null, 10000));
		assertEquals("3", s.text("detail_shopping_numbers"));
		s.click("detail_shopping");
		assertTrue(s.until(() -> s.activity() instanceof ShowPublishInfoActivity && rows(s) == 4, 10000));
		s.png("cart");
		assertEquals("规格： Red", text(s, "Linen apron", "adapter_shopping_cart_speci"));
		assertEquals("2", text(s, "Linen apron", "adater_shopping_cart_number"));
		assertEquals(View.GONE, inRow(s, "Tea cup", "adapter_shopping_cart_speci").getVisibility());

		clickIn(s, "Tea cup", "adater_shopping_cart_add");
		assertTrue(s.until(() -> "2".equals(text(s, "Tea cup", "adater_shopping_cart_number")), 10000));
		clickIn(s, "Linen apron", "adater_shopping_cart_minus");
		assertTrue(s.until(() -> "1".equals(text(s, "Linen apron", "adater_shopping_cart_number")), 10000));
		s.click("shopping_fragment_all_select");
		assertEquals("31.0", s.text("fragment_shopping_price"));
		assertEquals("2", s.text("shopping_fragment_total"));
		clickIn(s, "Linen apron", "adapter_shopping_cart_delete");
		assertTrue(s.until(() -> rows(s) == 2, 10000));
		s.png("cart-after");
		List<Orders.CartRow> cart = Orders.cart(buyer.id);
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).count);
		assertEquals("1", LoginInfoManage.getInstance().getCount());
	}

	/**
	 * Job 16: check out the cart; with no address the order screen asks for one first; a coupon and a note;
	 * pay by balance, setting the pay password on the way (PayPasswordActivity, then the SMS check).
	 */
	@Test
	public void checkoutWithNewAddressCouponAndNotePaysByBalance() throws Exception {
		int pid = goods("13918160001", "Oak tray", spec(null, "20.00", "5"));
		String couponNo = coupon();
		Screen s = new Screen().loggedIn("13918160002", PASSWORD);
		Store.Account buyer = Store.accountByMobile("13918160002");
		buyer.amount = new BigDecimal("100");
		int detailId = Posters.poster(pid).specs.get(0).id;
		Screen.call(l -> XMenModel.getInstance().getCommentService().addShoppingCart("" + buyer.id,
				"" + Posters.poster(pid).ownerId, "" + pid, detailId, 2, l));

		s.click("shopping_layout");
		assertTrue(s.until(() -> rows(s) == 2, 10000));
		s.click("shopping_fragment_all_select").click("shopping_fragment_acounts");
		assertTrue(s.until(() -> s.activity() instanceof ModifyAddressActivity, 10000));
		s.type("addUsernameEt", "Li Lei").type("addPhoneEt", "13800000000").type("addNewAddressEt", "1 Garden Road")
				.type("post_code", "310000").click("province");
		assertTrue(s.until(() -> s.text("province").trim().length() > 0 && !s.text("province").equals("请选择省市区"), 10000));
		s.click("street");
		assertTrue(s.until(() -> s.text("street").length() > 0, 10000));
		s.png("address");
		s.click("addNewAddressRl");
		assertTrue(s.until(() -> s.activity() instanceof FirmOrderActivity
				&& "48.00".equals(text(s, "firmorder_list", "13918160001", "adapter_frim_money_total")), 10000));
		assertEquals("Li Lei", s.text("adapter_frimor_name"));
		assertEquals("8.0", text(s, "firmorder_list", "13918160001", "adapter_text_feight_money"));

		typeIn(s, "firmorder_list", "13918160001", "adapter_frim_edit", "Leave it at the door");
		typeIn(s, "firmorder_list", "13918160001", "adapter_frim_edit_code", couponNo);
		assertTrue(s.until(() -> "43.00".equals(text(s, "firmorder_list", "13918160001", "adapter_frim_money_total")),
				10000));
		s.png("order");
		s.click("frimorder_pay_other");
		assertTrue(s.until(() -> s.activity() instanceof PayPasswordActivity, 10000));
		s.type("input_password", "246810").click("tvRegister");
		assertTrue(s.until(() -> s.activity() instanceof PayPasswordActivity && s.view("pay_now").isShown(), 10000));
		s.type("input_password", "246810").click("pay_now");
		assertTrue(s.until(() -> s.activity() instanceof IdentifyCodeActivity, 10000));
		s.click("get_codes").type("edit_verification", smsCode("13918160002")).click("button_done");
		assertTrue(s.until(() -> s.activity() instanceof PaySuccessActivity, 10000));
		s.png("paid");
		assertEquals("43.0", s.text("pay_success_price"));

		Orders.Order order = orders(buyer.id).get(0);
		assertEquals(Orders.PAID, order.status);
		assertEquals(new BigDecimal("43.00"), order.bidPrice.setScale(2));
		assertEquals("Leave it at the door", order.note);
		assertEquals("Li Lei", order.receiver);
		assertEquals(new BigDecimal("57.00"), buyer.amount.setScale(2));
		assertEquals(0, Orders.cart(buyer.id).size());
		assertEquals(3, Posters.poster(pid).specs.get(0).stock);
	}

	/**
	 * Job 16: buy at once from the goods page, pick the other address (ManagerAddressActivity), pay by UnionPay:
	 * its stand-in never pays, the app shows the failure and the order stays unpaid.
	 */
	@Test
	public void buyNowWithOtherAddressUnionPayLeavesOrderUnpaid() throws Exception {
		goods("13918161001", "Clay jug", spec(null, "30.00", "3"));
		Screen s = new Screen().loggedIn("13918161002", PASSWORD);
		Store.Account buyer = Store.accountByMobile("13918161002");
		address(buyer, "Han Mei", "1 River Road", "1");
		address(buyer, "Li Lei", "9 Hill Street", "0");

		open(s, "Clay jug").click("detail_buy").click("buy_now");
		assertTrue(s.until(() -> s.activity() instanceof FirmOrderActivity
				&& "36.00".equals(text(s, "firmorder_list", "13918161001", "adapter_frim_money_total")), 10000));
		assertEquals("Han Mei", s.text("adapter_frimor_name"));
		s.click("adapter_frimor_main");
		assertTrue(s.until(() -> s.activity() instanceof ManagerAddressActivity
				&& ((AdapterView<?>) s.view("getPlaceList")).getCount() == 2, 10000));
		s.clickItem("getPlaceList", 1);
		assertTrue(s.until(() -> s.activity() instanceof FirmOrderActivity
				&& "Li Lei".equals(s.text("adapter_frimor_name")), 10000));
		s.click("frimorder_pay");
		assertTrue(s.until(() -> s.dialog() != null, 10000));
		s.png("unionpay-failed");
		assertTrue(s.describe().contains("支付失败"));
		assertTrue(s.activity() instanceof FirmOrderActivity);
		Orders.Order order = orders(buyer.id).get(0);
		assertEquals(Orders.UNPAID, order.status);
		assertEquals("Li Lei", order.receiver);
	}

	/**
	 * Job 16's checks: a balance short of the order's price, then a wrong pay password; the right one pays.
	 */
	@Test
	public void balancePayRefusesShortBalanceAndWrongPassword() throws Exception {
		goods("13918162001", "Felt slippers", spec(null, "25.00", "3"));
		Screen s = new Screen().loggedIn("13918162002", PASSWORD);
		Store.Account buyer = Store.accountByMobile("13918162002");
		address(buyer, "Han Mei", "1 River Road", "1");
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + buyer.id, "246810", l));
		buyer.amount = new BigDecimal("20");

		open(s, "Felt slippers").click("detail_buy").click("buy_now");
		assertTrue(s.until(() -> s.activity() instanceof FirmOrderActivity
				&& "31.00".equals(text(s, "firmorder_list", "13918162001", "adapter_frim_money_total")), 10000));
		s.click("frimorder_pay_other");
		assertTrue(s.until(() -> "余额不足".equals(s.toast()), 10000));
		assertEquals(0, orders(buyer.id).size());

		buyer.amount = new BigDecimal("40");
		s.click("frimorder_pay_other");
		assertTrue(s.until(() -> s.dialog() != null, 10000));
		assertEquals("31.0", s.text("frim_order_total"));
		s.type("firmorder_password_edit", "135790");
		assertTrue(s.until(() -> "支付密码错误".equals(s.toast()), 10000));
		assertEquals(Orders.UNPAID, orders(buyer.id).get(0).status);
		assertEquals(new BigDecimal("40"), buyer.amount);
		s.type("firmorder_password_edit", "246810");
		assertTrue(s.until(() -> s.activity() instanceof PaySuccessActivity, 10000));
		assertEquals(Orders.PAID, orders(buyer.id).get(0).status);
		assertEquals(new BigDecimal("9.00"), buyer.amount.setScale(2));
	}

	// ---------------------------------------------------------------- steps

	/** An address of the buyer's, added as ModifyAddressActivity adds it (job 20); status "1" makes it the default. */
	private static void address(Store.Account buyer, String name, String street, String status) {
		Screen.call(l -> XMenModel.getInstance().setInformationService().addAddress("" + buyer.id, street, status, name,
				"13800000000", 33, 3301, 330106, 330106001, "310000", l));
	}

	/**
	 * A seller's goods with an image, published through the app's services as ProductEditActivity does
	 * (the seller logged in); freight 6 for the first unit, 2 for each more. Gives the poster id.
	 */
	private static int goods(String phone, String title, JSONObject... specs) throws Exception {
		Screen.signUp(phone, PASSWORD);
		JSONObject response = (JSONObject) Screen.call(l -> XMenModel.getInstance().getLoginService().login("", phone,
				MD5Util.encode(PASSWORD), l));
		LoginInfoManage.getInstance().setUserInfo(JSONToMap.getJsonToMap().getMap(response.getJSONObject("customer")));
		int me = Store.accountByMobile(phone).id;
		String token = (String) Screen.call(l -> XMenModel.getInstance().getPublishService().uploadImageToken(l));
		File file = picture();
		ImageInfoBean image = (ImageInfoBean) Screen.call(l -> XMenModel.getInstance().getPublishService()
				.uploadImage(file.getPath(), token, file.getName(), 0, l));
		JSONArray array = new JSONArray();
		for (JSONObject spec : specs) {
			array.put(spec);
		}
		JSONObject rule = new JSONObject().put("id", 0).put("customerId", me).put("posterId", "-1")
				.put("isDefaultFreight", 1).put("isSeparatedFreight", 0).put("unitFreight", "6")
				.put("increasedUnit", "1").put("increasedFreight", "2").put("freeShipUnitFlag", 0)
				.put("freeShipUnit", 0).put("shipType", 1).put("deliveryType", 1);
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", "" + me).put("content", title)
				.put("type", "0").put("specs", array).put("shippingDTOs", new JSONArray().put(rule));
		data = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { image },
				Collections.singletonList(new PostInfo()), data, 0, "" + me, "-1");
		final JSONObject sent = data;
		return Integer.parseInt((String) Screen.call(l -> XMenModel.getInstance().getPublishService()
				.publishPoster(sent, l)));
	}

	/**
	 * A coupon of the seller who is logged in (goods() leaves the seller so), as jobs 24 and 25 make it:
	 * 5 off from 20. Gives its number.
	 */
	private static String coupon() throws Exception {
		String me = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		ICommentService orders = XMenModel.getInstance().getCommentService();
		JSONArray rules = new JSONArray().put(new JSONObject().put("ruleType", 2).put("reducePrice", "5")
				.put("fullPrice", "20"));
		Screen.call(l -> orders.buildCoupons(me, 1, "2020-1-1", "2099-12-31", "", rules, l));
		@SuppressWarnings("unchecked")
		List<CouponsInfo> templates = (List<CouponsInfo>) Screen.call(l -> orders.couponsList(me, 1, l));
		String templateId = templates.get(0).getId();
		return ((CouponsInfo) Screen.call(l -> orders.sendCoupons(me, templateId, "2020-1-1", "2099-12-31", "5", l)))
				.getConponsNumber();
	}

	/** The buyer's orders on the server, newest first. */
	private static List<Orders.Order> orders(int buyerId) {
		List<Orders.Order> list = new ArrayList<>();
		for (Orders.Order o : Orders.all()) {
			if (o.buyerId == buyerId) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** The code that the SMS stand-in made for the phone, as the person reads it off the SMS. */
	private static String smsCode(String phone) {
		Map<String, String> codes = ReflectionHelpers.getStaticField(SMSSDK.class, "codes");
		synchronized (codes) {
			for (Map.Entry<String, String> e : codes.entrySet()) {
				if (e.getKey().endsWith(" " + phone)) {
					return e.getValue();
				}
			}
		}
		throw new AssertionError("no SMS code for " + phone);
	}

	/** One spec: the single one (name null) or a named one. */
	private static JSONObject spec(String name, String price, String stock) throws Exception {
		JSONObject spec = new JSONObject().put("type", name == null ? 0 : 1).put("price", price).put("stock", stock)
				.put("id", 0);
		return name == null ? spec : spec.put("name", name);
	}

	/** From Home's feed, the goods row that shows title: its detail page once the goods are loaded. */
	private static Screen open(Screen s, String title) {
		if (!(s.activity() instanceof ShowPublishInfoActivity)) {
			throw new IllegalStateException("not on Home: " + s.activity());
		}
		s.click("main_layout");
		assertTrue(s.until(() -> row(s, "listView", title) != null, 10000));
		row(s, "listView", title).findViewById(s.id("main")).performClick();
		s.settle(300);
		assertTrue(s.until(() -> s.activity() instanceof DetailActivity && s.text("detail_content").equals(title)
				&& s.text("detail_feight").length() > 0, 10000));
		return s.settle(500);
	}

	/** The row of the list that shows text, as the list draws it. */
	private static View row(Screen s, String list, String text) {
		AdapterView<?> view = s.view(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			if (row != null && shows(row, text)) {
				return row;
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The view childId in the cart's row (as the list shows it) that shows text. */
	private static View inRow(Screen s, String text, String childId) {
		return inRow(s, "listView", text, childId);
	}

	/** The view childId in the row of the list listId (as the list shows it) that shows text. */
	private static View inRow(Screen s, String listId, String text, String childId) {
		AdapterView<?> list = s.view(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (shows(row, text)) {
				View child = row.findViewById(s.id(childId));
				if (child != null) {
					return child;
				}
			}
		}
		throw new AssertionError("no row with " + text + " and " + childId);
	}

	private static String text(Screen s, String rowText, String childId) {
		return ((TextView) inRow(s, rowText, childId)).getText().toString();
	}

	private static void clickIn(Screen s, String rowText, String childId) {
		clickIn(s, "listView", rowText, childId);
	}

	private static String text(Screen s, String listId, String rowText, String childId) {
		return ((TextView) inRow(s, listId, rowText, childId)).getText().toString();
	}

	private static void clickIn(Screen s, String listId, String rowText, String childId) {
		assertTrue(childId + " is not shown", inRow(s, listId, rowText, childId).isShown());
		inRow(s, listId, rowText, childId).performClick();
		s.settle(300);
	}

	/** Types into a field of a list row, which takes the focus as a tap on it would give it. */
	private static void typeIn(Screen s, String listId, String rowText, String childId, String text) {
		TextView field = (TextView) inRow(s, listId, rowText, childId);
		assertTrue(childId + " is not shown", field.isShown() && field.isEnabled());
		field.requestFocusFromTouch();
		shadowOf(s.activity()).setCurrentFocus(field);
		field.setText(text);
		s.settle(300);
	}

	/** The cart's rows: sellers and goods. */
	private static int rows(Screen s) {
		AdapterView<?> list = s.view("listView");
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
	}

	/** A picture in the phone: a plain 300x200 image. */
	private static File picture() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "goods-" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
