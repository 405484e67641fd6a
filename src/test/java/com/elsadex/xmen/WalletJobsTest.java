package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageInfoToJsonObjectUtil;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.AddBankCardActivity;
import com.elsadex.xmen.view.activity.DetailActivity;
import com.elsadex.xmen.view.activity.FirmOrderActivity;
import com.elsadex.xmen.view.activity.IdentifyCodeActivity;
import com.elsadex.xmen.view.activity.ManagerBankCardActivity;
import com.elsadex.xmen.view.activity.ModifyAddressActivity;
import com.elsadex.xmen.view.activity.MoneyPagketActivity;
import com.elsadex.xmen.view.activity.PayPasswordActivity;
import com.elsadex.xmen.view.activity.PayPasswordUpdate;
import com.elsadex.xmen.view.activity.PaySuccessActivity;
import com.elsadex.xmen.view.activity.ReceiveAddressActivity;
import com.elsadex.xmen.view.activity.WithdrawalsActivity;
import com.elsadex.xmen.view.activity.WriteCardMessageActivity;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Addresses;
import backend.Pay;
import backend.Store;
import cn.smssdk.SMSSDK;
import kankan.wheel.widget.WheelView;

/**
 * The address and money jobs, each driven as a person does from the app's start, against
 * the replacement server; then the checks that those screens make.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest {

	/** Add two addresses with the district wheels, make the second the default, edit one, slide one away. */
	@Test
	public void manageReceivingAddresses() {
		String pid = goods("13800002002", "12.50");
		Screen s = new Screen().loggedIn("13800002001", "secret1").click("adapter_main_set").click("settingGetPlace");
		assertTrue(s.activity() instanceof ReceiveAddressActivity);
		s.click("newPlace");
		assertTrue(s.activity() instanceof ModifyAddressActivity);
		fillAddress(s, "Li Lei", "1 Lake Road", 3, 0, 1);
		s.png("new-address");
		s.click("addNewAddressRl");
		assertTrue(s.until(() -> s.activity() instanceof ReceiveAddressActivity && rows(s) == 1, 10000));
		assertEquals("浙江省杭州市西湖区 西溪街道 1 Lake Road", s.text("receviePlace"));
		assertEquals(View.VISIBLE, s.view("asDaulftTv").getVisibility());

		s.click("newPlace");
		fillAddress(s, "Han Mei", "8 Sea Street", 4, 1, 0);
		s.click("asDefaultAddressRl").click("addNewAddressRl");
		assertTrue(s.until(() -> s.activity() instanceof ReceiveAddressActivity && rows(s) == 2, 10000));
		s.png("addresses");
		int me = Store.accountByMobile("13800002001").id;
		Addresses.Address chosen = Addresses.defaultAddress(me);
		assertEquals("Han Mei", chosen.addressee);
		assertEquals("广东省深圳市福田区园岭街道8 Sea Street", chosen.text());

		s.clickItem("placeList", 1);
		assertTrue(s.activity() instanceof ModifyAddressActivity);
		assertEquals("Li Lei", s.text("addUsernameEt"));
		assertEquals("西溪街道", s.text("street"));
		s.type("addUsernameEt", "Li Na").click("addNewAddressRl");
		assertTrue(s.until(() -> s.activity() instanceof ReceiveAddressActivity && "Li Na".equals(rowText(s, 1)), 10000));
		assertEquals("Li Na", backendList(me).get(0).addressee);
		assertEquals("Han Mei", Addresses.defaultAddress(me).addressee);

		slideOpen(s, "placeList", 1);
		row(s, "placeList", 1).findViewById(s.id("holder")).performClick();
		assertTrue(s.until(() -> rows(s) == 1, 10000));
		assertEquals(1, backendList(me).size());
		assertEquals("Han Mei", backendList(me).get(0).addressee);

		buyNow(s, pid);
		assertEquals("Han Mei", s.text("adapter_frimor_name"));
		assertTrue(s.text("adapter_frimor_addressee").contains("园岭街道"));
		s.png("check-out-address");
	}

	/** Address form checks: the street before the district, then each empty or wrong field of the form in turn. */
	@Test
	public void addressFormShowsWhatItsChecksFind() {
		Screen s = new Screen().loggedIn("13800002011", "secret1").click("adapter_main_set").click("settingGetPlace")
				.click("newPlace");
		s.click("street");
		assertEquals("请选择省市", s.toast());
		s.click("addNewAddressRl");
		assertEquals("地址不能为空", s.toast());
		s.type("addNewAddressEt", "2 Hill Road").click("addNewAddressRl");
		assertEquals("姓名不能为空", s.toast());
		s.type("addUsernameEt", "Wei").click("addNewAddressRl");
		assertEquals("手机号不能为空", s.toast());
		s.type("addPhoneEt", "12-34").click("addNewAddressRl");
		assertEquals("请输入正确的手机号", s.toast());
		s.type("addPhoneEt", "13800002011").click("addNewAddressRl");
		assertEquals("请输入正确的邮编", s.toast());
		s.type("post_code", "100000").click("addNewAddressRl");
		assertEquals("请选择省市", s.toast());
		assertTrue(s.activity() instanceof ModifyAddressActivity);
		assertNull(Addresses.defaultAddress(Store.accountByMobile("13800002011").id));
	}

	/** The balance from sales in the wallet; a withdrawal to the second card with the pay password lowers it. */
	@Test
	public void withdrawToAChosenCard() {
		String phone = "13800002101";
		Screen s = new Screen().loggedIn(phone, "secret1");
		Store.Account me = Store.accountByMobile(phone);
		me.amount = new BigDecimal("80.00");
		card(phone, "6222020200112230001");
		card(phone, "6222020200112230002");
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + me.id, "246810", l));

		s.click("adapter_main_mine").click("mine_money_relative");
		assertTrue(s.activity() instanceof MoneyPagketActivity);
		see(s, () -> "80.00".equals(s.text("money_end")));
		s.png("wallet");
		s.click("money_get");
		assertTrue(s.activity() instanceof WithdrawalsActivity);
		see(s, () -> "6222020200112230001".equals(s.text("money_car")));
		s.click("select_cart");
		assertTrue(s.activity() instanceof ManagerBankCardActivity);
		see(s, () -> ((ListView) s.view("manager_bank_listview")).getAdapter().getCount() == 2);
		s.png("cards");
		s.clickItem("manager_bank_listview", 1);
		assertTrue(s.activity() instanceof WithdrawalsActivity);
		assertEquals("6222020200112230002", s.text("money_car"));
		s.type("edit_money", "30").click("text_next");
		assertEquals("30", s.text("money_end"));
		s.png("withdraw-password");
		s.type("input_password", "246810");
		see(s, () -> s.activity() instanceof MoneyPagketActivity && "50.00".equals(s.text("money_end")));
		assertEquals("提现申请已提交", s.toast());

		List<Pay.Withdrawal> done = Pay.withdrawals(me.id);
		assertEquals(1, done.size());
		assertEquals("30.00", done.get(0).amount.setScale(2).toPlainString());
		assertEquals(cards(phone).get(1).getId(), done.get(0).cardId);
		assertEquals(new BigDecimal("50.00"), me.amount.setScale(2));
	}

	/** Withdrawal checks: no card, no amount or no number, more than the balance, a wrong pay password. */
	@Test
	public void withdrawalShowsWhatItsChecksFind() {
		String phone = "13800002111";
		Screen s = new Screen().loggedIn(phone, "secret1");
		Store.Account me = Store.accountByMobile(phone);
		me.amount = new BigDecimal("20.00");
		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + me.id, "246810", l));
		s.click("adapter_main_mine").click("mine_money_relative").click("money_get");
		see(s, () -> "未设置".equals(s.text("money_car")));
		s.type("edit_money", "5").click("text_next");
		assertEquals("请选择银行卡", s.toast());

		card(phone, "6222020200112230011");
		s.back().click("money_get");
		see(s, () -> "6222020200112230011".equals(s.text("money_car"))
				&& ((TextView) s.view("edit_money")).getHint() != null);
		s.click("text_next");
		assertEquals("请输入提现金额", s.toast());
		s.type("edit_money", ".").click("text_next");
		assertEquals("请输入提现金额", s.toast());
		s.type("edit_money", "20.01").click("text_next");
		assertEquals("余额不足", s.toast());
		s.type("edit_money", "20").click("text_next").type("input_password", "135790");
		see(s, () -> "密码错误".equals(s.toast()));
		assertTrue(s.activity() instanceof WithdrawalsActivity);
		assertEquals(new BigDecimal("20.00"), me.amount.setScale(2));
		assertTrue(Pay.withdrawals(me.id).isEmpty());
	}

	/** A card added through its number, the holder's details and the SMS code; then slid away in the card list. */
	@Test
	public void addAndRemoveABankCard() {
		// the SMS handlers of code screens that earlier tests in this JVM left open would answer this test's code too
		SMSSDK.unregisterAllEventHandler();
		String phone = "13800002201";
		Screen s = new Screen().loggedIn(phone, "secret1");
		s.click("adapter_main_mine").click("mine_money_relative").click("money_get");
		see(s, () -> "未设置".equals(s.text("money_car")));
		s.click("select_cart");
		assertTrue(s.activity() instanceof AddBankCardActivity);
		s.type("edit_car_number", "6222020200112232201").click("text_next");
		assertTrue(s.activity() instanceof WriteCardMessageActivity);
		s.type("text_car_name", "Zhang San").click("user_type");
		s.clickItem("dialog_listView", 2);
		assertEquals("护照", s.text("text_car_paper_numbers"));
		s.type("text_car_paper_number", "E12345678").type("text_car_phone_number", "13900002201");
		s.png("card-holder");
		s.click("button_next");
		assertTrue(s.activity() instanceof IdentifyCodeActivity);
		assertEquals("验证码将发送至手机13900002201，请注意查收", s.text("verifica_mobile"));
		s.type("edit_verification", smsCode("13900002201")).click("button_done");
		see(s, () -> s.activity() instanceof WithdrawalsActivity && "6222020200112232201".equals(s.text("money_car")));
		s.png("card-added");

		List<BandCardInfoBean> cards = cards(phone);
		assertEquals(1, cards.size());
		Pay.Card card = cardOnServer(cards.get(0).getId());
		assertEquals(Arrays.asList("Zhang San", "03", "E12345678", "13900002201"),
				Arrays.asList(card.username, card.certType, card.certNumber, card.phone));

		s.click("select_cart");
		see(s, () -> ((ListView) s.view("manager_bank_listview")).getAdapter().getCount() == 1);
		slideOpen(s, "manager_bank_listview", 0);
		row(s, "manager_bank_listview", 0).findViewById(s.id("holder")).performClick();
		see(s, () -> ((ListView) s.view("manager_bank_listview")).getAdapter().getCount() == 0);
		assertEquals(1, card.isDelete);
		s.click("login_back");
		assertEquals("未设置", s.text("money_car"));
		assertTrue(cards(phone).isEmpty());
	}

	/** Card form checks: each empty field, a phone that is none, an empty and a wrong SMS code. */
	@Test
	public void addingACardShowsWhatItsChecksFind() {
		// the SMS handlers of code screens that earlier tests in this JVM left open would answer this test's code too
		SMSSDK.unregisterAllEventHandler();
		Screen s = new Screen().loggedIn("13800002211", "secret1");
		s.click("adapter_main_mine").click("mine_money_relative").click("money_get").click("select_cart");
		s.click("text_next");
		assertEquals("请输入银行卡号", s.toast());
		s.type("edit_car_number", "6222020200112232211").click("text_next");
		s.click("button_next");
		assertEquals("请输入持卡人姓名", s.toast());
		s.type("text_car_name", "Li Si").click("button_next");
		assertEquals("请输入证件号码", s.toast());
		s.type("text_car_paper_number", "110101199001011234").type("text_car_phone_number", "139-0000").click("button_next");
		assertEquals("请输入正确的手机号", s.toast());
		s.type("text_car_phone_number", "13900002211").click("button_next");
		s.click("button_done");
		assertEquals("请输入验证码", s.toast());
		s.type("edit_verification", "0000".equals(smsCode("13900002211")) ? "1111" : "0000").click("button_done");
		see(s, () -> "验证码错误".equals(s.toast()));
		assertTrue(s.activity() instanceof IdentifyCodeActivity);
		assertTrue(cards("13800002211").isEmpty());
		s.click("login_back");
		assertTrue(s.activity() instanceof WriteCardMessageActivity);
	}

	/**
	 * A first pay password through "forgot" and the SMS code, then changed with the old one; at check-out
	 * the old one no longer pays and the new one does.
	 */
	@Test
	public void setChangeAndPayWithThePayPassword() {
		// the SMS handlers of code screens that earlier tests in this JVM left open would answer this test's code too
		SMSSDK.unregisterAllEventHandler();
		String phone = "13800002301";
		String pid = goods("13800002302", "12.50");
		Screen s = new Screen().loggedIn(phone, "secret1");
		Store.Account me = Store.accountByMobile(phone);
		me.amount = new BigDecimal("100.00");
		address(me.id);
		s.click("adapter_main_mine").click("mine_money_relative").click("tvRegister");
		assertTrue(s.activity() instanceof PayPasswordUpdate);
		s.click("forget_password");
		assertTrue(s.activity() instanceof PayPasswordActivity);
		assertEquals("请设置支付密码", s.text("set_password_pay"));
		s.type("input_password", "135790").click("tvRegister");
		assertEquals("请再次输入支付密码", s.text("set_password_pay"));
		s.type("input_password", "135790").click("pay_now");
		assertTrue(s.activity() instanceof IdentifyCodeActivity);
		assertEquals(phone, s.text("verifica_mobile"));
		s.click("get_codes").type("edit_verification", smsCode(phone)).click("button_done");
		see(s, () -> s.activity() instanceof PayPasswordUpdate);
		assertEquals("密码修改成功", s.toast());
		assertEquals(MD5Util.encode("135790"), me.payPassword);

		s.type("pay_old_pass", "135790").type("pay_new_pass", "246810").type("pay_new_pass_again", "246810");
		s.png("change-pay-password");
		s.click("button_done");
		see(s, () -> s.activity() instanceof MoneyPagketActivity);
		assertEquals("密码修改成功", s.toast());
		assertEquals(MD5Util.encode("246810"), me.payPassword);

		buyNow(s, pid);
		s.click("frimorder_pay_other");
		see(s, () -> s.dialog() != null);
		s.type("firmorder_password_edit", "135790");
		see(s, () -> "支付密码错误".equals(s.toast()));
		assertEquals(new BigDecimal("100.00"), me.amount.setScale(2));
		s.type("firmorder_password_edit", "246810");
		see(s, () -> s.activity() instanceof PaySuccessActivity);
		assertEquals(new BigDecimal("87.50"), me.amount.setScale(2));
	}

	/** Pay password checks: an empty, a short and an unequal new password; short, unequal and wrong ones when changing. */
	@Test
	public void payPasswordScreensShowWhatTheirChecksFind() {
		String phone = "13800002311";
		Screen s = new Screen().loggedIn(phone, "secret1");
		Store.Account me = Store.accountByMobile(phone);
		s.click("adapter_main_mine").click("mine_money_relative").click("tvRegister").click("forget_password");
		s.click("tvRegister");
		assertEquals("请输入支付密码", s.toast());
		s.type("input_password", "1357").click("tvRegister");
		assertEquals("支付密码须为6位", s.toast());
		s.type("input_password", "135790").click("tvRegister").type("input_password", "135791").click("pay_now");
		assertEquals("两次输入的密码不一致", s.toast());
		assertTrue(s.activity() instanceof PayPasswordActivity);
		s.back().back();

		Screen.call(l -> XMenModel.getInstance().getCommentService().setPayPassword("" + me.id, "135790", l));
		assertTrue(s.activity() instanceof PayPasswordUpdate);
		s.click("button_done");
		assertEquals("请输入原密码", s.toast());
		s.type("pay_old_pass", "1357").click("button_done");
		assertEquals("请输入6位数字密码", s.toast());
		s.type("pay_old_pass", "135790").type("pay_new_pass", "246810").type("pay_new_pass_again", "246811")
				.click("button_done");
		assertEquals("两次输入的密码不一致", s.toast());
		s.type("pay_old_pass", "111111").type("pay_new_pass_again", "246810").click("button_done");
		see(s, () -> "支付密码修改失败".equals(s.toast()));
		assertTrue(s.activity() instanceof PayPasswordUpdate);
		assertEquals(MD5Util.encode("135790"), me.payPassword);
	}

	// ---------------------------------------------------------------- steps

	/**
	 * Goods of a new seller, published through the app's services as ProductEditActivity does: one picture, one
	 * spec at the price with 9 in stock, free shipping. Gives the poster id; the seller stays the logged-in user of
	 * the services until a screen logs in another.
	 */
	static String goods(String seller, String price) {
		Screen.signUp(seller, "secret1");
		try {
			JSONObject answer = (JSONObject) Screen.call(l -> XMenModel.getInstance().getLoginService().login("", seller,
					MD5Util.encode("secret1"), l));
			JSONObject account = answer.getJSONObject("accountInfoDTO");
			LoginInfoManage.getInstance().setUserInfo(JSONToMap.getJsonToMap().getMap(account));
			String me = account.getString("id");
			String token = (String) Screen.call(l -> XMenModel.getInstance().getPublishService().uploadImageToken(l));
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "goods-" + seller + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.rgb(200, 120, 40));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			ImageInfoBean image = (ImageInfoBean) Screen.call(l -> XMenModel.getInstance().getPublishService()
					.uploadImage(file.getPath(), token, "goods" + seller, 0, l));
			JSONObject ship = new JSONObject().put("id", 0).put("customerId", me).put("posterId", -1)
					.put("isDefaultFreight", 1).put("isSeparatedFreight", 0).put("shipType", 2).put("deliveryType", 1);
			JSONObject data = new JSONObject().put("pid", "-1").put("customerId", me).put("content", "Goods at " + price)
					.put("type", "0").put("specs", new JSONArray().put(new JSONObject().put("type", 0).put("price", price)
							.put("stock", 9).put("id", 0)))
					.put("shippingDTOs", new JSONArray().put(ship));
			JSONObject withImage = ImageInfoToJsonObjectUtil.imageInfoToJson(new ImageInfoBean[] { image },
					Collections.singletonList(new PostInfo()), data, 0, me, "-1");
			return (String) Screen.call(l -> XMenModel.getInstance().getPublishService().publishPoster(withImage, l));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** From the goods page (opened as a feed row opens it, with the goods), the spec sheet's "buy now": the check-out. */
	static void buyNow(Screen s, String pid) {
		PostInfo goods = (PostInfo) Screen.call(l -> XMenModel.getInstance().getPersonService().posterMessage(pid, l));
		s.start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("list", goods));
		see(s, () -> s.activity() instanceof DetailActivity && s.view("detail_buy").isShown());
		// until the page has the goods' specs a tap gives a toast, not the sheet: the person taps again
		see(s, () -> s.popup() != null || s.click("detail_buy").popup() != null);
		s.click("buy_now");
		see(s, () -> s.activity() instanceof FirmOrderActivity && s.describe().contains("adapter_frimor_name"));
	}

	/** Fills the address form: the names, the district wheels (province, city, county by position), the first street. */
	private static void fillAddress(Screen s, String name, String address, int province, int city, int county) {
		s.type("addUsernameEt", name).type("addPhoneEt", "13800002099").type("addNewAddressEt", address)
				.type("post_code", "310000");
		s.click("province");
		((WheelView) s.view("id_province")).setCurrentItem(province);
		((WheelView) s.view("id_city")).setCurrentItem(city);
		((WheelView) s.view("id_area")).setCurrentItem(county);
		s.popup().dismiss();
		s.click("street");
		assertTrue(s.until(() -> s.popup() != null, 10000));
		((WheelView) s.view("id_street")).setCurrentItem(1);
		s.popup().dismiss();
		s.settle(100);
	}

	/** Waits up to 10 s for what the person should see; fails with the screen as it is. */
	static void see(Screen s, java.util.concurrent.Callable<Boolean> cond) {
		if (!s.until(cond, 10000)) {
			throw new AssertionError("not seen on\n" + s.describe());
		}
	}

	/** Adds the default address of the logged-in user through the app's service, as ModifyAddressActivity does. */
	static void address(int userId) {
		Screen.call(l -> XMenModel.getInstance().setInformationService().addAddress("" + userId, "1 Road", "1", "Li Lei",
				"13800000000", 33, 3301, 330106, 330106001, "310000", l));
	}

	/** Adds a bank card for the account of the phone through the app's service, as IdentifyCodeActivity does. */
	private static void card(String phone, String number) {
		Store.Account a = Store.accountByMobile(phone);
		try {
			JSONObject card = new JSONObject().put("customerId", "" + a.id).put("username", "Wang").put("cardNumber", number)
					.put("cardType", "01").put("certNumber", "110101199001011234").put("certType", "01").put("phone", phone);
			Screen.call(l -> XMenModel.getInstance().getCommentService().addBankCard(card, l));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The cards of the account of the phone, as the withdrawal screen gets them. */
	@SuppressWarnings("unchecked")
	private static List<BandCardInfoBean> cards(String phone) {
		String id = "" + Store.accountByMobile(phone).id;
		return (List<BandCardInfoBean>) Screen.call(l -> XMenModel.getInstance().getCommentService().obtainBankMessage(id, l));
	}

	private static Pay.Card cardOnServer(int id) {
		Map<Integer, Pay.Card> all = ReflectionHelpers.getStaticField(Pay.class, "cards");
		return all.get(id);
	}

	/** The code that the SMS stand-in made for the phone, as the person reads it off the SMS. */
	static String smsCode(String phone) {
		Map<String, String> codes = ReflectionHelpers.getStaticField(SMSSDK.class, "codes");
		synchronized (codes) {
			String code = codes.get("86 " + phone);
			if (code == null) {
				throw new AssertionError("no SMS code for " + phone);
			}
			return code;
		}
	}

	private static int rows(Screen s) {
		return ((ListView) s.view("placeList")).getAdapter().getCount();
	}

	private static View row(Screen s, String listName, int position) {
		ListView list = s.view(listName);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(Screen s, int position) {
		View row = row(s, "placeList", position);
		return row == null ? null : ((android.widget.TextView) row.findViewById(s.id("recevieUsername"))).getText().toString();
	}

	/** A finger slides the row from right to left over the list, as far as its delete button. */
	private static void slideOpen(Screen s, String listName, int position) {
		ListView list = s.view(listName);
		View row = row(s, listName, position);
		float y = row.getTop() + row.getHeight() / 2f;
		float from = list.getWidth() - 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from - i * 30, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, from - 300, y, 0));
		s.settle(500);
	}

	private static List<Addresses.Address> backendList(int userId) {
		List<Addresses.Address> list = new java.util.ArrayList<>();
		for (int id = 1; id < 1000; id++) {
			Addresses.Address a = Addresses.address(id);
			if (a != null && a.userId == userId) {
				list.add(a);
			}
		}
		return list;
	}
}
