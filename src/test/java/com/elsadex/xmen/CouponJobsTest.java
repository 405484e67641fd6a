package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.BuildCouponsActivity;
import com.elsadex.xmen.view.activity.CouponDetailsActivity;
import com.elsadex.xmen.view.activity.ForwardCouponsActivity;
import com.elsadex.xmen.view.activity.FullCourtActivity;
import com.elsadex.xmen.view.activity.PaySuccessActivity;
import com.elsadex.xmen.view.activity.SelectCouponsActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Coupons;
import backend.Store;

/**
 * The coupon jobs, each driven as a person does from the app's start, against the
 * replacement server; then the checks that those screens make.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponJobsTest {

	/** A cash coupon with a minimum and a discount coupon, made from Home's "+"; the coupon list shows both. */
	@Test
	public void createCouponTemplates() throws Exception {
		String phone = "13800002401";
		Screen s = new Screen().loggedIn(phone, "secret1");
		s.click("camera_layout").clickItem("dialog_listView", 2);
		assertTrue(s.activity() instanceof SelectCouponsActivity);
		s.click("select_add_new");
		assertTrue(s.activity() instanceof BuildCouponsActivity);
		s.png("coupon-kinds");
		s.click("builder_coupons_cash");
		assertTrue(s.activity() instanceof CouponDetailsActivity);
		assertEquals("创建现金券", s.text("tvTitle"));
		s.type("coupon_details_text_money", "5");
		dates(s, "coupons_detail_start_time", "coupons_detail_end_time");
		s.click("coupons_detail_select_linear_custom").type("coupon_details_edit_money", "20");
		s.type("coupons_detail_desci", "Spring sale");
		s.png("cash-coupon");
		s.click("tvRegister");
		WalletJobsTest.see(s, () -> s.activity() instanceof SelectCouponsActivity && rows(s, "selects_listview") == 1);
		assertEquals("优惠券创建成功", s.toast());

		s.click("select_add_new");
		assertTrue(Screen.shows(s.view("builder_coupons_buyer"), "折扣券") && Screen.shows(s.view("builder_coupons_decrease"),
				"礼品券") && Screen.shows(s.view("builder_coupons_postage"), "满减券"));
		s.click("builder_coupons_buyer");
		assertEquals("创建折扣券", s.text("tvTitle"));
		s.type("coupon_details_text_discount_man", "30").type("coupon_details_text_discount_jian", "8");
		dates(s, "coupons_detail_start_time", "coupons_detail_end_time");
		s.click("tvRegister");
		WalletJobsTest.see(s, () -> s.activity() instanceof SelectCouponsActivity && rows(s, "selects_listview") == 2);
		s.png("coupon-list");
		String list = s.describe();
		assertTrue(list, list.contains("满20元可用"));
		assertTrue(list, list.contains("Spring sale"));

		List<Coupons.Template> made = templates(Store.accountByMobile(phone).id);
		assertEquals(2, made.size());
		assertEquals(1, made.get(0).type);
		assertEquals("{\"ruleType\":2,\"reducePrice\":\"5\",\"fullPrice\":\"20\"}", made.get(0).rules.get(0).toString());
		assertEquals("Spring sale", made.get(0).description);
		assertEquals(2, made.get(1).type);
		assertEquals("{\"fullPrice\":\"30\",\"reducePrice\":\"8\"}", made.get(1).rules.get(0).toString());
	}

	/** Coupon form checks: no amount, a leading zero, a bad format, no dates, the end before the start or before today. */
	@Test
	public void couponFormShowsWhatItsChecksFind() {
		String phone = "13800002411";
		Screen s = new Screen().loggedIn(phone, "secret1");
		s.click("camera_layout").clickItem("dialog_listView", 2).click("select_add_new").click("builder_coupons_cash");
		s.click("tvRegister");
		assertEquals("请输入价格", s.toast());
		s.type("coupon_details_text_money", "05").click("tvRegister");
		assertEquals("价格不能以0开头", s.toast());
		s.type("coupon_details_text_money", "5.123").click("tvRegister");
		assertEquals("价格格式不正确", s.toast());
		s.type("coupon_details_text_money", "5").click("tvRegister");
		assertEquals("请选择时间", s.toast());
		Calendar today = Calendar.getInstance();
		date(s, "coupons_detail_start_time", today.get(Calendar.YEAR) + 1, 0, 1);
		date(s, "coupons_detail_end_time", today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		s.click("tvRegister");
		assertEquals("开始时间不能晚于结束时间", s.toast());
		date(s, "coupons_detail_start_time", 2020, 0, 1);
		date(s, "coupons_detail_end_time", 2020, 5, 1);
		s.click("tvRegister");
		assertEquals("结束时间不能早于当前时间", s.toast());
		assertTrue(s.activity() instanceof CouponDetailsActivity);
		assertTrue(templates(Store.accountByMobile(phone).id).isEmpty());
	}

	/**
	 * The seller issues 3 coupons from a template and forwards the number; a buyer types it at check-out, the
	 * price drops by the coupon, and the order is paid at the lower price.
	 */
	@Test
	public void issueForwardAndUseACoupon() throws Exception {
		String seller = "13800002501";
		String pid = WalletJobsTest.goods(seller, "30.00");
		int sellerId = Store.accountByMobile(seller).id;
		JSONArray rules = new JSONArray().put(new JSONObject().put("ruleType", 2).put("reducePrice", "5").put("fullPrice", "20"));
		Screen.call(l -> XMenModel.getInstance().getCommentService().buildCoupons("" + sellerId, 1, "2020-1-1", "2099-12-31",
				"", rules, l));

		Screen s = home(seller);
		s.click("camera_layout").clickItem("dialog_listView", 2);
		WalletJobsTest.see(s, () -> rows(s, "selects_listview") == 1);
		s.view("select_conpous_send").performClick();
		s.settle(300);
		assertEquals("2020-1-1", s.text("coupons_dialog_start_time"));
		s.type("coupons_use_person_number_input", "3");
		s.png("issue-coupons");
		s.click("coupons_dialog_send_coupons");
		WalletJobsTest.see(s, () -> s.activity() instanceof ForwardCouponsActivity);
		String number = s.text("forward_coupons_number");
		Coupons.Coupon issued = Coupons.coupon(number);
		assertEquals(3, issued.count);
		assertEquals("2020-1-1 - 2099-12-31", s.text("forward_coupons_time_range"));
		s.png("forward-coupon");
		s.click("forward_coupons_copy");
		assertEquals("复制成功", s.toast());
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(number, clipboard.getText().toString());
		s.click("tvRegister");
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").stream()
				.anyMatch(log -> log.msg.contains("discountNo=" + number)));

		String buyer = "13800002502";
		Screen b = new Screen().loggedIn(buyer, "secret1");
		Store.Account me = Store.accountByMobile(buyer);
		me.amount = new BigDecimal("100.00");
		WalletJobsTest.address(me.id);
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + me.id, "246810", l));
		WalletJobsTest.buyNow(b, pid);
		WalletJobsTest.see(b, () -> "30.00".equals(b.text("adapter_frim_money_total")));
		b.type("adapter_frim_edit_code", clipboard.getText().toString());
		WalletJobsTest.see(b, () -> "25.00".equals(b.text("adapter_frim_money_total")));
		b.png("check-out-with-coupon");
		b.click("frimorder_pay_other");
		WalletJobsTest.see(b, () -> b.dialog() != null);
		b.type("firmorder_password_edit", "246810");
		WalletJobsTest.see(b, () -> b.activity() instanceof PaySuccessActivity);
		assertEquals(new BigDecimal("75.00"), me.amount.setScale(2));
		assertEquals(2, issued.count);
	}

	/** Coupon checks: the issue dialog without a count; at check-out a number that is none, a total below the minimum. */
	@Test
	public void issuingAndUsingCouponsShowWhatTheirChecksFind() throws Exception {
		String seller = "13800002511";
		String pid = WalletJobsTest.goods(seller, "10.00");
		int sellerId = Store.accountByMobile(seller).id;
		JSONArray rules = new JSONArray().put(new JSONObject().put("ruleType", 2).put("reducePrice", "5").put("fullPrice", "20"));
		Screen.call(l -> XMenModel.getInstance().getCommentService().buildCoupons("" + sellerId, 1, "2020-1-1", "2099-12-31",
				"", rules, l));
		Screen s = home(seller);
		s.click("camera_layout").clickItem("dialog_listView", 2);
		WalletJobsTest.see(s, () -> rows(s, "selects_listview") == 1);
		s.view("select_conpous_send").performClick();
		s.settle(300).click("coupons_dialog_send_coupons");
		assertEquals("请输入使用人数", s.toast());
		s.type("coupons_use_person_number_input", "0").click("coupons_dialog_send_coupons");
		assertEquals("请输入使用人数", s.toast());
		s.type("coupons_use_person_number_input", "2").click("coupons_dialog_send_coupons");
		WalletJobsTest.see(s, () -> s.activity() instanceof ForwardCouponsActivity);
		String number = s.text("forward_coupons_number");

		Screen b = new Screen().loggedIn("13800002512", "secret1");
		WalletJobsTest.address(Store.accountByMobile("13800002512").id);
		WalletJobsTest.buyNow(b, pid);
		WalletJobsTest.see(b, () -> "10.00".equals(b.text("adapter_frim_money_total")));
		// the codes go in without the focus that Screen.type gives: a focused field in this list, left as it is,
		// lays the list out on every frame, which Robolectric's vsync runs without end at one instant
		((TextView) b.view("adapter_frim_edit_code")).setText(number.equals("123456789") ? "987654321" : "123456789");
		WalletJobsTest.see(b, () -> "优惠券不存在".equals(b.toast()));
		((TextView) b.view("adapter_frim_edit_code")).setText(number);
		WalletJobsTest.see(b, () -> "消费金额未满足优惠条件".equals(b.toast()));
		assertEquals("10.00", b.text("adapter_frim_money_total"));
		assertEquals(2, Coupons.coupon(number).count);
	}

	/** Full-reduction tiers for the whole shop from Home's "+"; a buyer's check-out of that shop gets the best tier. */
	@Test
	public void wholeShopPromotion() throws Exception {
		String seller = "13800002601";
		String pid = WalletJobsTest.goods(seller, "60.00");
		Screen s = home(seller);
		s.click("camera_layout").clickItem("dialog_listView", 3);
		WalletJobsTest.see(s, () -> s.activity() instanceof CouponDetailsActivity);
		assertEquals("创建满减券", s.text("tvTitle"));
		tier(s, 0, "50", "5");
		tier(s, 1, "100", "15");
		dates(s, "coupons_detail_start_time", "coupons_detail_end_time");
		s.png("promotion-tiers");
		s.click("tvRegister");
		WalletJobsTest.see(s, () -> s.activity() instanceof FullCourtActivity && rows(s, "selects_listview") == 1);
		assertEquals("优惠券创建成功", s.toast());
		s.png("promotions");
		List<Coupons.Template> made = templates(Store.accountByMobile(seller).id);
		assertEquals(1, made.size());
		assertEquals(4, made.get(0).type);
		assertEquals("[{\"fullPrice\":\"50\",\"reducePrice\":\"5\"},{\"fullPrice\":\"100\",\"reducePrice\":\"15\"}]",
				made.get(0).rules.toString());

		String buyer = "13800002602";
		Screen b = new Screen().loggedIn(buyer, "secret1");
		Store.Account me = Store.accountByMobile(buyer);
		me.amount = new BigDecimal("100.00");
		WalletJobsTest.address(me.id);
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + me.id, "246810", l));
		WalletJobsTest.buyNow(b, pid);
		WalletJobsTest.see(b, () -> "55.00".equals(b.text("adapter_frim_money_total")));
		b.png("check-out-with-promotion");
		b.click("frimorder_pay_other");
		WalletJobsTest.see(b, () -> b.dialog() != null);
		b.type("firmorder_password_edit", "246810");
		WalletJobsTest.see(b, () -> b.activity() instanceof PaySuccessActivity);
		assertEquals(new BigDecimal("45.00"), me.amount.setScale(2));
	}

	// ---------------------------------------------------------------- steps

	/** The app's start for an account made before, with its login kept: Home. */
	private static Screen home(String phone) {
		Screen.keepLogin(phone, "secret1");
		Screen s = new Screen().launch();
		WalletJobsTest.see(s, () -> s.activity() instanceof ShowPublishInfoActivity);
		return s.settle(500);
	}

	/** Picks today as the start and the same day a year on as the end. */
	private static void dates(Screen s, String start, String end) {
		Calendar today = Calendar.getInstance();
		date(s, start, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		date(s, end, today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	/** Taps the date field, sets the picker and confirms it. */
	private static void date(Screen s, String field, int year, int month, int day) {
		s.click(field);
		DatePickerDialog picker = (DatePickerDialog) s.dialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		s.settle(100);
	}

	/** Types a full-reduction tier into the row at the position. */
	private static void tier(Screen s, int row, String full, String reduce) {
		View tier = ((ViewGroup) s.view("coupon_details_linear_discount_all")).getChildAt(row);
		((TextView) tier.findViewById(s.id("coupon_details_text_discount_man_all"))).setText(full);
		((TextView) tier.findViewById(s.id("coupon_details_text_discount_jian_all"))).setText(reduce);
	}

	private static int rows(Screen s, String list) {
		return ((ListView) s.view(list)).getAdapter().getCount();
	}

	/** The seller's coupon templates on the server, oldest first. */
	private static List<Coupons.Template> templates(int sellerId) {
		List<Coupons.Template> list = new ArrayList<>();
		for (int id = 1; id < 1000; id++) {
			Coupons.Template t = Coupons.template(id);
			if (t != null && t.sellerId == sellerId) {
				list.add(t);
			}
		}
		return list;
	}
}
