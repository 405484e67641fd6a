package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stands in for the app's backend): cart and orders. The cart holds specs of
 * goods (by detailId); orders are made from it or bought at once, one order per seller, priced from
 * the specs, the goods' shipping rules for the address, and a coupon or the seller's whole-shop
 * promotion (Coupons). An order goes unpaid → paid (Pay; the stock goes down) → shipped (a carrier
 * and number, whose trace events are stored here) → received (with the pay password; the money goes
 * to the seller) → evaluated; or closed (unpaid) / returned (paid, the money goes back). Each step
 * that concerns the other party stores a message for them. Delivery time slots of take-out goods too.
 */
public class Orders {

	/** Order statuses as getOrderInfo.json reports them. */
	public static final int UNPAID = 1, PAID = 2, SHIPPED = 3, CLOSED = 4, RECEIVED = 5, EVALUATED = 6, RETURNED = 7;
	/** Carriers the seller picks from (getDeliveryColtds.json): code → name, the codes as the order rows name them. */
	static final String[][] CARRIERS = { { "1", "顺丰快递" }, { "2", "申通快递" }, { "3", "圆通快递" }, { "4", "韵达快递" },
			{ "5", "天天快递" }, { "6", "EMS快递" }, { "7", "中通快递" }, { "8", "汇通快递" }, { "0", "其他" } };
	/** Trace statuses as the app reads them: in transit, signed for. */
	static final int IN_TRANSIT = 1, SIGNED = 2;

	/** One cart row. */
	public static class CartRow {
		public int id;
		public int buyerId;
		public int sellerId;
		public int posterId;
		public int detailId;
		public int count;
	}

	/** One line of an order. */
	public static class Item {
		public int id;
		public int posterId;
		public int detailId;
		public int count;
		public BigDecimal price;
		/** The buyer's evaluation, or null. */
		public String evaluation;
	}

	/** One order. Fields are public so that other domains and tests can read them. */
	public static class Order {
		public int id;
		public String orderNo;
		public int buyerId;
		public int sellerId;
		public int status = UNPAID;
		public final List<Item> items = new ArrayList<Item>();
		public int addressId;
		public String receiver;
		public String receiverTelephone;
		public String receiverAddress;
		public String note;
		/** The delivery time the buyer picked, or null. */
		public String time;
		public BigDecimal goods = BigDecimal.ZERO;
		public BigDecimal freight = BigDecimal.ZERO;
		/** Goods and freight. */
		public BigDecimal price = BigDecimal.ZERO;
		/** What the buyer pays: the price less the coupon or promotion, or as the seller changed it. */
		public BigDecimal bidPrice = BigDecimal.ZERO;
		/** The coupon or promotion applied, or null. */
		public Coupons.Use use;
		public String logisticsCompany;
		public String logisticsNo;
		public String createTime;
		public String modifyTime;
	}

	/** A price computed for the goods of one seller. */
	static class Priced {
		int sellerId;
		final List<Item> items = new ArrayList<Item>();
		BigDecimal goods = BigDecimal.ZERO;
		BigDecimal freight = BigDecimal.ZERO;
		/** 0, or the 800x code that refuses it. */
		int refused;
	}

	private static final Map<Integer, CartRow> cart = new LinkedHashMap<Integer, CartRow>();
	private static final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	/** Trace events of each logistics number, oldest first, and the number's trace status. */
	private static final Map<String, List<JsonObject>> traces = new LinkedHashMap<String, List<JsonObject>>();
	private static final Map<String, Integer> traceStatus = new LinkedHashMap<String, Integer>();

	static void register() {
		// ---------------------------------------------------------------- cart
		// P: sellerId, posterId, buyerId, detailId, count. R: envelope + result 1 + count (units in the cart).
		Server.route("order/addGoodToShopcart.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("buyerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Posters.Spec spec = Posters.spec(r.i("detailId", 0));
			Posters.Poster p = spec == null ? null : onSale(spec.posterId);
			int count = r.i("count", 0);
			if (p == null || p.ownerId == a.id || count <= 0) {
				return Server.put(Server.ok(), "result", 0);
			}
			CartRow row = null;
			for (CartRow c : cart.values()) {
				if (c.buyerId == a.id && c.detailId == spec.id) {
					row = c;
				}
			}
			if ((row == null ? 0 : row.count) + count > spec.stock) {
				return Server.put(Server.ok(), "result", 0);
			}
			if (row == null) {
				row = new CartRow();
				row.id = Store.nextId("shopcart");
				row.buyerId = a.id;
				row.sellerId = p.ownerId;
				row.posterId = p.id;
				row.detailId = spec.id;
				cart.put(row.id, row);
			}
			row.count += count;
			return Server.put(Server.okResult(), "count", String.valueOf(cartCount(a.id)));
		});
		// P: customerId. R: envelope + count.
		Server.route("order/getCountAtShopcart.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			return a == null ? Server.fail(6202) : Server.put(Server.ok(), "count", String.valueOf(cartCount(a.id)));
		});
		// P: customerId. R: envelope + shopcartInfoDTOs [{userid, username, headerpath, shopcartDTOs [row]}].
		Server.route("order/getShopcartInfo.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Map<Integer, JsonArray> groups = new LinkedHashMap<Integer, JsonArray>();
			for (CartRow row : new ArrayList<CartRow>(cart.values())) {
				Posters.Spec spec = Posters.spec(row.detailId);
				Posters.Poster p = Posters.poster(row.posterId);
				if (row.buyerId != a.id || spec == null || p == null) {
					continue;
				}
				if (!groups.containsKey(row.sellerId)) {
					groups.put(row.sellerId, new JsonArray());
				}
				JsonObject dto = Server.obj("id", row.id, "content", p.content, "number", row.count, "imageId",
						imageIds(p), "price", money(spec.price), "posterId", p.id, "specsName", specsName(spec),
						"detailId", spec.id, "freight", Posters.item(p).get("freight"), "shipType", shipType(p),
						"isStick", p.isStick, "labelList", Server.json(p.labels()), "bigDataDTOs", images(p));
				groups.get(row.sellerId).add(dto);
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<Integer, JsonArray> g : groups.entrySet()) {
				Store.Account seller = Store.account(g.getKey());
				list.add(Server.obj("userid", g.getKey(), "username", seller == null ? null : seller.username,
						"headerpath", seller == null ? null : seller.headerPath(), "shopcartDTOs", g.getValue()));
			}
			return Server.put(Server.ok(), "shopcartInfoDTOs", list);
		});
		// P: customerId, shopcartid, count, type (1 = remove, else set the count). R: envelope + result 1.
		Server.route("order/modifyShopcart.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			CartRow row = cart.get(r.i("shopcartid", 0));
			if (a == null || row == null || row.buyerId != a.id) {
				return Server.put(Server.ok(), "result", 0);
			}
			if (r.i("type", 0) == 1) {
				cart.remove(row.id);
				return Server.okResult();
			}
			Posters.Spec spec = Posters.spec(row.detailId);
			int count = r.i("count", 0);
			if (spec == null || count <= 0 || count > spec.stock) {
				return Server.put(Server.ok(), "result", 0);
			}
			row.count = count;
			return Server.okResult();
		});

		// ---------------------------------------------------------------- prices
		// P: goods [{detailId, count}], addressId. R: envelope + orderPriceDTOs, one per seller in the order of
		// the goods: {price, bidPrice, status (1 = a promotion applies, 0 none), frieght, couponNo?, type?,
		// couponRuleDTO?}; 8002 unknown goods, 8004-8006 shipping.
		Server.route("order/getOrderPriceForWholeActivity.json", r -> {
			List<Priced> groups = price(r.jsonArray("goods"), Addresses.address(r.i("addressId", 0)));
			int refused = refused(groups);
			if (refused != 0) {
				return Server.fail(refused);
			}
			JsonArray list = new JsonArray();
			for (Priced g : groups) {
				list.add(priceDto(g, Coupons.promotion(g.sellerId, g.goods)));
			}
			return Server.put(Server.ok(), "orderPriceDTOs", list);
		});
		// P: goods, coupons [{sellerId, couponNo}], addressId. R: envelope + orderPirces, one per seller, status
		// 1 applied, 2 expired, 3 unknown, 4 below the minimum, 0 no coupon.
		Server.route("order/refreshPriceByCoupon.json", r -> {
			List<Priced> groups = price(r.jsonArray("goods"), Addresses.address(r.i("addressId", 0)));
			int refused = refused(groups);
			if (refused != 0) {
				return Server.fail(refused == 8002 ? 201 : refused);
			}
			Map<Integer, String> numbers = new LinkedHashMap<Integer, String>();
			JsonArray sent = r.jsonArray("coupons");
			for (int i = 0; sent != null && i < sent.size(); i++) {
				if (sent.get(i).isJsonObject()) {
					JsonObject c = sent.get(i).getAsJsonObject();
					numbers.put(Server.toInt(Server.str(c, "sellerId"), 0), Server.str(c, "couponNo"));
				}
			}
			JsonArray list = new JsonArray();
			for (Priced g : groups) {
				String number = numbers.get(g.sellerId);
				Coupons.Use use = blank(number) ? Coupons.promotion(g.sellerId, g.goods) : Coupons.use(g.sellerId, number, g.goods);
				list.add(priceDto(g, use));
			}
			return Server.put(Server.ok(), "orderPirces", list);
		});

		// ---------------------------------------------------------------- making orders
		// P: userId, cartIds ("id;id;"), addressId, couponNos {sellerId: no}, notes {sellerId: note}, times
		// {sellerId: time}. R: envelope + orderNos ("no,no") + hasPayPassword.
		Server.route("order/createOrderByshopCart.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("userId"));
			Addresses.Address address = Addresses.address(r.i("addressId", 0));
			if (a == null || address == null || address.userId != a.id) {
				return Server.fail(6202);
			}
			JsonArray goods = new JsonArray();
			List<CartRow> rows = new ArrayList<CartRow>();
			for (String id : r.p("cartIds", "").split("[;,]")) {
				CartRow row = cart.get(Server.toInt(id, 0));
				if (row == null || row.buyerId != a.id) {
					continue;
				}
				rows.add(row);
				goods.add(Server.obj("detailId", row.detailId, "count", row.count));
			}
			List<Priced> groups = price(goods, address);
			if (rows.isEmpty() || refused(groups) != 0) {
				return Server.fail(rows.isEmpty() ? 201 : refused(groups));
			}
			JsonObject coupons = r.json("couponNos");
			JsonObject notes = r.json("notes");
			JsonObject times = r.json("times");
			StringBuilder orderNos = new StringBuilder();
			for (Priced g : groups) {
				String key = String.valueOf(g.sellerId);
				Order o = create(a, g, address, Server.str(coupons, key), Server.str(notes, key), Server.str(times, key));
				orderNos.append(orderNos.length() == 0 ? "" : ",").append(o.orderNo);
			}
			for (CartRow row : rows) {
				cart.remove(row.id);
			}
			return Server.put(Server.ok(), "orderNos", orderNos.toString(), "hasPayPassword",
					a.payPassword == null ? 0 : 1);
		});
		// Buy now. P: userId, posterId, addressId, count, couponNo, note, detailId, time. R: envelope + orderNo
		// + hasPayPassword.
		Server.route("order/createOrder.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("userId"));
			Addresses.Address address = Addresses.address(r.i("addressId", 0));
			if (a == null || address == null || address.userId != a.id) {
				return Server.fail(6202);
			}
			JsonArray goods = new JsonArray();
			goods.add(Server.obj("detailId", r.i("detailId", 0), "count", r.i("count", 0)));
			List<Priced> groups = price(goods, address);
			if (refused(groups) != 0) {
				return Server.fail(refused(groups));
			}
			Priced g = groups.get(0);
			if (g.items.get(0).posterId != r.i("posterId", g.items.get(0).posterId)) {
				return Server.fail(201);
			}
			Order o = create(a, g, address, r.p("couponNo"), r.p("note"), r.p("time"));
			return Server.put(Server.ok(), "orderNo", o.orderNo, "hasPayPassword", a.payPassword == null ? 0 : 1);
		});

		// ---------------------------------------------------------------- lists
		// P: userId, userType (0 buyer, else seller), "status " (0 = all), index, size. R: envelope + hasMore +
		// businessOrderDTOs, newest first.
		Server.route("order/getOrderInfo.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("userId"));
			if (a == null) {
				return Server.fail(6202);
			}
			boolean buyer = r.i("userType", 0) == 0;
			int status = r.i("status", 0);
			List<Order> mine = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if ((buyer ? o.buyerId : o.sellerId) == a.id && (status == 0 || o.status == status)) {
					mine.add(o);
				}
			}
			Collections.reverse(mine);
			int index = Math.max(0, r.i("index", 0));
			int size = Math.max(1, r.i("size", 10));
			JsonArray list = new JsonArray();
			for (int i = index; i < mine.size() && i < index + size; i++) {
				list.add(dto(mine.get(i)));
			}
			return Server.put(Server.ok(), "hasMore", index + size < mine.size() ? 1 : 0, "businessOrderDTOs", list);
		});
		// P: customerId. R: envelope + boughts and solds {unpaidCnt, paidCnt, shippedCnt, completedCnt}.
		Server.route("order/getPayorderCount.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			int[] bought = new int[8];
			int[] sold = new int[8];
			for (Order o : orders.values()) {
				if (o.buyerId == a.id) {
					bought[o.status]++;
				}
				if (o.sellerId == a.id) {
					sold[o.status]++;
				}
			}
			return Server.put(Server.ok(), "boughts", counts(bought), "solds", counts(sold));
		});

		// ---------------------------------------------------------------- the seller's and buyer's steps
		// P: userId (the seller), orderNo, price. R: envelope + result 1 (unpaid orders only).
		Server.route("order/ChangeOrderPrice.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("userId"));
			Order o = order(r.p("orderNo"));
			BigDecimal price = money(r.p("price"));
			if (a == null || o == null || o.sellerId != a.id || o.status != UNPAID || price == null || price.signum() < 0) {
				return Server.put(Server.ok(), "result", 0);
			}
			o.bidPrice = price.setScale(2, RoundingMode.HALF_UP);
			o.modifyTime = Store.now();
			return Server.okResult();
		});
		// P: orderNo, customerId (buyer or seller). R: envelope + result 1. Unpaid → closed (the coupon comes
		// back); paid → returned (the money goes back to the buyer).
		Server.route("order/rejectOrder.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Order o = order(r.p("orderNo"));
			if (a == null || o == null || (o.buyerId != a.id && o.sellerId != a.id)
					|| (o.status != UNPAID && o.status != PAID)) {
				return Server.put(Server.ok(), "result", 0);
			}
			if (o.status == UNPAID) {
				o.status = CLOSED;
				if (o.use != null) {
					Coupons.count(o.use.couponNo, 1);
				}
			} else {
				o.status = RETURNED;
				Store.Account buyer = Store.account(o.buyerId);
				buyer.amount = buyer.amount.add(o.bidPrice);
				for (Item item : o.items) {
					Posters.Spec spec = Posters.spec(item.detailId);
					if (spec != null) {
						spec.stock += item.count;
						spec.saledCount -= item.count;
					}
				}
			}
			o.modifyTime = Store.now();
			tell(o, a, a.id == o.buyerId ? o.sellerId : o.buyerId, "订单已取消：" + o.orderNo);
			return Server.okResult();
		});
		// R: envelope + coltds {code: name}.
		Server.route("order/getDeliveryColtds.json", r -> {
			JsonObject coltds = new JsonObject();
			for (String[] c : CARRIERS) {
				coltds.addProperty(c[0], c[1]);
			}
			return Server.put(Server.ok(), "coltds", coltds);
		});
		// P: userId (the seller), orderNumber, logisticsCompany (a carrier code; absent for self-pickup),
		// logisticsNumber. R: envelope + deliveryResult 1.
		Server.route("order/deliverGoods.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("userId"));
			Order o = order(r.p("orderNumber"));
			String company = r.p("logisticsCompany", null);
			String number = r.p("logisticsNumber", null);
			if (a == null || o == null || o.sellerId != a.id || o.status != PAID || (company == null) != (number == null)
					|| (company != null && carrier(company) == null)) {
				return Server.put(Server.ok(), "deliveryResult", 0);
			}
			o.status = SHIPPED;
			o.logisticsCompany = company;
			o.logisticsNo = number;
			o.modifyTime = Store.now();
			if (number != null) {
				trace(number, carrier(company) + "：卖家已发货，快件已揽收", IN_TRANSIT);
			}
			tell(o, a, o.buyerId, "订单已发货：" + o.orderNo);
			return Server.put(Server.ok(), "deliveryResult", 1);
		});
		// P: orderId (the order's id, as ViewLogisticsActivity sends it). R: envelope + status + traces
		// [{acceptStation, acceptTime}] of the order's logistics number; 6101 for an order never shipped.
		Server.route("order/getDeliveryTraces.json", r -> {
			Order o = orders.get(r.i("orderId", 0));
			List<JsonObject> events = o == null || o.logisticsNo == null ? null : traces.get(o.logisticsNo);
			if (events == null) {
				return Server.fail(6101);
			}
			JsonArray list = new JsonArray();
			for (JsonObject e : events) {
				list.add(e.deepCopy());
			}
			return Server.put(Server.ok(), "status", traceStatus.get(o.logisticsNo), "traces", list);
		});
		// P: orderNo, payPassword (MD5), customerId (the buyer). R: envelope + result 1; 506 no user, 508 a
		// wrong pay password. The money goes to the seller.
		Server.route("order/confirmReceipt.json", r -> {
			Store.Account a = Store.account(r.p("customerId"));
			if (a == null) {
				return Server.fail(506);
			}
			Order o = order(r.p("orderNo"));
			if (Accounts.owner(r, r.p("customerId")) == null || o == null || o.buyerId != a.id || o.status != SHIPPED) {
				return Server.put(Server.ok(), "result", 0);
			}
			if (!Pay.checks(a, r.p("payPassword"))) {
				return Server.fail(508);
			}
			o.status = RECEIVED;
			o.modifyTime = Store.now();
			Store.Account seller = Store.account(o.sellerId);
			seller.amount = seller.amount.add(o.bidPrice);
			if (o.logisticsNo != null) {
				trace(o.logisticsNo, "已签收，签收人：" + (o.receiver == null ? a.username : o.receiver), SIGNED);
			}
			tell(o, a, o.sellerId, "买家已确认收货：" + o.orderNo);
			return Server.okResult();
		});
		// P: orderItemIds ("id;id;"), messages (URL-encoded "text;text;"), customerId. R: envelope + result 1;
		// 6101 when an item is not one of the buyer's received orders.
		Server.route("order/evaluate.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			String[] ids = r.p("orderItemIds", "").split(";");
			String[] texts = URLDecoder.decode(r.p("messages", ""), "UTF-8").split(";", -1);
			List<Item> items = new ArrayList<Item>();
			List<Order> owners = new ArrayList<Order>();
			for (String id : ids) {
				Order o = null;
				Item item = null;
				for (Order each : orders.values()) {
					for (Item i : each.items) {
						if (i.id == Server.toInt(id, -1)) {
							o = each;
							item = i;
						}
					}
				}
				if (item == null || o.buyerId != a.id || o.status != RECEIVED) {
					return Server.fail(6101);
				}
				items.add(item);
				owners.add(o);
			}
			if (items.isEmpty()) {
				return Server.fail(6101);
			}
			for (int i = 0; i < items.size(); i++) {
				items.get(i).evaluation = i < texts.length ? texts[i] : "";
				// the goods page lists the evaluation among its comments (empty ones are left out)
				Comments.add(a, items.get(i).posterId, 0, items.get(i).evaluation, 3, null, 1, "1");
			}
			for (Order o : owners) {
				boolean all = true;
				for (Item i : o.items) {
					all &= i.evaluation != null;
				}
				if (all) {
					o.status = EVALUATED;
					o.modifyTime = Store.now();
				}
			}
			return Server.okResult();
		});
		// P: customerId (the seller). R: envelope + takeoutRule [{isPeriod, startDate, ruleDays, timeRule
		// [{startTime, endTime}]}] from the time rule of the seller's latest take-out goods; null without one.
		Server.route("order/takeoutTimeRule.json", r -> {
			JsonObject rule = null;
			for (Posters.Poster p : Posters.all()) {
				for (JsonObject ship : p.shipping) {
					if (p.ownerId == r.i("customerId", 0) && p.deleteFlag == 0 && shipTypeOf(ship) == 5
							&& ship.has("timeRuleDTO") && ship.get("timeRuleDTO").isJsonObject()) {
						rule = ship.getAsJsonObject("timeRuleDTO");
					}
				}
			}
			if (rule == null) {
				return Server.put(Server.ok(), "takeoutRule", null);
			}
			JsonArray slots = new JsonArray();
			JsonElement intervals = rule.get("intervalTimeDTOs");
			if (intervals != null && intervals.isJsonArray() && intervals.getAsJsonArray().size() > 0) {
				for (JsonElement e : intervals.getAsJsonArray()) {
					slots.add(Server.obj("startTime", Server.str(e.getAsJsonObject(), "startTime"), "endTime",
							Server.str(e.getAsJsonObject(), "endTime")));
				}
			} else {
				slots.add(Server.obj("startTime", Server.str(rule, "startTime"), "endTime", Server.str(rule, "endTime")));
			}
			JsonArray list = new JsonArray();
			list.add(Server.obj("isPeriod", slots.size() > 1 ? 1 : 0, "startDate",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "ruleDays", 3, "timeRule", slots));
			return Server.put(Server.ok(), "takeoutRule", list);
		});
	}

	// ---------------------------------------------------------------- for Pay, Addresses, Errands and tests

	/** The order with that number, or null. */
	public static Order order(String orderNo) {
		synchronized (Store.class) {
			for (Order o : orders.values()) {
				if (o.orderNo.equals(orderNo)) {
					return o;
				}
			}
			return null;
		}
	}

	/** The buyer's cart rows, oldest first. */
	public static List<CartRow> cart(int buyerId) {
		synchronized (Store.class) {
			List<CartRow> list = new ArrayList<CartRow>();
			for (CartRow row : cart.values()) {
				if (row.buyerId == buyerId) {
					list.add(row);
				}
			}
			return list;
		}
	}

	/** Every order, oldest first. */
	public static List<Order> all() {
		synchronized (Store.class) {
			return new ArrayList<Order>(orders.values());
		}
	}

	/** The unpaid orders of the buyer that the numbers ("no,no" or "no;no") name, or null when one is not. */
	static List<Order> unpaid(int buyerId, String orderNos) {
		List<Order> list = new ArrayList<Order>();
		for (String no : orderNos.split("[,;]")) {
			if (no.trim().length() == 0) {
				continue;
			}
			Order o = order(no.trim());
			if (o == null || o.buyerId != buyerId || o.status != UNPAID) {
				return null;
			}
			list.add(o);
		}
		return list.isEmpty() ? null : list;
	}

	/** Why the stock can't serve the orders, or null when it can. */
	static String shortStock(List<Order> list) {
		Map<Integer, Integer> wanted = new LinkedHashMap<Integer, Integer>();
		for (Order o : list) {
			for (Item item : o.items) {
				Integer n = wanted.get(item.detailId);
				wanted.put(item.detailId, (n == null ? 0 : n) + item.count);
			}
		}
		for (Map.Entry<Integer, Integer> w : wanted.entrySet()) {
			Posters.Spec spec = Posters.spec(w.getKey());
			if (spec == null || spec.stock < w.getValue()) {
				return "库存不足";
			}
		}
		return null;
	}

	/** Marks the order paid: the stock goes down and the seller is told. */
	static void paid(Order o) {
		o.status = PAID;
		o.modifyTime = Store.now();
		for (Item item : o.items) {
			Posters.Spec spec = Posters.spec(item.detailId);
			if (spec != null) {
				spec.stock -= item.count;
				spec.saledCount += item.count;
			}
		}
		tell(o, Store.account(o.buyerId), o.sellerId, "买家已付款：" + o.orderNo);
	}

	/** The owner of a poster, or 0. */
	static int ownerOf(int posterId) {
		Posters.Poster p = Posters.poster(posterId);
		return p == null ? 0 : p.ownerId;
	}

	/** A sum of money as sent (a number as text), or null. */
	static BigDecimal money(String text) {
		try {
			return text == null || text.trim().length() == 0 ? null : new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Money as the app shows it: two decimals. */
	static String money(BigDecimal value) {
		return value == null ? null : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------- pricing

	/**
	 * Prices goods [{detailId, count}] for an address: one group per seller, in the order of the goods,
	 * with the goods' sum and the freight of their shipping rules. A group is refused with 8002 when a
	 * spec is unknown, off sale or short of stock, 8005/8006 when take-out goods miss an address.
	 */
	static List<Priced> price(JsonArray goods, Addresses.Address address) {
		Map<Integer, Priced> groups = new LinkedHashMap<Integer, Priced>();
		Priced bad = new Priced();
		for (int i = 0; goods != null && i < goods.size(); i++) {
			JsonObject g = goods.get(i).isJsonObject() ? goods.get(i).getAsJsonObject() : new JsonObject();
			Posters.Spec spec = Posters.spec(Server.toInt(Server.str(g, "detailId"), 0));
			Posters.Poster p = spec == null ? null : onSale(spec.posterId);
			int count = Server.toInt(Server.str(g, "count"), 0);
			if (p == null || count <= 0 || count > spec.stock) {
				bad.refused = 8002;
				continue;
			}
			Priced group = groups.get(p.ownerId);
			if (group == null) {
				group = new Priced();
				group.sellerId = p.ownerId;
				groups.put(p.ownerId, group);
			}
			Item item = new Item();
			item.posterId = p.id;
			item.detailId = spec.id;
			item.count = count;
			item.price = spec.price;
			group.items.add(item);
			group.goods = group.goods.add(spec.price.multiply(new BigDecimal(count)));
		}
		List<Priced> list = new ArrayList<Priced>(groups.values());
		if (list.isEmpty() || bad.refused != 0) {
			bad.refused = 8002;
			return Collections.singletonList(bad);
		}
		for (Priced group : list) {
			Map<Integer, Integer> units = new LinkedHashMap<Integer, Integer>();
			Map<Integer, BigDecimal> sums = new LinkedHashMap<Integer, BigDecimal>();
			for (Item item : group.items) {
				Integer n = units.get(item.posterId);
				units.put(item.posterId, (n == null ? 0 : n) + item.count);
				BigDecimal s = sums.get(item.posterId);
				sums.put(item.posterId, (s == null ? BigDecimal.ZERO : s).add(item.price.multiply(new BigDecimal(item.count))));
			}
			for (Map.Entry<Integer, Integer> u : units.entrySet()) {
				Posters.Poster p = Posters.poster(u.getKey());
				BigDecimal freight = freight(p, u.getValue(), sums.get(u.getKey()), address);
				if (freight == null) {
					group.refused = address == null ? 8005 : 8006;
				} else {
					group.freight = group.freight.add(freight);
				}
			}
		}
		return list;
	}

	/**
	 * Freight of count units of goods to the address, from its shipping rules: charged by rule (shipType
	 * 1: the area rule whose areaIds hold the address, else the default rule; the first unit costs
	 * unitFreight, each increasedUnit more increasedFreight; free from freeShipUnit units when
	 * freeShipUnitFlag is 1), free shipping (2), paid on delivery (3), self-pickup (deliveryType 2) and
	 * take-out (5: unitFreight, free from freeShipPrice; null without an address or a shop address).
	 */
	static BigDecimal freight(Posters.Poster p, int count, BigDecimal sum, Addresses.Address address) {
		if (p.shipping.isEmpty()) {
			BigDecimal own = money(p.freight);
			return own == null ? BigDecimal.ZERO : own;
		}
		JsonObject rule = null;
		for (JsonObject ship : p.shipping) {
			if (Server.toInt(Server.str(ship, "isDefaultFreight"), 0) == 1 && rule == null) {
				rule = ship;
			}
		}
		for (JsonObject ship : p.shipping) {
			for (String area : String.valueOf(Server.str(ship, "areaIds")).split(";")) {
				int id = Server.toInt(area, 0);
				if (address != null && id > 0 && (Districts.within(address.countyId, id)
						|| Districts.within(address.cityId, id) || Districts.within(address.provinceId, id))) {
					rule = ship;
				}
			}
		}
		if (rule == null) {
			rule = p.shipping.get(0);
		}
		int shipType = shipTypeOf(rule);
		if (Server.toInt(Server.str(rule, "deliveryType"), 1) == 2 || (shipType != 1 && shipType != 5)) {
			return BigDecimal.ZERO;
		}
		BigDecimal first = money(Server.str(rule, "unitFreight"));
		first = first == null ? BigDecimal.ZERO : first;
		if (shipType == 5) {
			if (address == null || Addresses.shop(p.ownerId) == null) {
				return null;
			}
			BigDecimal free = money(Server.str(rule, "freeShipPrice"));
			return free != null && sum.compareTo(free) >= 0 ? BigDecimal.ZERO : first;
		}
		if (Server.toInt(Server.str(rule, "freeShipUnitFlag"), 0) == 1
				&& count >= Server.toInt(Server.str(rule, "freeShipUnit"), Integer.MAX_VALUE)) {
			return BigDecimal.ZERO;
		}
		BigDecimal more = money(Server.str(rule, "increasedFreight"));
		int step = Math.max(1, Server.toInt(Server.str(rule, "increasedUnit"), 1));
		int steps = (count - 1 + step - 1) / step;
		return more == null ? first : first.add(more.multiply(new BigDecimal(steps)));
	}

	/** The first 800x code of the groups, or 0. */
	private static int refused(List<Priced> groups) {
		for (Priced g : groups) {
			if (g.refused != 0) {
				return g.refused;
			}
		}
		return 0;
	}

	/** A price entry: price, bidPrice, status, frieght and, when a coupon or promotion applies, its number, type and rule. */
	private static JsonObject priceDto(Priced g, Coupons.Use use) {
		BigDecimal price = g.goods.add(g.freight);
		BigDecimal discount = use != null && use.status == Coupons.APPLIED ? use.discount : BigDecimal.ZERO;
		JsonObject o = Server.obj("price", money(price), "bidPrice", money(price.subtract(discount)), "status",
				use == null ? Coupons.NONE : use.status, "frieght", g.freight.setScale(2, RoundingMode.HALF_UP));
		if (use != null && use.status == Coupons.APPLIED) {
			Server.put(o, "couponNo", use.couponNo, "type", use.type, "couponRuleDTO", use.rule);
		}
		return o;
	}

	/** Makes the order of one seller's group, with the coupon when it applies (else the promotion), and tells the seller. */
	private static Order create(Store.Account buyer, Priced g, Addresses.Address address, String couponNo, String note,
			String time) {
		Order o = new Order();
		o.id = Store.nextId("order");
		o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", o.id);
		o.buyerId = buyer.id;
		o.sellerId = g.sellerId;
		for (Item item : g.items) {
			item.id = Store.nextId("orderItem");
			o.items.add(item);
		}
		o.addressId = address.id;
		o.receiver = address.addressee;
		o.receiverTelephone = address.telephone;
		o.receiverAddress = address.text();
		o.note = note;
		o.time = time;
		o.goods = g.goods;
		o.freight = g.freight;
		o.price = g.goods.add(g.freight);
		Coupons.Use use = blank(couponNo) ? null : Coupons.use(g.sellerId, couponNo, g.goods);
		if (use == null || use.status != Coupons.APPLIED) {
			use = Coupons.promotion(g.sellerId, g.goods);
		}
		o.use = use;
		o.bidPrice = o.price.subtract(use == null ? BigDecimal.ZERO : use.discount);
		if (use != null) {
			Coupons.count(use.couponNo, -1);
		}
		o.createTime = Store.now();
		o.modifyTime = o.createTime;
		orders.put(o.id, o);
		tell(o, buyer, o.sellerId, "买家已下单：" + o.orderNo);
		return o;
	}

	// ---------------------------------------------------------------- answers

	/** An order as getOrderInfo shows it. */
	private static JsonObject dto(Order o) {
		Store.Account seller = Store.account(o.sellerId);
		Store.Account buyer = Store.account(o.buyerId);
		JsonArray items = new JsonArray();
		for (Item item : o.items) {
			Posters.Poster p = Posters.poster(item.posterId);
			Posters.Spec spec = Posters.spec(item.detailId);
			items.add(Server.obj("id", item.id, "posterId", item.posterId, "content", p == null ? "" : p.content,
					"imageIds", p == null ? null : imageIds(p), "price", money(item.price), "count", item.count,
					"freight", null, "skudtos", spec == null ? "" : specsName(spec), "shipType",
					p == null ? 1 : shipType(p), "isStick", p == null ? 0 : p.isStick, "labelList",
					p == null ? null : Server.json(p.labels()), "bigDataDTOs", p == null ? new JsonArray() : images(p)));
		}
		JsonObject priceDto = null;
		if (o.use != null) {
			priceDto = Server.obj("type", o.use.type, "couponNo", o.use.couponNo, "price", money(o.price), "bidPrice",
					money(o.bidPrice), "couponRuleDTO", o.use.rule);
		}
		return Server.obj("id", o.id, "orderNo", o.orderNo, "status", o.status, "sellerId", o.sellerId,
				"sellerUserName", seller == null ? null : seller.username, "sellerHeaderPath",
				seller == null ? null : seller.headerPath(), "buyerId", o.buyerId, "buyerUserName",
				buyer == null ? null : buyer.username, "buyerHeaderPath", buyer == null ? null : buyer.headerPath(),
				"logisticsCompany", o.logisticsCompany, "logisticsNo", o.logisticsNo, "receiverAddress",
				o.receiverAddress, "receiver", o.receiver, "receiverTelephone", o.receiverTelephone, "note",
				o.note == null ? "" : o.note, "time", o.time, "modifyTime", o.modifyTime, "freight",
				o.freight.setScale(2, RoundingMode.HALF_UP), "price", money(o.price), "bidPrice", money(o.bidPrice),
				"discountNo", o.use == null ? null : o.use.couponNo, "discountContent",
				o.use == null ? null : o.use.content, "orderItemDTOList", items, "orderPriceDTO", priceDto);
	}

	private static JsonObject counts(int[] byStatus) {
		return Server.obj("unpaidCnt", byStatus[UNPAID], "paidCnt", byStatus[PAID], "shippedCnt", byStatus[SHIPPED],
				"completedCnt", byStatus[RECEIVED]);
	}

	/** Stores the trade message about the order for the other party, with the first goods as its poster. */
	private static void tell(Order o, Store.Account from, int to, String content) {
		tell(to, from, o.items.isEmpty() ? null : Posters.poster(o.items.get(0).posterId), content);
	}

	/**
	 * Stores a trade message (type 1, as MessageCache counts them) about the poster for the user, in the
	 * keys PushService reads, and sends its chat notice.
	 */
	static void tell(int to, Store.Account from, Posters.Poster p, String content) {
		Store.Account owner = p == null ? null : Store.account(p.ownerId);
		Store.storeMessage(to, Server.obj("senderId", String.valueOf(from.id), "senderHeaderPath", from.headerPath(),
				"senderName", from.username, "content", content, "posterId", p == null ? null : String.valueOf(p.id),
				"status", "0", "type", "1", "contentType", 3, "isDelete", 0, "posterOwnerName",
				owner == null ? null : owner.username, "posterContent", p == null ? null : p.content, "posterType",
				p == null ? null : String.valueOf(p.type), "posterBigDataDTO",
				p == null || p.images.isEmpty() ? null : p.images.get(0).deepCopy(), "messageBigDataDTO", null));
	}

	/** Adds a trace event for the logistics number. */
	private static void trace(String number, String station, int status) {
		if (!traces.containsKey(number)) {
			traces.put(number, new ArrayList<JsonObject>());
		}
		traces.get(number).add(Server.obj("acceptStation", station, "acceptTime", Store.now()));
		traceStatus.put(number, status);
	}

	private static String carrier(String code) {
		for (String[] c : CARRIERS) {
			if (c[0].equals(code)) {
				return c[1];
			}
		}
		return null;
	}

	/** Goods on sale: online, not deleted, refused nor sold out, with specs. */
	private static Posters.Poster onSale(int posterId) {
		Posters.Poster p = Posters.poster(posterId);
		return p == null || p.type != 0 || p.isOnline != 1 || p.deleteFlag != 0 || p.refused || p.soldOut
				|| p.specs.isEmpty() ? null : p;
	}

	private static int cartCount(int buyerId) {
		int n = 0;
		for (CartRow row : cart.values()) {
			n += row.buyerId == buyerId ? row.count : 0;
		}
		return n;
	}

	/** The spec's name; null (JSON null) for goods of one spec, which the screens show without a spec line. */
	private static String specsName(Posters.Spec spec) {
		return spec.name;
	}

	private static String imageIds(Posters.Poster p) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject image : p.images) {
			sb.append(sb.length() == 0 ? "" : ";").append(Server.str(image, "path"));
		}
		return sb.toString();
	}

	private static JsonArray images(Posters.Poster p) {
		JsonArray list = new JsonArray();
		for (JsonObject image : p.images) {
			list.add(image.deepCopy());
		}
		return list;
	}

	private static int shipType(Posters.Poster p) {
		return p.shipping.isEmpty() ? 1 : shipTypeOf(p.shipping.get(0));
	}

	private static int shipTypeOf(JsonObject rule) {
		return Server.toInt(Server.str(rule, "shipType"), 1);
	}

	private static boolean blank(String text) {
		return text == null || text.trim().length() == 0 || text.equals("null");
	}
}
