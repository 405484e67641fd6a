package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.ICommentService;
import com.elsadex.xmen.view.activity.CommentGoodsActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.FirmOrderActivity;
import com.elsadex.xmen.view.activity.GoodsRecordActivity;
import com.elsadex.xmen.view.activity.IdentifyCodeActivity;
import com.elsadex.xmen.view.activity.ManagerAddressActivity;
import com.elsadex.xmen.view.activity.MineActivity;
import com.elsadex.xmen.view.activity.ModifyAddressActivity;
import com.elsadex.xmen.view.activity.PayPasswordActivity;
import com.elsadex.xmen.view.activity.PaySuccessActivity;
import com.elsadex.xmen.view.activity.ScanBarCodeActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.activity.ViewLogisticsActivity;
import com.elsadex.xmen.view.adapter.CommentGoodsAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Addresses;
import backend.Orders;
import backend.Posters;
import backend.Store;

/**
 * The buying and selling jobs, each driven as a person does from the app's start,
 * against the replacement server: the cart, check-out and pay, the buyer's and the seller's order lists,
 * reviews; then the checks that those screens make.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {

	private static final String PASSWORD = "secret1";
	private static final String PAY = "246810";

	/** A spec and a count into the cart from two sellers' goods; the cart groups them; counts and removal. */
	@Test
	public void cartGroupsBySellerThenCountsAndRemoval() throws Exception {
		goods("13918150001", "Linen apron", Screen.spec("Blue", "12.50", "4"), Screen.spec("Red", "15.00", "3"));
		goods("13918150002", "Tea cup", Screen.spec(null, "8.00", "5"));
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
		s.see(() -> s.popup() == null);
		assertEquals("添加成功", s.toast());
		assertEquals("2", s.text("detail_shopping_numbers"));
		s.png("detail-added");
		s.click("detail_shopping_hide");
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity && rows(s) == 2);

		open(s, "Tea cup").click("detail_join").click("join_shoping_cart");
		s.see(() -> s.popup() == null);
		assertEquals("3", s.text("detail_shopping_numbers"));
		s.click("detail_shopping");
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity && rows(s) == 4);
		s.png("cart");
		assertEquals("规格： Red", text(s, "Linen apron", "adapter_shopping_cart_speci"));
		assertEquals("2", text(s, "Linen apron", "adater_shopping_cart_number"));
		assertEquals(View.GONE, inRow(s, "Tea cup", "adapter_shopping_cart_speci").getVisibility());

		clickIn(s, "Tea cup", "adater_shopping_cart_add");
		s.see(() -> "2".equals(text(s, "Tea cup", "adater_shopping_cart_number")));
		clickIn(s, "Linen apron", "adater_shopping_cart_minus");
		s.see(() -> "1".equals(text(s, "Linen apron", "adater_shopping_cart_number")));
		s.click("shopping_fragment_all_select");
		assertEquals("31.0", s.text("fragment_shopping_price"));
		assertEquals("2", s.text("shopping_fragment_total"));
		clickIn(s, "Linen apron", "adapter_shopping_cart_delete");
		s.see(() -> rows(s) == 2);
		s.png("cart-after");
		List<Orders.CartRow> cart = Orders.cart(buyer.id);
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).count);
		assertEquals("1", LoginInfoManage.getInstance().getCount());
	}

	/**
	 * Check out the cart; with no address the order screen asks for one first; a coupon and a note;
	 * pay by balance, setting the pay password on the way (PayPasswordActivity, then the SMS check).
	 */
	@Test
	public void checkoutWithNewAddressCouponAndNotePaysByBalance() throws Exception {
		int pid = goods("13918160001", "Oak tray", Screen.spec(null, "20.00", "5"));
		String couponNo = coupon();
		Screen s = new Screen().loggedIn("13918160002", PASSWORD);
		Store.Account buyer = Store.accountByMobile("13918160002");
		buyer.amount = new BigDecimal("100");
		int detailId = Posters.poster(pid).specs.get(0).id;
		Screen.call(l -> XMenModel.getInstance().getCommentService().addShoppingCart("" + buyer.id,
				"" + Posters.poster(pid).ownerId, "" + pid, detailId, 2, l));

		s.click("shopping_layout");
		s.see(() -> rows(s) == 2);
		s.click("shopping_fragment_all_select").click("shopping_fragment_acounts");
		s.see(() -> s.activity() instanceof ModifyAddressActivity);
		s.type("addUsernameEt", "Li Lei").type("addPhoneEt", "13800000000").type("addNewAddressEt", "1 Garden Road")
				.type("post_code", "310000").click("province");
		s.see(() -> s.text("province").trim().length() > 0 && !s.text("province").equals("请选择省市区"));
		s.click("street");
		s.see(() -> s.text("street").length() > 0);
		s.png("address");
		s.click("addNewAddressRl");
		s.see(() -> s.activity() instanceof FirmOrderActivity
				&& "48.00".equals(text(s, "firmorder_list", "13918160001", "adapter_frim_money_total")));
		assertEquals("Li Lei", s.text("adapter_frimor_name"));
		assertEquals("8.0", text(s, "firmorder_list", "13918160001", "adapter_text_feight_money"));

		typeIn(s, "firmorder_list", "13918160001", "adapter_frim_edit", "Leave it at the door");
		typeIn(s, "firmorder_list", "13918160001", "adapter_frim_edit_code", couponNo);
		s.see(() -> "43.00".equals(text(s, "firmorder_list", "13918160001", "adapter_frim_money_total")));
		s.png("order");
		s.click("frimorder_pay_other");
		s.see(() -> s.activity() instanceof PayPasswordActivity);
		s.type("input_password", "246810").click("tvRegister");
		s.see(() -> s.activity() instanceof PayPasswordActivity && s.view("pay_now").isShown());
		s.type("input_password", "246810").click("pay_now");
		s.see(() -> s.activity() instanceof IdentifyCodeActivity);
		s.click("get_codes").type("edit_verification", Screen.smsCode("13918160002")).click("button_done");
		s.see(() -> s.activity() instanceof PaySuccessActivity);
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
	 * Buy at once from the goods page, pick the other address (ManagerAddressActivity), pay by UnionPay:
	 * its stand-in never pays, the app shows the failure and the order stays unpaid.
	 */
	@Test
	public void buyNowWithOtherAddressUnionPayLeavesOrderUnpaid() throws Exception {
		goods("13918161001", "Clay jug", Screen.spec(null, "30.00", "3"));
		Screen s = new Screen().loggedIn("13918161002", PASSWORD);
		Store.Account buyer = Store.accountByMobile("13918161002");
		address(buyer, "Han Mei", "1 River Road", "1");
		address(buyer, "Li Lei", "9 Hill Street", "0");

		open(s, "Clay jug").click("detail_buy").click("buy_now");
		s.see(() -> s.activity() instanceof FirmOrderActivity
				&& "36.00".equals(text(s, "firmorder_list", "13918161001", "adapter_frim_money_total")));
		assertEquals("Han Mei", s.text("adapter_frimor_name"));
		s.click("adapter_frimor_main");
		s.see(() -> s.activity() instanceof ManagerAddressActivity
				&& ((AdapterView<?>) s.view("getPlaceList")).getCount() == 2);
		s.clickItem("getPlaceList", 1);
		s.see(() -> s.activity() instanceof FirmOrderActivity
				&& "Li Lei".equals(s.text("adapter_frimor_name")));
		s.click("frimorder_pay");
		s.see(() -> s.dialog() != null);
		s.png("unionpay-failed");
		assertTrue(s.describe().contains("支付失败"));
		assertTrue(s.activity() instanceof FirmOrderActivity);
		Orders.Order order = orders(buyer.id).get(0);
		assertEquals(Orders.UNPAID, order.status);
		assertEquals("Li Lei", order.receiver);
	}

	/**
	 * Balance payment checks: a balance short of the order's price, then a wrong pay password; the right one pays.
	 */
	@Test
	public void balancePayRefusesShortBalanceAndWrongPassword() throws Exception {
		goods("13918162001", "Felt slippers", Screen.spec(null, "25.00", "3"));
		Screen s = new Screen().loggedIn("13918162002", PASSWORD);
		Store.Account buyer = Store.accountByMobile("13918162002");
		address(buyer, "Han Mei", "1 River Road", "1");
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + buyer.id, "246810", l));
		buyer.amount = new BigDecimal("20");

		open(s, "Felt slippers").click("detail_buy").click("buy_now");
		s.see(() -> s.activity() instanceof FirmOrderActivity
				&& "31.00".equals(text(s, "firmorder_list", "13918162001", "adapter_frim_money_total")));
		s.click("frimorder_pay_other");
		s.see(() -> "余额不足".equals(s.toast()));
		assertEquals(0, orders(buyer.id).size());

		buyer.amount = new BigDecimal("40");
		s.click("frimorder_pay_other");
		s.see(() -> s.dialog() != null);
		assertEquals("31.0", s.text("frim_order_total"));
		s.type("firmorder_password_edit", "135790");
		s.see(() -> "支付密码错误".equals(s.toast()));
		assertEquals(Orders.UNPAID, orders(buyer.id).get(0).status);
		assertEquals(new BigDecimal("40"), buyer.amount);
		s.type("firmorder_password_edit", "246810");
		s.see(() -> s.activity() instanceof PaySuccessActivity);
		assertEquals(Orders.PAID, orders(buyer.id).get(0).status);
		assertEquals(new BigDecimal("9.00"), buyer.amount.setScale(2));
	}

	/**
	 * The Bought list from MineActivity: cancel one unpaid order and pay the other by balance; then,
	 * from the pay result, all orders: the shipped one's logistics, and its receipt confirmed with the pay
	 * password (a wrong one first).
	 */
	@Test
	public void boughtOrdersArePaidCancelledTracedAndReceived() throws Exception {
		int rice = goods("13918170001", "Rice bowl", Screen.spec(null, "10.00", "5"));
		int soup = goods("13918170001", "Soup bowl", Screen.spec(null, "12.00", "5"));
		int pot = goods("13918170001", "Tea pot", Screen.spec(null, "40.00", "2"));
		Store.Account seller = Store.accountByMobile("13918170001");
		Store.Account buyer = buyer("13918170002", "100");
		String riceNo = buyNow(buyer, rice, 1);
		String soupNo = buyNow(buyer, soup, 1);
		String potNo = buyNow(buyer, pot, 1);
		pay(buyer, potNo);
		ship(seller, potNo, "SF1700001");
		Screen s = start("13918170002");

		s.click("adapter_main_mine");
		s.see(() -> s.activity() instanceof MineActivity);
		s.click("mine_pay");
		s.see(() -> s.activity() instanceof GoodsRecordActivity && rows(s, "list_fragment") == 2);
		s.png("bought-unpaid");
		assertEquals("待付款", text(s, "list_fragment", "Soup bowl", "adapter_frim_status"));
		clickIn(s, "list_fragment", "Soup bowl", "adapter_cancle_trans");
		assertEquals("确定取消这笔交易？", ((TextView) s.dialog().findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) s.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.see(() -> "交易已取消".equals(s.toast()) && rows(s, "list_fragment") == 1);
		assertEquals(Orders.CLOSED, Orders.order(soupNo).status);

		clickIn(s, "list_fragment", "Rice bowl", "adapter_pay");
		s.clickDialogItem(1);
		s.see(() -> s.dialog() != null && s.text("frim_order_total").equals("16.0"));
		s.type("firmorder_password_edit", PAY);
		s.see(() -> s.activity() instanceof PaySuccessActivity);
		assertEquals(Orders.PAID, Orders.order(riceNo).status);
		s.click("pay_success_check_order");
		s.see(() -> s.activity() instanceof GoodsRecordActivity && rows(s, "list_fragment") == 3);
		assertEquals("卖家已发货", text(s, "list_fragment", "Tea pot", "adapter_frim_status"));
		assertTrue(text(s, "list_fragment", "Tea pot", "adpater_frim_locis_number").contains("SF1700001"));

		clickIn(s, "list_fragment", "Tea pot", "adapter_view_logistics");
		s.see(() -> s.activity() instanceof ViewLogisticsActivity
				&& s.describe().contains("快件已揽收"));
		assertEquals("运输中", s.text("view_logistics_status"));
		s.png("logistics");
		s.click("login_back");
		s.see(() -> s.activity() instanceof GoodsRecordActivity);
		clickIn(s, "list_fragment", "Tea pot", "adapter_pay");
		s.see(() -> s.dialog() != null);
		s.type("firmorder_password_edit", "135790");
		s.see(() -> "支付密码错误".equals(s.toast()));
		assertEquals(Orders.SHIPPED, Orders.order(potNo).status);
		s.type("firmorder_password_edit", PAY);
		s.see(() -> "已确认收货".equals(s.toast()) && s.dialog() == null
				&& "待评价".equals(text(s, "list_fragment", "Tea pot", "adapter_frim_status")));
		s.png("received");
		assertEquals(Orders.RECEIVED, Orders.order(potNo).status);
		assertEquals(new BigDecimal("46.00"), seller.amount.setScale(2));
		assertEquals(new BigDecimal("38.00"), buyer.amount.setScale(2));
		// the logistics screen as the order rows open it: the parcel is now signed for
		s.start(new Intent(s.activity(), ViewLogisticsActivity.class).putExtra("logisCompany", "1")
				.putExtra("logisNumber", "SF1700001").putExtra("id", Orders.order(potNo).id));
		s.see(() -> s.describe().contains("签收人"));
		assertEquals("已签收", s.text("view_logistics_status"));
	}

	/**
	 * The to-rate list: the received goods are rated with a comment (CommentGoodsActivity); the order is
	 * done and the goods page, opened from the order, lists the comment.
	 */
	@Test
	public void receivedGoodsAreReviewedAndTheGoodsPageShowsIt() throws Exception {
		int mat = goods("13918180001", "Bamboo mat", Screen.spec(null, "30.00", "4"));
		Store.Account seller = Store.accountByMobile("13918180001");
		Store.Account buyer = buyer("13918180002", "100");
		String matNo = buyNow(buyer, mat, 1);
		pay(buyer, matNo);
		ship(seller, matNo, "SF1800001");
		login("13918180002");
		Screen.call(l -> XMenModel.getInstance().getCommentService().comfrimGetGoods(matNo, PAY, l));
		Screen s = start("13918180002");

		s.click("adapter_main_mine");
		s.see(() -> s.activity() instanceof MineActivity);
		s.click("mine_assess");
		s.see(() -> s.activity() instanceof GoodsRecordActivity && rows(s, "list_fragment") == 1);
		assertEquals("评价", text(s, "list_fragment", "Bamboo mat", "adapter_pay"));
		clickIn(s, "list_fragment", "Bamboo mat", "adapter_pay");
		s.see(() -> s.activity() instanceof CommentGoodsActivity);
		typeIn(s, "comment_listView", "Bamboo mat", "comment_goods_edit", "Cool and well woven");
		s.png("review");
		s.click("comment_publish");
		s.see(() -> s.activity() instanceof GoodsRecordActivity && ShadowToast.showedToast("评价成功")
				&& rows(s, "list_fragment") == 0);
		assertEquals(Orders.EVALUATED, Orders.order(matNo).status);
		assertEquals("Cool and well woven", Orders.order(matNo).items.get(0).evaluation);

		s.click("goods_record_all");
		s.see(() -> rows(s, "list_fragment") == 1);
		assertEquals("交易完成", text(s, "list_fragment", "Bamboo mat", "adapter_frim_status"));
		clickIn(s, "list_fragment", "Bamboo mat", "adapter_frim_relateive");
		s.see(() -> s.activity() instanceof DetailActivity
				&& s.describe().contains("Cool and well woven"));
		s.png("goods-with-review");
	}

	/** A review row that the list hands to other goods shows that goods' note, and saves there. */
	@Test
	public void reviewRowsShowAndSaveTheirOwnGoodsNote() {
		PostInfo mat = new PostInfo();
		PostInfo cup = new PostInfo();
		CommentGoodsAdapter adapter = new CommentGoodsAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(mat, cup));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		EditText note = row.findViewById(R.id.comment_goods_edit);
		note.setText("Cool and well woven");
		note.getOnFocusChangeListener().onFocusChange(note, false);
		adapter.getView(1, row, list);
		assertEquals("", note.getText().toString());
		note.getOnFocusChangeListener().onFocusChange(note, false);
		assertEquals("Cool and well woven", mat.getNote());
		assertEquals("", cup.getNote());
	}

	/**
	 * The Sold list's unpaid orders: the price changed (an empty price refused first) and an order
	 * rejected; the buyer is told.
	 */
	@Test
	public void sellerChangesThePriceAndRejectsUnpaidOrders() throws Exception {
		int vase = goods("13918190001", "Glass vase", Screen.spec(null, "50.00", "5"));
		Store.Account buyer = buyer("13918190002", "0");
		String firstNo = buyNow(buyer, vase, 1);
		String secondNo = buyNow(buyer, vase, 2);
		Screen s = start("13918190001");

		s.click("adapter_main_mine");
		s.see(() -> s.activity() instanceof MineActivity);
		s.click("mine_not_pay");
		s.see(() -> s.activity() instanceof GoodsRecordActivity && rows(s, "list_fragment") == 2);
		s.png("sold-unpaid");
		clickIn(s, "list_fragment", "订单编号：" + firstNo, "adapter_frim_update_price");
		s.click("update_ok");
		assertEquals("价格不能为空或0", s.toast());
		s.type("update_price", "45").click("update_ok");
		s.see(() -> "修改成功".equals(s.toast()) && s.dialog() == null);
		assertEquals("45.0", text(s, "list_fragment", "订单编号：" + firstNo, "adapter_frim_money_total"));
		assertEquals(new BigDecimal("45.00"), Orders.order(firstNo).bidPrice);

		assertEquals("拒绝订单", text(s, "list_fragment", "订单编号：" + secondNo, "adapter_cancle_trans"));
		clickIn(s, "list_fragment", "订单编号：" + secondNo, "adapter_cancle_trans");
		((AlertDialog) s.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.see(() -> "交易已取消".equals(s.toast()) && rows(s, "list_fragment") == 1);
		assertEquals(Orders.CLOSED, Orders.order(secondNo).status);
		assertEquals(Orders.UNPAID, Orders.order(firstNo).status);
		assertEquals("订单已取消：" + secondNo, lastMessage(buyer));
	}

	/**
	 * The Sold list's paid orders are delivered: one with a carrier and a typed number (an empty
	 * number refused first), one with the number read from a photo of its barcode (ScanBarCodeActivity).
	 */
	@Test
	public void sellerDeliversWithTypedAndScannedNumbers() throws Exception {
		int lamp = goods("13918191001", "Desk lamp", Screen.spec(null, "60.00", "5"));
		Store.Account buyer = buyer("13918191002", "200");
		String firstNo = buyNow(buyer, lamp, 1);
		pay(buyer, firstNo);
		String secondNo = buyNow(buyer, lamp, 2);
		pay(buyer, secondNo);
		Screen s = start("13918191001");

		s.click("adapter_main_mine");
		s.see(() -> s.activity() instanceof MineActivity);
		s.click("mine_not_send_goods");
		s.see(() -> s.activity() instanceof GoodsRecordActivity && rows(s, "list_fragment") == 2);
		clickIn(s, "list_fragment", "订单编号：" + firstNo, "adapter_pay");
		s.see(() -> s.dialog() != null && ((Spinner) s.view("logis_spinner")).getCount() == 9);
		((Spinner) s.view("logis_spinner")).setSelection(2);
		s.settle(300).click("submit_logistics_imfor");
		assertEquals("请输入正确的物流单号", s.toast());
		s.type("logistics_numbers", "YT1900001").click("submit_logistics_imfor");
		s.see(() -> "发货成功".equals(s.toast()) && s.dialog() == null && rows(s, "list_fragment") == 1);
		Orders.Order first = Orders.order(firstNo);
		assertEquals(Orders.SHIPPED, first.status);
		assertEquals("3", first.logisticsCompany);
		assertEquals("YT1900001", first.logisticsNo);
		assertEquals("订单已发货：" + firstNo, lastMessage(buyer));

		clickIn(s, "list_fragment", "订单编号：" + secondNo, "adapter_pay");
		s.see(() -> s.dialog() != null);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		s.click("sccle_code");
		s.see(() -> s.activity() instanceof ScanBarCodeActivity && s.asked() != null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, s.asked().getAction());
		barcode("ZT1900002", (Uri) s.asked().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		s.answer(null);
		s.see(() -> s.activity() instanceof GoodsRecordActivity && s.dialog() != null
				&& "ZT1900002".equals(s.text("logistics_numbers")));
		s.png("scanned");
		s.click("submit_logistics_imfor");
		s.see(() -> ShadowToast.showedToast("发货成功") && rows(s, "list_fragment") == 0);
		assertEquals("ZT1900002", Orders.order(secondNo).logisticsNo);
		assertEquals("3", Orders.order(secondNo).logisticsCompany);
		assertEquals("订单已发货：" + secondNo, lastMessage(buyer));
	}

	// ---------------------------------------------------------------- steps

	/** The content of the last message the server keeps for the user. */
	private static String lastMessage(Store.Account user) {
		List<Store.Message> messages = Store.messages(user.id);
		return messages.get(messages.size() - 1).data.get("content").getAsString();
	}

	/** A photo of a Code 128 barcode of the text, as the camera would write it to the file of the Uri. */
	private static void barcode(String text, Uri uri) throws Exception {
		BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 600, 200);
		Bitmap bitmap = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < bars.getWidth(); x++) {
			for (int y = 0; y < bars.getHeight(); y++) {
				bitmap.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = Gallery.file(uri);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A buyer with a default address, the pay password PAY and the balance, made through the services. */
	private static Store.Account buyer(String phone, String balance) throws Exception {
		Store.Account buyer = login(phone);
		address(buyer, "Han Mei", "1 River Road", "1");
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + buyer.id, PAY, l));
		buyer.amount = new BigDecimal(balance);
		return buyer;
	}

	/** The app started as the user (logged in before), showing Home. */
	private static Screen start(String phone) {
		Screen.keepLogin(phone, PASSWORD);
		Screen s = new Screen().launch();
		s.see(() -> s.activity() instanceof ShowPublishInfoActivity);
		return s.settle(500);
	}

	/**
	 * Logs the account in through the app's services as LoginActivity does (signing it up first when it is
	 * new); the services then act as it.
	 */
	private static Store.Account login(String phone) throws Exception {
		if (Store.accountByMobile(phone) == null) {
			Screen.signUp(phone, PASSWORD);
		}
		Screen.logIn(phone, PASSWORD);
		return Store.accountByMobile(phone);
	}

	/** An order of count of the goods, bought at once to the buyer's default address as the order screen places it; its number. */
	private static String buyNow(Store.Account buyer, int pid, int count) throws Exception {
		login(buyer.mobile);
		int address = Addresses.defaultAddress(buyer.id).id;
		int detailId = Posters.poster(pid).specs.get(0).id;
		JSONObject made = (JSONObject) Screen.call(l -> XMenModel.getInstance().getCommentService().getOrderNumbers(
				"" + buyer.id, "" + pid, "" + address, "", null, count, detailId, null, l));
		return made.getString("orderNo");
	}

	/** The order paid by balance as the order screen pays it. */
	private static void pay(Store.Account buyer, String orderNo) throws Exception {
		login(buyer.mobile);
		JSONObject paid = (JSONObject) Screen.call(l -> XMenModel.getInstance().getCommentService().remainPay(
				"" + buyer.id, orderNo, PAY, l));
		assertEquals(1, paid.getInt("result"));
	}

	/** The order shipped by the seller with carrier 1 as sellerDeliversWithTypedAndScannedNumbers does. */
	private static void ship(Store.Account seller, String orderNo, String number) throws Exception {
		login(seller.mobile);
		Screen.call(l -> XMenModel.getInstance().getCommentService().submitLogisticsInfo("" + seller.id, orderNo, "1",
				number, l));
	}

	/** An address of the buyer's, added as ModifyAddressActivity adds it; status "1" makes it the default. */
	private static void address(Store.Account buyer, String name, String street, String status) {
		Screen.call(l -> XMenModel.getInstance().setInformationService().addAddress("" + buyer.id, street, status, name,
				"13800000000", 33, 3301, 330106, 330106001, "310000", l));
	}

	/**
	 * A seller's goods with an image, published through the app's services as ProductEditActivity does
	 * (the seller logged in); freight 6 for the first unit, 2 for each more. Gives the poster id.
	 */
	private static int goods(String phone, String title, JSONObject... specs) throws Exception {
		int me = login(phone).id;
		ImageInfoBean image = Screen.upload(Screen.picture(Color.rgb(200, 120, 40)));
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
	 * A coupon of the seller who is logged in (goods() leaves the seller so), as CouponJobsTest makes it:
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

	/** From Home's feed, the goods row that shows title: its detail page once the goods are loaded. */
	private static Screen open(Screen s, String title) {
		if (!(s.activity() instanceof ShowPublishInfoActivity)) {
			throw new IllegalStateException("not on Home: " + s.activity());
		}
		s.click("main_layout");
		s.see(() -> row(s, "listView", title) != null);
		row(s, "listView", title).findViewById(s.id("main")).performClick();
		s.settle(300);
		s.see(() -> s.activity() instanceof DetailActivity && s.text("detail_content").equals(title)
				&& s.text("detail_feight").length() > 0);
		return s.settle(500);
	}

	/** The row of the list that shows text, as the list draws it. */
	private static View row(Screen s, String list, String text) {
		AdapterView<?> view = s.view(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			if (row != null && Screen.shows(row, text)) {
				return row;
			}
		}
		return null;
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
			if (Screen.shows(row, text)) {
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
		return rows(s, "listView");
	}

	/** The rows of a list with a pull-to-refresh header (CustomListView); an order list's own first row is blank. */
	private static int rows(Screen s, String listId) {
		AdapterView<?> list = s.view(listId);
		int blank = listId.equals("list_fragment") ? 1 : 0;
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1 - blank;
	}
}
