package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Replacement server (stands in for the app's backend): messages. A user's messages are the ones
 * stored for them through Store.storeMessage (by this domain and the others); message sync hands them
 * out in pages from the syncKey the app sends, in the shape PushService reads. Private letters (text,
 * an uploaded image or a voice file), read marks, deletes, and the stored voice files.
 */
public class Messages {

	/** Messages per sync page; hasMore 1 makes the app sync again at once. */
	static final int PAGE = 20;
	/** The private letter type. */
	static final String PRIVATE = "10";
	/** Type given to a stored message without one: a system message (the app has no category for 6). */
	static final String SYSTEM = "6";
	/** Types that PushService reads poster keys for (posterBigDataDTO must be present). */
	private static final Set<String> POSTER_TYPES = new HashSet<String>(Arrays.asList("1", "2", "3", "4", "5", "8"));

	static void register() {
		// P: customerId, syncKey ("0" at first). R: envelope + hasMore + syncKey + messageDTOs [MSG].
		// The syncKey is the number of the user's messages handed out so far; one the server never
		// gave (not a number, or past the end) gets 7102, and the app starts again from "0".
		Server.route("message/syncMessages.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			List<Store.Message> list = Store.messages(a.id);
			String key = r.p("syncKey", "0");
			int from = key.matches("\\d{1,9}") ? Integer.parseInt(key) : -1;
			if (from < 0 || from > list.size()) {
				return Server.fail(7102);
			}
			int to = Math.min(list.size(), from + PAGE);
			JsonArray dtos = new JsonArray();
			for (int i = from; i < to; i++) {
				dtos.add(dto(list.get(i)));
			}
			return Server.put(Server.ok(), "hasMore", to < list.size() ? 1 : 0, "syncKey", String.valueOf(to),
					"messageDTOs", dtos);
		});
		// P: customerId, messageIds ("5;6;"), op ("1" = delete, else mark read). R: envelope + result 1.
		Server.route("message/updateMessages.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Set<String> ids = new HashSet<String>(Arrays.asList(r.p("messageIds", "").split("[;,]")));
			mark(a.id, "1".equals(r.p("op")) ? 1 : 2, d -> ids.contains(Server.str(d, "id")));
			return Server.okResult();
		});
		// P: customerId, types ("4;8"), op (1 = clear, 2 = mark read), syncKey. R: envelope + result 1.
		Server.route("message/updateMessagesByType.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			int op = r.i("op", 0);
			if (a == null) {
				return Server.fail(6202);
			}
			if (op != 1 && op != 2) {
				return Server.fail(201);
			}
			Set<String> types = new HashSet<String>(Arrays.asList(r.p("types", "").split("[;,]")));
			mark(a.id, op, d -> types.contains(type(d)));
			return Server.okResult();
		});
		// P: customerId, toCustomerId (the other user), op (1 = clear, 2 = mark read), syncKey.
		// R: envelope + result 1. It acts on the letters the other user sent this one.
		Server.route("message/updatePrivateMessages.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			int op = r.i("op", 0);
			if (a == null) {
				return Server.fail(6202);
			}
			if (op != 1 && op != 2) {
				return Server.fail(201);
			}
			String other = r.p("toCustomerId", "");
			mark(a.id, op, d -> PRIVATE.equals(type(d)) && other.equals(Server.str(d, "senderId")));
			return Server.okResult();
		});
		// P: customerId. Deletes all of the user's messages. R: envelope + result 1.
		Server.route("message/deleteMessage.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			mark(a.id, 1, d -> true);
			return Server.okResult();
		});
		// P: customerId, otherId, token, uid. Deletes the letters otherId sent. R: status "0", or "1".
		Server.route("clearPrivateMessage.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			String other = r.p("otherId", null);
			if (a == null || other == null) {
				return Server.obj("status", "1");
			}
			mark(a.id, 1, d -> PRIVATE.equals(type(d)) && other.equals(Server.str(d, "senderId")));
			return Server.obj("status", "0");
		});
		// P: customerId, data = {id:0, customerId, senderId, toId, content, contentType (3 text,
		// 0 image, 1 voice), messageBigDataDTO (BDout of the uploaded file, for 0 and 1)}.
		// R: envelope + result 1 + id + time. The letter is stored for toId, who gets the chat notice.
		Server.route("message/sendPrivateMessage.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			JsonObject data = r.json("data");
			if (a == null) {
				return Server.fail(6202);
			}
			if (data == null) {
				return Server.fail(201);
			}
			Store.Account to = Store.account(Server.str(data, "toId"));
			if (to == null) {
				return Server.fail(506);
			}
			int contentType = Server.toInt(Server.str(data, "contentType"), 3);
			JsonObject file = null;
			if (contentType == 0 || contentType == 1) {
				file = Store.bdFromApp(data.has("messageBigDataDTO") && data.get("messageBigDataDTO").isJsonObject()
						? data.getAsJsonObject("messageBigDataDTO") : null);
				if (file == null) {
					return Server.fail(201);
				}
			} else if (contentType != 3) {
				return Server.fail(201);
			}
			String content = Server.str(data, "content");
			if (content == null || content.length() == 0) {
				return Server.fail(201);
			}
			JsonObject letter = Server.obj("type", PRIVATE, "isDelete", 0, "status", "0", "senderId", a.id,
					"senderName", a.username, "senderHeaderPath", a.headerPath(), "content", content, "contentType",
					contentType, "posterId", null, "toId", to.id, "toName", to.username, "toHeaderPath",
					to.headerPath(), "messageBigDataDTO", file, "time", String.valueOf(System.currentTimeMillis()));
			Store.Message m = Store.storeMessage(to.id, letter);
			return Server.put(Server.okResult(), "id", m.id, "time", Server.str(letter, "time"));
		});
		// P: id (the stored file's id, or its path), uid. R: voiceData = the file in Base64.
		Server.route("getVoice.action", r -> {
			Store.Image voice = Store.image(r.i("id", -1));
			if (voice == null) {
				voice = Store.imageByPath(r.p("id"));
			}
			if (voice == null) {
				return null;
			}
			return Server.obj("voiceData", Base64.getEncoder().encodeToString(voice.bytes));
		});
	}

	/**
	 * A stored message as the app reads it (MSG): the stored keys, with those PushService needs
	 * filled in (sender and receiver from their accounts), and the time as milliseconds text.
	 */
	static JsonObject dto(Store.Message m) {
		JsonObject d = m.data.deepCopy();
		String type = type(d);
		d.addProperty("type", type);
		fill(d, "isDelete", 0);
		fill(d, "status", "0");
		fill(d, "content", "");
		fill(d, "contentType", 3);
		fill(d, "posterId", null);
		Store.Account sender = Store.account(Server.str(d, "senderId"));
		fill(d, "senderId", null);
		fill(d, "senderName", sender == null ? null : sender.username);
		fill(d, "senderHeaderPath", sender == null ? null : sender.headerPath());
		d.addProperty("time", millis(Server.str(d, "time")));
		if (POSTER_TYPES.contains(type)) {
			fill(d, "posterBigDataDTO", null);
		}
		if (PRIVATE.equals(type)) {
			Store.Account to = Store.account(m.userId);
			fill(d, "toId", m.userId);
			fill(d, "toName", to == null ? null : to.username);
			fill(d, "toHeaderPath", to == null ? null : to.headerPath());
			fill(d, "messageBigDataDTO", null);
		}
		return d;
	}

	/** Marks the user's messages that match: op 1 deletes them (isDelete 1), op 2 marks them read. */
	private static void mark(int userId, int op, Predicate<JsonObject> which) {
		for (Store.Message m : Store.messages(userId)) {
			if (which.test(m.data)) {
				if (op == 1) {
					m.data.addProperty("isDelete", 1);
				} else {
					m.data.addProperty("status", "1");
				}
			}
		}
	}

	private static String type(JsonObject d) {
		String type = Server.str(d, "type");
		return type == null ? SYSTEM : type;
	}

	/** Adds the member when it is absent or JSON null. */
	private static void fill(JsonObject o, String name, Object value) {
		if (!o.has(name) || o.get(name).isJsonNull()) {
			o.add(name, Server.json(value));
		}
	}

	/** Milliseconds text: kept when it is one, read from yyyy-MM-dd HH:mm:ss, else now. */
	private static String millis(String time) {
		if (time != null && time.matches("\\d+")) {
			return time;
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (Exception e) {
			return String.valueOf(System.currentTimeMillis());
		}
	}
}
