package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elsadex.xmen.common.entity.BalanceInfoBean;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.ICommentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigDecimal;
import java.util.List;

import backend.Orders;
import backend.Posters;
import backend.Store;

/**
 * The replacement server's cart, orders, pay, coupons and bank cards, through the app's services as the
 * screens call them: a seller publishes goods, a buyer orders and pays them, the seller ships, the
 * buyer confirms receipt (the money reaches the seller), a coupon lowers a price, and a withdrawal
 * lowers a balance.
 */
@RunWith(XmenTestRunner.class)
public class OrderServerTest {

	private static final String PASSWORD = "secret1";
	private static final String PAY = "246810";

	private final ICommentService orders = XMenModel.getInstance().getCommentService();

	@Test
	public void cartOrderIsPaidByBalanceWithThePayPassword() throws Exception {
		JSONObject seller = login("13913000001");
		int a = goods(seller, "10.00", 5, 1);
		int b = goods(seller, "25.50", 3, 2);
		JSONObject buyer = login("13913000002");
		int address = address(buyer);
		assertEquals("2", call(l -> orders.addShoppingCart(id(buyer), id(seller), "" + posterOf(a), a, 2, l)));
		assertEquals("3", call(l -> orders.addShoppingCart(id(buyer), id(seller), "" + posterOf(b), b, 1, l)));
		List<PostInfo> cart = call(l -> orders.queryCartGoods(id(buyer), l));
		assertEquals(3, cart.size()); // the seller's row, then the two goods
		String cartIds = cart.get(1).getCarsId() + ";" + cart.get(2).getCarsId() + ";";
		JSONObject made = call(l -> orders.getOrderNumber(cartIds, "" + address, "{}", id(buyer), "{}", "{}", l));
		String orderNo = made.getString("orderNos");
		Orders.Order order = Orders.order(orderNo);
		// 2 × 10.00 + 25.50, and freight 6 for the first unit of a plus 2 for the second; b ships free
		assertEquals(new BigDecimal("53.50"), order.bidPrice.setScale(2));
		assertEquals(0, made.getInt("hasPayPassword"));

		Store.account(id(buyer)).amount = new BigDecimal("100");
		call(l -> orders.setPayPassword(id(buyer), PAY, l));
		JSONObject refused = call(l -> orders.remainPay(id(buyer), orderNo, "000000", l));
		assertEquals(2, refused.getInt("result"));
		assertEquals(Orders.UNPAID, order.status);
		JSONObject paid = call(l -> orders.remainPay(id(buyer), orderNo, PAY, l));
		assertEquals(1, paid.getInt("result"));
		assertEquals(Orders.PAID, order.status);
		assertEquals("46.50", ((BalanceInfoBean) call(l -> orders.getMoney(id(buyer), l))).getAmount());
		assertEquals(3, Posters.spec(a).stock);
		assertEquals(2, Posters.spec(b).stock);
		assertTrue(Store.messages(Integer.parseInt(id(seller))).size() >= 2); // new order, paid
	}

	@Test
	public void shippedOrderIsTracedAndReceivedWithThePayPassword() throws Exception {
		JSONObject seller = login("13913000011");
		int a = goods(seller, "30.00", 2, 2);
		JSONObject buyer = login("13913000012");
		int address = address(buyer);
		JSONObject made = call(l -> orders.getOrderNumbers(id(buyer), "" + posterOf(a), "" + address, "", null, 1, a, null, l));
		String orderNo = made.getString("orderNo");
		Store.account(id(buyer)).amount = new BigDecimal("30");
		call(l -> orders.setPayPassword(id(buyer), PAY, l));
		call(l -> orders.remainPay(id(buyer), orderNo, PAY, l));

		login(seller);
		List<PostInfo> carriers = call(l -> orders.logisticsCompany(l));
		String carrier = "" + carriers.get(0).getCustomerId();
		assertEquals(1, (int) call(l -> orders.submitLogisticsInfo(id(seller), orderNo, carrier, "SF1300001", l)));

		login(buyer);
		List<PostInfo> trace = call(l -> orders.viewLogistics(carrier, "" + Orders.order(orderNo).id, l));
		assertEquals(2, trace.size()); // the status, then the one event: picked up
		assertEquals("支付密码错误", error(l -> orders.comfrimGetGoods(orderNo, "000000", l)));
		assertEquals(1, (int) call(l -> orders.comfrimGetGoods(orderNo, PAY, l)));
		List<PostInfo> received = call(l -> orders.findOrder(id(buyer), 0, 5, 0, l));
		assertEquals(4, received.get(0).getGoodsStatus()); // received, waiting for the evaluation
		assertEquals(new BigDecimal("30.00"), Store.account(id(seller)).amount.setScale(2));
		assertEquals(3, ((List<?>) call(l -> orders.viewLogistics(carrier, "" + Orders.order(orderNo).id, l))).size());
	}

	@Test
	public void couponLowersTheOrderPrice() throws Exception {
		JSONObject seller = login("13913000021");
		int a = goods(seller, "10.00", 9, 2);
		JSONArray rules = new JSONArray().put(new JSONObject().put("ruleType", 2).put("reducePrice", "5")
				.put("fullPrice", "20"));
		call(l -> orders.buildCoupons(id(seller), 1, "2020-1-1", "2099-12-31", "", rules, l));
		List<CouponsInfo> templates = call(l -> orders.couponsList(id(seller), 1, l));
		String templateId = templates.get(0).getId();
		CouponsInfo issued = call(l -> orders.sendCoupons(id(seller), templateId, "2020-1-1", "2099-12-31", "5", l));
		String couponNo = issued.getConponsNumber();

		JSONObject buyer = login("13913000022");
		int address = address(buyer);
		JSONArray coupons = new JSONArray().put(new JSONObject().put("sellerId", id(seller)).put("couponNo", couponNo));
		List<CouponsInfo> three = call(l -> orders.checkCouponsCode(goodsOf(a, 3), coupons, address, l));
		assertEquals(1, three.get(0).getCouponsStatus());
		assertEquals("30.00", three.get(0).getConponsOldPrice());
		assertEquals("25.00", three.get(0).getConponsNewPrice());
		List<CouponsInfo> one = call(l -> orders.checkCouponsCode(goodsOf(a, 1), coupons, address, l));
		assertEquals(4, one.get(0).getCouponsStatus()); // 10.00 is below the coupon's 20
		JSONObject made = call(l -> orders.getOrderNumbers(id(buyer), "" + posterOf(a), "" + address, "", couponNo, 3, a,
				null, l));
		assertEquals(new BigDecimal("25.00"), Orders.order(made.getString("orderNo")).bidPrice.setScale(2));
	}

	@Test
	public void withdrawalToABankCardLowersTheBalance() throws Exception {
		JSONObject user = login("13913000031");
		Store.account(id(user)).amount = new BigDecimal("80");
		call(l -> orders.setPayPassword(id(user), PAY, l));
		JSONObject card = new JSONObject().put("customerId", id(user)).put("username", "Wang").put("cardNumber",
				"6222020200112233445").put("cardType", "1").put("certNumber", "110101199001011234").put("certType", "1")
				.put("phone", "13913000031");
		call(l -> orders.addBankCard(card, l));
		List<BandCardInfoBean> cards = call(l -> orders.obtainBankMessage(id(user), l));
		int cardId = cards.get(0).getId();
		assertEquals("密码错误", error(l -> orders.withdraws(id(user), "30", cardId, "000000", l)));
		assertEquals("余额不足", error(l -> orders.withdraws(id(user), "90", cardId, PAY, l)));
		call(l -> orders.withdraws(id(user), "30", cardId, PAY, l));
		assertEquals("50.00", ((BalanceInfoBean) call(l -> orders.getMoney(id(user), l))).getAmount());
	}

	// ---------------------------------------------------------------- helpers

	private interface Call {
		void run(CallbackListener listener) throws Exception;
	}

	/** Runs a service call as a screen does and gives what it called back; an error fails the test. */
	@SuppressWarnings("unchecked")
	private static <T> T call(Call call) throws Exception {
		Object[] answer = answer(call);
		if (answer[1] != null) {
			throw new AssertionError("the service reported: " + answer[1]);
		}
		return (T) answer[0];
	}

	/** Runs a service call that must fail and gives the error it reported. */
	private static String error(Call call) throws Exception {
		Object[] answer = answer(call);
		assertTrue("no error; the service called back " + answer[0], answer[1] != null);
		return (String) answer[1];
	}

	private static Object[] answer(Call call) throws Exception {
		final Object[] answer = new Object[3];
		call.run(new CallbackListener() {
			@Override
			public void onCallback(Object result) {
				answer[0] = result;
				answer[2] = true;
			}

			@Override
			public void onError(String error) {
				answer[1] = error;
				answer[2] = true;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (answer[2] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no answer from the service", answer[2] != null);
		return answer;
	}

	/** A new account for the phone, logged in as LoginActivity does; its login answer. */
	private static JSONObject login(String phone) throws Exception {
		Screen.signUp(phone, PASSWORD);
		JSONObject answer = call(l -> XMenModel.getInstance().getLoginService().login("", phone, MD5Util.encode(PASSWORD), l));
		JSONObject acc = answer.getJSONObject("accountInfoDTO");
		login(acc);
		return acc;
	}

	/** Makes the account the logged-in one again. */
	private static void login(JSONObject acc) {
		LoginInfoManage.getInstance().setUserInfo(JSONToMap.getJsonToMap().getMap(acc));
	}

	private static String id(JSONObject acc) {
		return acc.optString("id");
	}

	/**
	 * Publishes goods of one spec as ProductEditActivity does (the account must be logged in) and gives
	 * the spec's detailId. shipType 1 charges 6 for the first unit and 2 for each more; 2 ships free.
	 */
	private static int goods(JSONObject owner, String price, int stock, int shipType) throws Exception {
		login(owner);
		JSONObject ship = new JSONObject().put("id", 0).put("customerId", id(owner)).put("posterId", -1)
				.put("isDefaultFreight", 1).put("isSeparatedFreight", 0).put("shipType", shipType).put("deliveryType", 1);
		if (shipType == 1) {
			ship.put("unitFreight", "6").put("increasedUnit", "1").put("increasedFreight", "2").put("freeShipUnitFlag", 0)
					.put("freeShipUnit", 0);
		}
		JSONObject data = new JSONObject().put("pid", "-1").put("customerId", id(owner)).put("content", "goods at " + price)
				.put("type", "0").put("specs", new JSONArray().put(new JSONObject().put("type", 0).put("price", price)
						.put("stock", stock).put("id", 0)))
				.put("shippingDTOs", new JSONArray().put(ship)).put("bigDataDTOs", new JSONArray());
		String pid = call(l -> XMenModel.getInstance().getPublishService().publishPoster(data, l));
		return Posters.poster(Integer.parseInt(pid)).specs.get(0).id;
	}

	private static int posterOf(int detailId) {
		return Posters.spec(detailId).posterId;
	}

	private static JSONArray goodsOf(int detailId, int count) throws Exception {
		return new JSONArray().put(new JSONObject().put("detailId", detailId).put("count", count));
	}

	/** Adds the logged-in buyer's default address as ModifyAddressActivity does and gives its id. */
	private static int address(JSONObject buyer) throws Exception {
		login(buyer);
		call(l -> XMenModel.getInstance().setInformationService().addAddress(id(buyer), "1 Road", "1", "Li Lei",
				"13800000000", 33, 3301, 330106, 330106001, "310000", l));
		List<ManagerAddressItem> list = call(l -> XMenModel.getInstance().setInformationService().getModifyPlace(id(buyer), l));
		return list.get(0).getAddressId();
	}
}
