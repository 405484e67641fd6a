package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stands in for the app's backend): addresses. A user's delivery addresses (one
 * of them the default, listed first), the older saveOrUpdateAddress.action form of them, the shop
 * address of a seller, and the position a poster was published at.
 */
public class Addresses {

	/** One delivery address. Fields are public so that other domains and tests can read them. */
	public static class Address {
		public int id;
		public int userId;
		public String addressee;
		public String telephone;
		/** 1 = the default address. */
		public int status;
		public String address;
		public int provinceId;
		public int cityId;
		public int countyId;
		public int streetId;
		public String postCode;

		/** The whole address as one line: province, city, county, street, then the rest. */
		public String text() {
			StringBuilder sb = new StringBuilder();
			for (int id : new int[] { provinceId, cityId, countyId, streetId }) {
				sb.append(Districts.name(id));
			}
			return sb.append(address == null ? "" : address).toString();
		}
	}

	/** A seller's shop address: the text, the city and "lng,lat". */
	public static class ShopAddress {
		public String address;
		public String city;
		public String location;
	}

	private static final Map<Integer, Address> addresses = new LinkedHashMap<Integer, Address>();
	private static final Map<Integer, ShopAddress> shops = new HashMap<Integer, ShopAddress>();
	private static final Map<Integer, String> posterPositions = new HashMap<Integer, String>();

	static void register() {
		// P: data = {userId, address, status, addressee, telephone, provinceId, cityId, countyId, streetId,
		// postCode}. R: envelope.
		Server.route("order/createAddress.json", r -> {
			JsonObject data = r.json("data");
			Store.Account a = data == null ? null : Accounts.owner(r, Server.str(data, "userId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Address address = new Address();
			address.id = Store.nextId("address");
			address.userId = a.id;
			fill(address, data);
			addresses.put(address.id, address);
			settle(address);
			return Server.ok();
		});
		// P: data = the same plus addressId. R: envelope.
		Server.route("order/editAddress.json", r -> {
			JsonObject data = r.json("data");
			Store.Account a = data == null ? null : Accounts.owner(r, Server.str(data, "userId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Address address = addresses.get(Server.toInt(Server.str(data, "addressId"), 0));
			if (address == null || address.userId != a.id) {
				return Server.fail(201);
			}
			fill(address, data);
			settle(address);
			return Server.ok();
		});
		// P: customerId, addressId. R: envelope + result 1.
		Server.route("order/deleteAddress.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Address address = addresses.get(r.i("addressId", 0));
			if (a == null || address == null || address.userId != a.id) {
				return Server.fail(6202);
			}
			addresses.remove(address.id);
			List<Address> left = list(a.id);
			if (address.status == 1 && !left.isEmpty()) {
				left.get(0).status = 1;
			}
			return Server.okResult();
		});
		// P: customerId. R: envelope + addressDtos [address], the default first.
		Server.route("order/getAddressList.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			JsonArray list = new JsonArray();
			for (Address address : list(a.id)) {
				list.add(dto(address));
			}
			return Server.put(Server.ok(), "addressDtos", list);
		});
		// The older form. P: customerId, address, number, addressee, status, id? (edit). R: saveOrUpdaterResult
		// 0 = saved, 1 = refused.
		Server.route("saveOrUpdateAddress.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null || r.p("address", null) == null) {
				return Server.obj("saveOrUpdaterResult", 1);
			}
			Address address;
			if (r.p("id", null) != null) {
				address = addresses.get(r.i("id", 0));
				if (address == null || address.userId != a.id) {
					return Server.obj("saveOrUpdaterResult", 1);
				}
			} else {
				address = new Address();
				address.id = Store.nextId("address");
				address.userId = a.id;
				addresses.put(address.id, address);
			}
			address.address = r.p("address");
			address.telephone = r.p("number");
			address.addressee = r.p("addressee");
			address.status = r.i("status", 0);
			settle(address);
			return Server.obj("saveOrUpdaterResult", 0, "addressId", address.id);
		});
		// P: pid, customerId, position. R: result 0 + position (1 when the poster is not the user's).
		Server.route("addPublishAddress.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			int pid = r.i("pid", 0);
			if (a == null || pid <= 0 || Orders.ownerOf(pid) != a.id) {
				return Server.obj("result", 1);
			}
			posterPositions.put(pid, r.p("position"));
			return Server.obj("result", 0, "position", r.p("position"));
		});
		// P: data = {userId, address, city, location "lng,lat"}. R: envelope.
		Server.route("order/createOrEditShopAddress.json", r -> {
			JsonObject data = r.json("data");
			Store.Account a = data == null ? null : Accounts.owner(r, Server.str(data, "userId"));
			if (a == null) {
				return Server.fail(6202);
			}
			ShopAddress shop = new ShopAddress();
			shop.address = Server.str(data, "address");
			shop.city = Server.str(data, "city");
			shop.location = Server.str(data, "location");
			shops.put(a.id, shop);
			return Server.ok();
		});
	}

	public static Address address(int id) {
		synchronized (Store.class) {
			return addresses.get(id);
		}
	}

	/** The user's default address, or null. */
	public static Address defaultAddress(int userId) {
		synchronized (Store.class) {
			List<Address> list = list(userId);
			return list.isEmpty() || list.get(0).status != 1 ? null : list.get(0);
		}
	}

	/** The seller's shop address, or null. */
	public static ShopAddress shop(int userId) {
		synchronized (Store.class) {
			return shops.get(userId);
		}
	}

	/** The position a poster was published at, or null. */
	public static String posterPosition(int posterId) {
		synchronized (Store.class) {
			return posterPositions.get(posterId);
		}
	}

	/** The user's addresses, the default first. */
	static List<Address> list(int userId) {
		List<Address> list = new ArrayList<Address>();
		for (Address address : addresses.values()) {
			if (address.userId == userId) {
				list.add(address.status == 1 ? 0 : list.size(), address);
			}
		}
		return list;
	}

	/** An address as getAddressList shows it. */
	static JsonObject dto(Address a) {
		return Server.obj("addressId", a.id, "addressee", a.addressee, "telephone", a.telephone, "status", a.status,
				"address", a.address, "userId", a.userId, "provinceId", a.provinceId, "cityId", a.cityId, "countyId",
				a.countyId, "streetId", a.streetId, "province", Districts.name(a.provinceId), "city",
				Districts.name(a.cityId), "county", Districts.name(a.countyId), "street", Districts.name(a.streetId),
				"postCode", a.postCode == null ? "" : a.postCode);
	}

	private static void fill(Address address, JsonObject data) {
		address.address = Server.str(data, "address");
		address.addressee = Server.str(data, "addressee");
		address.telephone = Server.str(data, "telephone");
		address.status = Server.toInt(Server.str(data, "status"), 0);
		address.provinceId = Server.toInt(Server.str(data, "provinceId"), 0);
		address.cityId = Server.toInt(Server.str(data, "cityId"), 0);
		address.countyId = Server.toInt(Server.str(data, "countyId"), 0);
		address.streetId = Server.toInt(Server.str(data, "streetId"), 0);
		address.postCode = Server.str(data, "postCode");
	}

	/** Keeps one default per user: a new default clears the others, and a user's only address is it. */
	private static void settle(Address changed) {
		List<Address> list = list(changed.userId);
		if (list.size() == 1) {
			changed.status = 1;
		}
		for (Address other : list) {
			if (changed.status == 1 && other != changed) {
				other.status = 0;
			}
		}
		if (changed.status == 0 && defaultAddress(changed.userId) == null && !list.isEmpty()) {
			list.get(0).status = 1;
		}
	}
}
