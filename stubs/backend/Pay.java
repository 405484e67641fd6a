package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stands in for the app's backend): pay. Pay passwords, paying orders from the
 * balance, UnionPay serial numbers (an order they name is paid only once a payment is recorded for
 * the serial, which the UnionPay stand-in never makes), bank cards and withdrawals. The balance
 * (Store.Account.amount) grows only by sales: Orders pays the seller on receipt.
 */
public class Pay {

	/** remainPay's "result" for a paid order (FirmOrderActivity and FrimOrderAdapter read 1 as paid). */
	static final int PAID = 1;
	/** remainPay's "result" for a wrong pay password and for a short balance; "reason" goes with them. */
	static final int WRONG_PASSWORD = 2, SHORT_BALANCE = 3, NOT_PAYABLE = 4;

	/** One bank card. */
	public static class Card {
		public int id;
		public int customerId;
		public String username;
		public String cardNumber;
		public String cardType;
		public String certNumber;
		public String certType;
		public String phone;
		/** 1 once the user removed it. */
		public int isDelete;
	}

	/** One withdrawal to a card. */
	public static class Withdrawal {
		public int id;
		public int customerId;
		public int cardId;
		public BigDecimal amount;
		public String time;
	}

	/** One UnionPay serial number and the orders it pays. */
	public static class Serial {
		public String serialNo;
		public int customerId;
		public List<String> orderNos = new ArrayList<String>();
		/** Set when UnionPay reports the payment made; nothing in this server sets it. */
		public boolean paid;
	}

	private static final Map<Integer, Card> cards = new LinkedHashMap<Integer, Card>();
	private static final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	private static final Map<String, Serial> serials = new LinkedHashMap<String, Serial>();

	static void register() {
		// P: customerId, payPassword (MD5). R: envelope + result 1.
		Server.route("account/addAccountPayPassword.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			if (r.p("payPassword", null) == null) {
				return Server.fail(4106);
			}
			a.payPassword = r.p("payPassword");
			return Server.okResult();
		});
		// P: customerId, oldPayPassword, newPayPassword (MD5). R: envelope + result 1; 508 = wrong old one.
		Server.route("account/updateAccountPayPassword.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			if (r.p("newPayPassword", null) == null) {
				return Server.fail(4106);
			}
			if (!checks(a, r.p("oldPayPassword"))) {
				return Server.fail(508);
			}
			a.payPassword = r.p("newPayPassword");
			return Server.okResult();
		});
		// P: userId, orderNos ("no,no"), payPassword (MD5). R: envelope + result (1 = paid) + reason.
		Server.route("pay/remainPay.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("userId"));
			if (a == null) {
				return Server.fail(6202);
			}
			List<Orders.Order> orders = Orders.unpaid(a.id, r.p("orderNos", ""));
			if (orders == null) {
				return Server.put(Server.ok(), "result", NOT_PAYABLE, "reason", "订单不存在或已支付");
			}
			if (!checks(a, r.p("payPassword"))) {
				return Server.put(Server.ok(), "result", WRONG_PASSWORD, "reason", "支付密码错误");
			}
			BigDecimal total = BigDecimal.ZERO;
			for (Orders.Order o : orders) {
				total = total.add(o.bidPrice);
			}
			if (a.amount.compareTo(total) < 0) {
				return Server.put(Server.ok(), "result", SHORT_BALANCE, "reason", "余额不足");
			}
			String shortStock = Orders.shortStock(orders);
			if (shortStock != null) {
				return Server.put(Server.ok(), "result", NOT_PAYABLE, "reason", shortStock);
			}
			a.amount = a.amount.subtract(total);
			for (Orders.Order o : orders) {
				Orders.paid(o);
			}
			return Server.put(Server.ok(), "result", PAID, "reason", "");
		});
		// P: orderNumbers ("no,no"). R: envelope + serialNumber (the TN handed to the UnionPay plugin).
		Server.route("pay/getSerialNoFromUnionPay.json", r -> {
			Store.Account a = r.account();
			List<Orders.Order> orders = a == null ? null : Orders.unpaid(a.id, r.p("orderNumbers", ""));
			if (orders == null) {
				return Server.fail(6101);
			}
			Serial s = new Serial();
			s.serialNo = String.format("%012d", Store.nextId("serial"));
			s.customerId = a.id;
			for (Orders.Order o : orders) {
				s.orderNos.add(o.orderNo);
			}
			serials.put(s.serialNo, s);
			return Server.put(Server.ok(), "serialNumber", s.serialNo);
		});
		// P: serialNo, customerId. R: envelope + result 1 once paid (0 while not); 201 unknown serial, 6202
		// another user's.
		Server.route("pay/queryUnionPayResult.json", r -> {
			Serial s = serials.get(r.p("serialNo", ""));
			if (s == null) {
				return Server.fail(201);
			}
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null || a.id != s.customerId) {
				return Server.fail(6202);
			}
			if (!s.paid) {
				return Server.put(Server.ok(), "result", 0);
			}
			for (String no : s.orderNos) {
				Orders.Order o = Orders.order(no);
				if (o != null && o.status == Orders.UNPAID) {
					Orders.paid(o);
				}
			}
			return Server.okResult();
		});
		// P: data = {customerId, username, cardNumber, cardType, certNumber, certType, phone}. R: envelope + result 1.
		Server.route("pay/addBankAccount.json", r -> {
			JsonObject data = r.json("data");
			Store.Account a = data == null ? null : Accounts.owner(r, Server.str(data, "customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			String number = Server.str(data, "cardNumber");
			if (number == null || !number.replace(" ", "").matches("\\d{12,19}")) {
				return Server.fail(201);
			}
			Card c = new Card();
			c.id = Store.nextId("bankAccount");
			c.customerId = a.id;
			c.username = Server.str(data, "username");
			c.cardNumber = number.replace(" ", "");
			c.cardType = Server.str(data, "cardType");
			c.certNumber = Server.str(data, "certNumber");
			c.certType = Server.str(data, "certType");
			c.phone = Server.str(data, "phone");
			cards.put(c.id, c);
			return Server.okResult();
		});
		// P: customerId. R: envelope + bankAccountDTOs [card].
		Server.route("pay/getBankAccountList.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			JsonArray list = new JsonArray();
			for (Card c : cards.values()) {
				if (c.customerId == a.id && c.isDelete == 0) {
					list.add(Server.obj("id", c.id, "customerId", c.customerId, "username", c.username, "cardNumber",
							c.cardNumber, "cardType", c.cardType, "certNumber", c.certNumber, "certType", c.certType,
							"phone", c.phone, "isDelete", c.isDelete));
				}
			}
			return Server.put(Server.ok(), "bankAccountDTOs", list);
		});
		// P: customerId, bankAccountId. R: envelope + result 1; 6204 no such card, 6205 another user's.
		Server.route("pay/deleteBankAccount.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Card c = cards.get(r.i("bankAccountId", 0));
			int refused = refused(a, c);
			if (refused != 0) {
				return Server.fail(refused);
			}
			c.isDelete = 1;
			return Server.okResult();
		});
		// P: customerId, bankAccountId, payPassword (MD5), withdrawalsAmount. R: envelope + result 1; 506 no
		// user, 4106 no pay password, 4101 a wrong one, 6204/6205 the card, 6206 a short balance.
		Server.route("pay/withdrawals.json", r -> {
			Store.Account a = Store.account(r.p("customerId"));
			if (a == null) {
				return Server.fail(506);
			}
			if (Accounts.owner(r, r.p("customerId")) == null) {
				return Server.fail(6202);
			}
			if (a.payPassword == null || r.p("payPassword", null) == null) {
				return Server.fail(4106);
			}
			if (!checks(a, r.p("payPassword"))) {
				return Server.fail(4101);
			}
			Card c = cards.get(r.i("bankAccountId", 0));
			int refused = refused(a, c);
			if (refused != 0) {
				return Server.fail(refused);
			}
			BigDecimal amount = Orders.money(r.p("withdrawalsAmount"));
			if (amount == null || amount.signum() <= 0) {
				return Server.fail(201);
			}
			if (a.amount.compareTo(amount) < 0) {
				return Server.fail(6206);
			}
			a.amount = a.amount.subtract(amount);
			Withdrawal w = new Withdrawal();
			w.id = Store.nextId("withdrawal");
			w.customerId = a.id;
			w.cardId = c.id;
			w.amount = amount;
			w.time = Store.now();
			withdrawals.add(w);
			return Server.okResult();
		});
	}

	/** The user's withdrawals, oldest first. */
	public static List<Withdrawal> withdrawals(int customerId) {
		synchronized (Store.class) {
			List<Withdrawal> list = new ArrayList<Withdrawal>();
			for (Withdrawal w : withdrawals) {
				if (w.customerId == customerId) {
					list.add(w);
				}
			}
			return list;
		}
	}

	/** The serial with that number, or null. */
	public static Serial serial(String serialNo) {
		synchronized (Store.class) {
			return serials.get(serialNo);
		}
	}

	/** True when the MD5 sent is the account's pay password. */
	static boolean checks(Store.Account a, String payPassword) {
		return a.payPassword != null && payPassword != null && a.payPassword.equalsIgnoreCase(payPassword);
	}

	/** 0 when the card is the user's and not removed; else 6204 (none) or 6205 (another user's). */
	private static int refused(Store.Account a, Card c) {
		if (c == null || c.isDelete != 0) {
			return 6204;
		}
		return c.customerId == a.id ? 0 : 6205;
	}
}
