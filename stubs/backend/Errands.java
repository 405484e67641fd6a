package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stands in for the app's backend): the older errand ("take") flow. A user
 * offers to take a poster's errand with a text, a price and an address (one offer per user and
 * poster, edited in place); the poster's owner reads the offers, picks one (receiveOrder.action,
 * operationOrder.action) and the taker finishes it (confirmOrder.action). Offers that concern the
 * other party store a message for them.
 */
public class Errands {

	/** Take statuses: offered, picked by the owner, finished. */
	static final int OFFERED = 0, PICKED = 1, FINISHED = 2;

	/** One offer to take a poster's errand; its id is the commentId of the app. */
	public static class Take {
		public int id;
		public int posterId;
		/** The taker. */
		public int customerId;
		/** The poster's owner. */
		public int ownerId;
		public String content;
		public String price;
		public int addressId;
		public String address;
		/** Milliseconds text, as the app reads it. */
		public String dateTime;
		public int status = OFFERED;
	}

	private static final Map<Integer, Take> takes = new LinkedHashMap<Integer, Take>();

	static void register() {
		// P: customerId, postId. R: priceAndDefaultAddress [{addressInfo (0 = a default address follows), price,
		// addressee, number, customerId, address, addressId}].
		Server.route("getPriceAndAddressInfo.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Posters.Poster p = Posters.poster(r.i("postId", 0));
			if (a == null || p == null) {
				return Server.obj("priceAndDefaultAddress", null);
			}
			Take mine = take(p.id, a.id);
			String price = mine != null ? mine.price : Orders.money(p.minPrice());
			Addresses.Address address = Addresses.defaultAddress(a.id);
			JsonObject o = Server.obj("addressInfo", address == null ? 1 : 0, "price", price == null ? "0" : price);
			if (address != null) {
				Server.put(o, "addressee", address.addressee, "number", address.telephone, "customerId", a.id, "address",
						address.text(), "addressId", address.id);
			}
			JsonArray list = new JsonArray();
			list.add(o);
			return Server.obj("priceAndDefaultAddress", list);
		});
		// P: postId, index, size, firstPid, uid (the login id). R: pid, commentLength, listPriceComment [take].
		Server.route("getTakeCustomerListInfo.action", r -> {
			Store.Account viewer = r.account();
			int posterId = r.i("postId", 0);
			List<Take> list = takes(posterId);
			int index = Math.max(0, r.i("index", 0));
			int size = Math.max(1, r.i("size", 10));
			JsonArray page = new JsonArray();
			for (int i = index; i < list.size() && i < index + size; i++) {
				page.add(Server.put(dto(list.get(i), viewer), "takeSize", list.size()));
			}
			return Server.obj("pid", r.i("firstPid", posterId), "commentLength", list.size(), "listPriceComment", page);
		});
		// P: postId, commentId (the offer edited, or 0), customerId (the taker), content, type "4", price,
		// addressId, commentOwnerId. R: result 0 = stored, 1 = refused.
		Server.route("addPriceComment.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Posters.Poster p = Posters.poster(r.i("postId", 0));
			Addresses.Address address = Addresses.address(r.i("addressId", 0));
			if (a == null || p == null || p.deleteFlag != 0 || p.ownerId == a.id || r.p("price", null) == null
					|| (address != null && address.userId != a.id)) {
				return Server.obj("result", 1);
			}
			Take t = take(p.id, a.id);
			boolean fresh = t == null;
			if (fresh) {
				t = new Take();
				t.id = Store.nextId("take");
				t.posterId = p.id;
				t.customerId = a.id;
				t.ownerId = p.ownerId;
				takes.put(t.id, t);
			}
			t.content = r.p("content", "");
			t.price = r.p("price");
			t.addressId = address == null ? 0 : address.id;
			t.address = address == null ? null : address.text();
			t.dateTime = String.valueOf(System.currentTimeMillis());
			Orders.tell(p.ownerId, a, p, (fresh ? "参与代取：" : "修改代取：") + t.price);
			return Server.obj("result", 0, "commentId", t.id);
		});
		// P: postId, customerId. R: listPriceComment [{size (offers on the poster), and the user's offer}].
		Server.route("getTakeCustomerInfo.action", r -> {
			int posterId = r.i("postId", 0);
			Take mine = take(posterId, Server.toInt(r.p("customerId"), 0));
			JsonObject o = mine == null ? new JsonObject() : dto(mine, r.account());
			o.addProperty("size", takes(posterId).size());
			JsonArray list = new JsonArray();
			list.add(o);
			return Server.obj("listPriceComment", list);
		});
		// P: customerId, postIds ("1,2"). R: listMapComment [the user's offers on those posters].
		Server.route("getListTakePostPage.action", r -> {
			int customerId = Server.toInt(r.p("customerId"), 0);
			List<String> ids = Arrays.asList(r.p("postIds", "").replaceAll("[\\[\\]\\s]", "").split("[,;]"));
			JsonArray list = new JsonArray();
			for (Take t : takes.values()) {
				if (t.customerId == customerId && ids.contains(String.valueOf(t.posterId))) {
					JsonObject o = dto(t, r.account());
					o.add("dataTime", o.remove("dateTime"));
					list.add(Server.put(o, "postId", t.posterId));
				}
			}
			return Server.obj("listMapComment", list);
		});
		// P: index, size, customerId, pid?. R: takeAllPoster [posters the user offered to take], commentLength, pid.
		Server.route("getTakePoster.action", r -> {
			int customerId = Server.toInt(r.p("customerId"), 0);
			List<Take> mine = new ArrayList<Take>();
			for (Take t : takes.values()) {
				if (t.customerId == customerId && Posters.poster(t.posterId) != null) {
					mine.add(0, t);
				}
			}
			int index = Math.max(0, r.i("index", 0));
			int size = Math.max(1, r.i("size", 10));
			JsonArray list = new JsonArray();
			for (int i = index; i < mine.size() && i < index + size; i++) {
				Take t = mine.get(i);
				Posters.Poster p = Posters.poster(t.posterId);
				JsonObject o = Posters.item(p);
				Server.put(o, "customerId", p.ownerId, "posterPrice", t.price, "shareNumber", p.shareNumber, "takeSize",
						takes(p.id).size(), "aliPay", p.aliPay, "posterStatus", String.valueOf(t.status));
				list.add(o);
			}
			return Server.obj("takeAllPoster", list, "commentLength", mine.size(), "pid",
					mine.isEmpty() ? 0 : mine.get(0).posterId);
		});
		// The owner picks a taker. P: customerId (the taker), postId. R: status 0 + addressee, number, address of
		// the offer; 1 refused.
		Server.route("receiveOrder.action", r -> {
			Take t = take(r.i("postId", 0), Server.toInt(r.p("customerId"), 0));
			Store.Account a = r.account();
			if (t == null || a == null || a.id != t.ownerId) {
				return Server.obj("status", 1);
			}
			t.status = Math.max(t.status, PICKED);
			Addresses.Address address = Addresses.address(t.addressId);
			Orders.tell(t.customerId, a, Posters.poster(t.posterId), "你的代取已被选中");
			return Server.obj("status", 0, "commentId", t.id, "address", t.address, "addressee",
					address == null ? null : address.addressee, "number", address == null ? null : address.telephone);
		});
		// P: customerId, postId. R: status 0 + receiveOrder {username, address, customerId, orderId, mobile, account}
		// of the picked offer (the user's own, or, for the owner, the one picked); 1 without one.
		Server.route("receiveOrderInfo.action", r -> {
			int posterId = r.i("postId", 0);
			Take t = take(posterId, Server.toInt(r.p("customerId"), 0));
			if (t == null || t.status < PICKED) {
				t = null;
				for (Take each : takes(posterId)) {
					if (each.status >= PICKED && each.ownerId == Server.toInt(r.p("customerId"), 0)) {
						t = each;
					}
				}
			}
			Store.Account taker = t == null ? null : Store.account(t.customerId);
			if (taker == null) {
				return Server.obj("status", 1);
			}
			Addresses.Address address = Addresses.address(t.addressId);
			return Server.obj("status", 0, "receiveOrder", Server.obj("username", taker.username, "address",
					t.address == null ? "" : t.address, "customerId", taker.id, "orderId", String.valueOf(t.id),
					"mobile", address == null ? taker.mobile : address.telephone, "account", taker.aliPay));
		});
		// The taker finishes. P: customerId (the taker), postId, price, address, commentOwnerId. R: status 0/1.
		Server.route("confirmOrder.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Take t = a == null ? null : take(r.i("postId", 0), a.id);
			if (t == null || t.status < PICKED) {
				return Server.obj("status", 1);
			}
			t.status = FINISHED;
			if (r.p("price", null) != null) {
				t.price = r.p("price");
			}
			if (r.p("address", null) != null) {
				t.address = r.p("address");
			}
			Orders.tell(t.ownerId, a, Posters.poster(t.posterId), "代取已完成：" + t.price);
			return Server.obj("status", 0);
		});
		// P: commentId (the offer), type (its new status). R: status 0, 1 refused (not the owner's nor the taker's).
		Server.route("operationOrder.action", r -> {
			Take t = takes.get(r.i("commentId", 0));
			Store.Account a = r.account();
			int type = r.i("type", -1);
			if (t == null || a == null || (a.id != t.ownerId && a.id != t.customerId) || type < 0) {
				return Server.obj("status", 1);
			}
			t.status = type;
			Orders.tell(a.id == t.ownerId ? t.customerId : t.ownerId, a, Posters.poster(t.posterId), "代取状态：" + type);
			return Server.obj("status", 0);
		});
	}

	/** The user's offer on the poster, or null. */
	public static Take take(int posterId, int customerId) {
		synchronized (Store.class) {
			for (Take t : takes.values()) {
				if (t.posterId == posterId && t.customerId == customerId) {
					return t;
				}
			}
			return null;
		}
	}

	/** The offers on the poster, oldest first. */
	public static List<Take> takes(int posterId) {
		synchronized (Store.class) {
			List<Take> list = new ArrayList<Take>();
			for (Take t : takes.values()) {
				if (t.posterId == posterId) {
					list.add(t);
				}
			}
			return list;
		}
	}

	/**
	 * An offer as the lists show it; the address, addressee and number only for the poster's owner and the
	 * taker (addressId is always there, 0 for others).
	 */
	private static JsonObject dto(Take t, Store.Account viewer) {
		Store.Account taker = Store.account(t.customerId);
		JsonObject o = Server.obj("commentId", t.id, "customerId", t.customerId, "content", t.content, "price", t.price,
				"headerPath", taker == null ? null : taker.headerPath(), "userName", taker == null ? null : taker.username,
				"aliPay", taker == null ? null : taker.aliPay, "dateTime", t.dateTime, "addressId", 0);
		if (viewer != null && (viewer.id == t.ownerId || viewer.id == t.customerId)) {
			Addresses.Address address = Addresses.address(t.addressId);
			Server.put(o, "addressId", t.addressId, "address", t.address == null ? "" : t.address, "addressee",
					address == null ? "" : address.addressee, "number", address == null ? "" : address.telephone);
		}
		return o;
	}
}
