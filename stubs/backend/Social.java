package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (stands in for the app's backend): the social part. Follow and unfollow
 * (Store.Account.follows), the follow, fans and contact lists, the blacklist, the uploaded address
 * book, and feedback. A new follow stores a message for the user followed (type 7).
 */
public class Social {

	/** One feedback text as sent. */
	public static class Feedback {
		public int id;
		public int customerId;
		public String content;
		public String time;
	}

	/** Blacklisted account ids, by the id of the account that set them. */
	private static final Map<Integer, Set<Integer>> blackLists = new HashMap<Integer, Set<Integer>>();
	/** The last address book uploaded ([{name, mobile}]), by account id. */
	private static final Map<Integer, JsonArray> addressBooks = new HashMap<Integer, JsonArray>();
	private static final List<Feedback> feedbacks = new ArrayList<Feedback>();

	static void register() {
		// P: customerId, attentionId, type ("1" or "cancle" = unfollow, else follow). R: envelope + result 1.
		Server.route("account/attention.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Store.Account target = Store.account(r.p("attentionId"));
			if (target == null) {
				return Server.fail(506);
			}
			if (target == a) {
				return Server.fail(201);
			}
			setFollow(a, target, !isUnfollow(r.p("type")));
			return Server.okResult();
		});
		// Two shapes. With attentionType (P: id, attentionId, attentionType): follow or unfollow, R: setTingResult 0.
		// Without (P: id, attentionId = comma ids): R: setTingResult "0" when id follows them all, else "1".
		Server.route("attention.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("id"));
			if (a == null) {
				return Server.obj("setTingResult", "1");
			}
			List<Store.Account> targets = new ArrayList<Store.Account>();
			for (String id : r.p("attentionId", "").split("[,;]")) {
				Store.Account target = Store.account(id.trim());
				if (target == null || target == a) {
					return Server.obj("setTingResult", "1");
				}
				targets.add(target);
			}
			if (targets.isEmpty()) {
				return Server.obj("setTingResult", "1");
			}
			if (r.p("attentionType") != null) {
				for (Store.Account target : targets) {
					setFollow(a, target, !isUnfollow(r.p("attentionType")));
				}
				return Server.obj("setTingResult", "0");
			}
			for (Store.Account target : targets) {
				if (!a.follows.contains(target.id)) {
					return Server.obj("setTingResult", "1");
				}
			}
			return Server.obj("setTingResult", "0");
		});
		// P: customerId. R: envelope + friendAcountInfos [cards of the accounts it follows].
		Server.route("account/getCustomerFocusList.json", r -> {
			Store.Account a = Store.account(r.p("customerId"));
			if (a == null) {
				return Server.fail(506);
			}
			return Server.put(Server.ok(), "friendAcountInfos", cards(follows(a), r.account()));
		});
		// P: customerId. R: envelope + fansAccountInfoDTOs [cards of the accounts that follow it].
		Server.route("account/getCustomerFansList.json", r -> {
			Store.Account a = Store.account(r.p("customerId"));
			if (a == null) {
				return Server.fail(506);
			}
			return Server.put(Server.ok(), "fansAccountInfoDTOs", cards(fans(a), r.account()));
		});
		// P: customerId, index (offset), size. R: envelope + contactAcountInfos [follows, then fans not followed].
		Server.route("account/getAllFansAndFocus.json", r -> {
			Store.Account a = Store.account(r.p("customerId"));
			if (a == null) {
				return Server.fail(506);
			}
			Set<Store.Account> all = new LinkedHashSet<Store.Account>(follows(a));
			all.addAll(fans(a));
			List<Store.Account> list = new ArrayList<Store.Account>(all);
			int from = Math.max(0, r.i("index", 0));
			int to = Math.min(list.size(), from + Math.max(0, r.i("size", 10)));
			return Server.put(Server.ok(), "contactAcountInfos",
					cards(from < to ? list.subList(from, to) : new ArrayList<Store.Account>(), r.account()));
		});
		// P: customerId. R: envelope + accountInfoDTOs [cards of the accounts it blacklisted].
		Server.route("account/getBlackList.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			List<Store.Account> list = new ArrayList<Store.Account>();
			for (Integer id : blackList(a)) {
				if (Store.account(id) != null) {
					list.add(Store.account(id));
				}
			}
			return Server.put(Server.ok(), "accountInfoDTOs", cards(list, a));
		});
		// P: customerId, blackListId, operate ("0" = take off, else put on). R: envelope + result 1.
		Server.route("account/updateBlackList.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			return setBlack(a, r.p("blackListId"), r.p("operate")) ? Server.okResult() : Server.fail(506);
		});
		// P: customerId, ownerId (the other account), type ("0" = take off, else put on). R: status 0, else 1.
		Server.route("blackListSetTing.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null || !setBlack(a, r.p("ownerId"), r.p("type"))) {
				return Server.obj("status", 1);
			}
			return Server.obj("status", 0);
		});
		// P: localFriendList ([{name, mobile}]), mobile, location, token?. Stores the address book of the
		// account (the token's, else the phone's). R: status 0 + localFriends [cards of the registered
		// contacts, each with the contact's name as localName], else status 1.
		Server.route("obtainLocalFriend.action", r -> {
			Store.Account a = r.account() != null ? r.account() : Store.accountByMobile(r.p("mobile"));
			JsonElement sent = r.p("localFriendList") == null ? null : JsonParser.parseString(r.p("localFriendList"));
			if (a == null || sent == null || !sent.isJsonArray()) {
				return Server.obj("status", 1);
			}
			addressBooks.put(a.id, sent.getAsJsonArray());
			JsonArray friends = new JsonArray();
			for (JsonElement e : sent.getAsJsonArray()) {
				Store.Account friend = e.isJsonObject() ? Store.accountByMobile(Server.str(e.getAsJsonObject(), "mobile"))
						: null;
				if (friend != null && friend != a) {
					friends.add(Server.put(Accounts.card(friend, a), "localName",
							Server.str(e.getAsJsonObject(), "name")));
				}
			}
			return Server.obj("status", 0, "localFriends", friends);
		});
		// P: customerId, content. R: envelope + result 1.
		Server.route("manager/feedBack.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			if (r.p("content", "").trim().length() == 0) {
				return Server.fail(201);
			}
			Feedback f = new Feedback();
			f.id = Store.nextId("feedback");
			f.customerId = a.id;
			f.content = r.p("content");
			f.time = Store.now();
			feedbacks.add(f);
			Server.log("feedback " + f.id + " from account " + a.id + ": " + f.content);
			return Server.okResult();
		});
	}

	/** The feedback texts sent, oldest first. */
	public static List<Feedback> feedbacks() {
		synchronized (Store.class) {
			return new ArrayList<Feedback>(feedbacks);
		}
	}

	/** The accounts a follows, in the order followed. */
	public static List<Store.Account> follows(Store.Account a) {
		synchronized (Store.class) {
			List<Store.Account> list = new ArrayList<Store.Account>();
			for (Integer id : a.follows) {
				if (Store.account(id) != null) {
					list.add(Store.account(id));
				}
			}
			return list;
		}
	}

	/** The accounts that follow a. */
	public static List<Store.Account> fans(Store.Account a) {
		synchronized (Store.class) {
			List<Store.Account> list = new ArrayList<Store.Account>();
			for (Store.Account other : Store.accounts()) {
				if (other.follows.contains(a.id)) {
					list.add(other);
				}
			}
			return list;
		}
	}

	/** The ids a blacklisted, in the order set. */
	public static List<Integer> blackList(Store.Account a) {
		synchronized (Store.class) {
			Set<Integer> set = blackLists.get(a.id);
			return set == null ? new ArrayList<Integer>() : new ArrayList<Integer>(set);
		}
	}

	/**
	 * A message about what sender did, for Store.storeMessage, with the keys PushService reads: type as
	 * MessageCache counts them (1 receive, 3 share, 4 comment, 5 like, 7 follow, 8 reply; others are
	 * system messages). When the message is about a poster, its id, owner name, content, type and
	 * first image go along.
	 */
	public static JsonObject message(Store.Account sender, int type, String content, int contentType,
			JsonObject messageBigData, Integer posterId) {
		Posters.Poster poster = posterId == null ? null : Posters.poster(posterId);
		Store.Account owner = poster == null ? null : Store.account(poster.ownerId);
		return Server.obj("id", 0, "senderId", sender.id, "senderHeaderPath",
				sender.headerPath(), "senderName", sender.username, "content", content, "posterId",
				posterId == null ? null : String.valueOf(posterId), "status", "0", "type", String.valueOf(type),
				"contentType", contentType, "isDelete", 0, "posterOwnerName", owner == null ? null : owner.username,
				"posterContent", poster == null ? null : poster.content, "posterType",
				poster == null ? null : String.valueOf(poster.type), "posterBigDataDTO",
				poster == null || poster.images.isEmpty() ? null : poster.images.get(0).deepCopy(), "messageBigDataDTO",
				messageBigData);
	}

	private static boolean isUnfollow(String type) {
		return "1".equals(type) || "cancle".equals(type);
	}

	/** Follows or unfollows; a new follow stores a message for the account followed. */
	private static void setFollow(Store.Account a, Store.Account target, boolean follow) {
		if (!follow) {
			a.follows.remove(target.id);
		} else if (a.follows.add(target.id)) {
			Store.storeMessage(target.id, message(a, 7, "\u5173\u6ce8\u4e86\u4f60", 3, null, null));
		}
	}

	private static boolean setBlack(Store.Account a, String otherId, String operate) {
		Store.Account other = Store.account(otherId);
		if (other == null || other == a) {
			return false;
		}
		Set<Integer> set = blackLists.get(a.id);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			blackLists.put(a.id, set);
		}
		if ("0".equals(operate)) {
			set.remove(other.id);
		} else {
			set.add(other.id);
		}
		return true;
	}

	private static JsonArray cards(List<Store.Account> list, Store.Account viewer) {
		JsonArray array = new JsonArray();
		for (Store.Account a : list) {
			array.add(Accounts.card(a, viewer));
		}
		return array;
	}
}
