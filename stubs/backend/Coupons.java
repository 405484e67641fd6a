package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Replacement server (stands in for the app's backend): coupons and promotions. A seller makes coupon
 * templates (type 1 cash, 2 buy-and-reduce, 3 gift, 4 a whole-shop full-reduction promotion with
 * tiers), issues coupon numbers from them, and buyers use the numbers in orders (see Orders). The
 * older newDiscountTemp.action templates carry a text only.
 */
public class Coupons {

	/** Template types; 4 is the whole-shop promotion, the rest are coupons. */
	static final int CASH = 1, BUY_REDUCE = 2, GIFT = 3, WHOLE_SHOP = 4;
	/** Order price statuses as the order screens read them. */
	static final int NONE = 0, APPLIED = 1, EXPIRED = 2, NOT_FOUND = 3, BELOW_MINIMUM = 4;
	/** Prefix of the number a whole-shop promotion goes by in orders. */
	static final String PROMOTION = "A";

	/** One template. */
	public static class Template {
		public int id;
		public int sellerId;
		public int type;
		public String startTime;
		public String endTime;
		public String description;
		/** couponRuleDTOs as sent (CR objects). */
		public JsonArray rules = new JsonArray();
		/** Where an older template may be used; null for the others. */
		public String useArea;
		public boolean deleted;
	}

	/** One issued coupon number: usable count times between start and end. */
	public static class Coupon {
		public String couponNo;
		public int templateId;
		public String startTime;
		public String endTime;
		public int count;
	}

	/** What a coupon or a promotion does to an order of one seller. */
	public static class Use {
		public int status;
		public String couponNo;
		public String type;
		/** The rule applied (CR), or null. */
		public JsonObject rule;
		public BigDecimal discount = BigDecimal.ZERO;
		public String content;
	}

	private static final Map<Integer, Template> templates = new LinkedHashMap<Integer, Template>();
	private static final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
	private static final Random random = new Random();

	static void register() {
		// P: userId, type, startTime, endTime, description, couponRuleDTOs (JSON array of CR). R: envelope.
		Server.route("coupon/createCouponTemplate.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("userId"));
			if (a == null) {
				return Server.fail(6202);
			}
			int type = r.i("type", 0);
			JsonArray rules = r.jsonArray("couponRuleDTOs");
			if (type < CASH || type > WHOLE_SHOP || rules == null || rules.size() == 0 || !rulesFit(type, rules)
					|| !datesFit(r.p("startTime"), r.p("endTime"))) {
				return Server.fail(201);
			}
			Template t = template(a.id, type, r.p("startTime"), r.p("endTime"), r.p("description", ""));
			t.rules = rules;
			return Server.ok();
		});
		// P: customerId, type (1 = coupons, 2 = whole-shop promotions). R: envelope + couponTempDTOs.
		Server.route("coupon/getCouponTempInfo.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			boolean promotions = r.i("type", 1) == 2;
			JsonArray list = new JsonArray();
			for (Template t : templates.values()) {
				if (t.sellerId == a.id && !t.deleted && t.rules.size() > 0 && (t.type == WHOLE_SHOP) == promotions) {
					list.add(Server.obj("id", t.id, "type", t.type, "startTime", t.startTime, "endTime", t.endTime,
							"description", t.description, "couponRuleDTOs", t.rules));
				}
			}
			return Server.put(Server.ok(), "couponTempDTOs", list);
		});
		// P: requestJson = {customerId, content, startTime, endTime, useArea, type}. R: result 0 made, 1 refused,
		// 2 bad dates.
		Server.route("newDiscountTemp.action", r -> {
			JsonObject req = r.json("requestJson");
			Store.Account a = req == null ? null : Accounts.owner(r, Server.str(req, "customerId"));
			if (a == null || Server.str(req, "content") == null) {
				return Server.obj("result", 1);
			}
			if (!datesFit(Server.str(req, "startTime"), Server.str(req, "endTime"))) {
				return Server.obj("result", 2);
			}
			Template t = template(a.id, Server.toInt(Server.str(req, "type"), 0), Server.str(req, "startTime"),
					Server.str(req, "endTime"), Server.str(req, "content"));
			t.useArea = Server.str(req, "useArea");
			return Server.obj("result", 0, "tempId", t.id);
		});
		// P: requestJson = {customerId, tempId}. R: result 0 deleted, 1 refused.
		Server.route("deleteDiscountTemp.action", r -> {
			JsonObject req = r.json("requestJson");
			Store.Account a = req == null ? null : Accounts.owner(r, Server.str(req, "customerId"));
			Template t = req == null ? null : templates.get(Server.toInt(Server.str(req, "tempId"), 0));
			if (a == null || t == null || t.deleted || t.sellerId != a.id) {
				return Server.obj("result", 1);
			}
			t.deleted = true;
			return Server.obj("result", 0);
		});
		// P: requestJson = {sellerId, discountNo, pid}. R: resultMap {result 0 + content, 1 unknown, 2 expired}.
		Server.route("verifyDiscount.action", r -> {
			JsonObject req = r.json("requestJson");
			Coupon c = req == null ? null : coupons.get(Server.str(req, "discountNo"));
			Template t = c == null ? null : templates.get(c.templateId);
			if (t == null || t.deleted || t.sellerId != Server.toInt(Server.str(req, "sellerId"), 0) || c.count <= 0) {
				return Server.obj("resultMap", Server.obj("result", 1));
			}
			if (!current(c)) {
				return Server.obj("resultMap", Server.obj("result", 2));
			}
			return Server.obj("resultMap", Server.obj("result", 0, "content", content(t)));
		});
		// P: requestJson = {userId, templateId, startTime, endTime, count}. R: envelope + userName + couponNo.
		Server.route("coupon/issueCoupon.json", r -> {
			JsonObject req = r.json("requestJson");
			Store.Account a = req == null ? null : Accounts.owner(r, Server.str(req, "userId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Template t = templates.get(Server.toInt(Server.str(req, "templateId"), 0));
			int count = Server.toInt(Server.str(req, "count"), 1);
			if (t == null || t.deleted || t.sellerId != a.id || t.type == WHOLE_SHOP || count <= 0) {
				return Server.fail(201);
			}
			Coupon c = new Coupon();
			// nine digits: the order screen checks a code once nine characters are typed
			do {
				c.couponNo = String.valueOf(100000000L + (long) (random.nextDouble() * 899999999L));
			} while (coupons.containsKey(c.couponNo));
			c.templateId = t.id;
			c.startTime = Server.str(req, "startTime") == null ? t.startTime : Server.str(req, "startTime");
			c.endTime = Server.str(req, "endTime") == null ? t.endTime : Server.str(req, "endTime");
			c.count = count;
			coupons.put(c.couponNo, c);
			return Server.put(Server.ok(), "userName", a.username, "couponNo", c.couponNo);
		});
	}

	public static Template template(int id) {
		synchronized (Store.class) {
			return templates.get(id);
		}
	}

	public static Coupon coupon(String couponNo) {
		synchronized (Store.class) {
			return couponNo == null ? null : coupons.get(couponNo);
		}
	}

	/**
	 * What the number does to a seller's order whose goods cost total: a coupon of that seller, or the
	 * number of one of its promotions. Status NOT_FOUND when it is neither (or used up), EXPIRED out of its
	 * dates, BELOW_MINIMUM when the goods cost less than the rule asks.
	 */
	static Use use(int sellerId, String couponNo, BigDecimal total) {
		Use use = new Use();
		use.couponNo = couponNo;
		use.status = NOT_FOUND;
		if (couponNo != null && couponNo.startsWith(PROMOTION)) {
			Template t = templates.get(Server.toInt(couponNo.substring(PROMOTION.length()), 0));
			if (t == null || t.deleted || t.sellerId != sellerId || t.type != WHOLE_SHOP) {
				return use;
			}
			if (!current(t.startTime, t.endTime)) {
				use.status = EXPIRED;
				return use;
			}
			Use best = promotion(sellerId, total);
			if (best == null) {
				use.status = BELOW_MINIMUM;
				return use;
			}
			return best;
		}
		Coupon c = coupons.get(couponNo);
		Template t = c == null ? null : templates.get(c.templateId);
		if (t == null || t.deleted || t.sellerId != sellerId || c.count <= 0) {
			return use;
		}
		if (!current(c)) {
			use.status = EXPIRED;
			return use;
		}
		JsonObject rule = t.rules.size() > 0 ? t.rules.get(0).getAsJsonObject() : new JsonObject();
		BigDecimal full = Orders.money(Server.str(rule, "fullPrice"));
		if (full != null && !"1".equals(Server.str(rule, "ruleType")) && total.compareTo(full) < 0) {
			use.status = BELOW_MINIMUM;
			return use;
		}
		use.status = APPLIED;
		use.type = String.valueOf(t.type);
		use.rule = rule;
		use.content = content(t);
		BigDecimal reduce = t.type == GIFT ? null : Orders.money(Server.str(rule, "reducePrice"));
		use.discount = reduce == null ? BigDecimal.ZERO : reduce.min(total);
		return use;
	}

	/** The best current whole-shop promotion tier of the seller that the goods' total reaches, or null. */
	static Use promotion(int sellerId, BigDecimal total) {
		Use best = null;
		for (Template t : templates.values()) {
			if (t.sellerId != sellerId || t.deleted || t.type != WHOLE_SHOP || !current(t.startTime, t.endTime)) {
				continue;
			}
			for (JsonElement e : t.rules) {
				JsonObject tier = e.getAsJsonObject();
				BigDecimal full = Orders.money(Server.str(tier, "fullPrice"));
				BigDecimal reduce = Orders.money(Server.str(tier, "reducePrice"));
				if (full == null || reduce == null || total.compareTo(full) < 0
						|| (best != null && best.discount.compareTo(reduce.min(total)) >= 0)) {
					continue;
				}
				best = new Use();
				best.status = APPLIED;
				best.couponNo = PROMOTION + t.id;
				best.type = String.valueOf(WHOLE_SHOP);
				best.rule = tier;
				best.discount = reduce.min(total);
				best.content = content(t);
			}
		}
		return best;
	}

	/** Takes one use of a coupon (an order was made with it) or gives it back (the order was closed). */
	static void count(String couponNo, int change) {
		Coupon c = couponNo == null ? null : coupons.get(couponNo);
		if (c != null) {
			c.count += change;
		}
	}

	private static Template template(int sellerId, int type, String start, String end, String description) {
		Template t = new Template();
		t.id = Store.nextId("couponTemplate");
		t.sellerId = sellerId;
		t.type = type;
		t.startTime = start;
		t.endTime = end;
		t.description = description;
		templates.put(t.id, t);
		return t;
	}

	/** The rules the coupon screens send for each type: an amount off, a gift, or tiers. */
	private static boolean rulesFit(int type, JsonArray rules) {
		for (JsonElement e : rules) {
			if (!e.isJsonObject()) {
				return false;
			}
			JsonObject rule = e.getAsJsonObject();
			boolean limited = "2".equals(Server.str(rule, "ruleType")) || type == BUY_REDUCE || type == WHOLE_SHOP;
			if (limited && Orders.money(Server.str(rule, "fullPrice")) == null) {
				return false;
			}
			if (type == GIFT ? Server.str(rule, "gift") == null : Orders.money(Server.str(rule, "reducePrice")) == null) {
				return false;
			}
		}
		return true;
	}

	/** Text of a template: its description, else what its first rule gives ("满20减5", "减5", "送" a gift). */
	private static String content(Template t) {
		if (t.description != null && t.description.length() > 0) {
			return t.description;
		}
		if (t.rules.size() == 0) {
			return "";
		}
		JsonObject rule = t.rules.get(0).getAsJsonObject();
		String full = Server.str(rule, "fullPrice");
		String gives = t.type == GIFT ? "送" + Server.str(rule, "gift") : "减" + Server.str(rule, "reducePrice");
		return full == null || "1".equals(Server.str(rule, "ruleType")) ? gives : "满" + full + gives;
	}

	private static boolean current(Coupon c) {
		return current(c.startTime, c.endTime);
	}

	/** True when now lies between the start day and the end of the end day (either may be absent). */
	private static boolean current(String start, String end) {
		long now = System.currentTimeMillis();
		Date from = date(start);
		Date to = date(end);
		return (from == null || from.getTime() <= now) && (to == null || to.getTime() + 86400000L > now);
	}

	/** Both dates readable and the end not before the start, nor before today. */
	private static boolean datesFit(String start, String end) {
		Date from = date(start);
		Date to = date(end);
		return from != null && to != null && !to.before(from) && to.getTime() + 86400000L > System.currentTimeMillis();
	}

	/** The day of "yyyy-M-d" (a time after it is ignored), or null. */
	private static Date date(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return f.parse(text.trim().split(" ")[0]);
		} catch (ParseException e) {
			return null;
		}
	}
}
