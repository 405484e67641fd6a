package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * State of the replacement server (stands in for the app's backend): in memory only, made only by
 * requests. Shared state lives here (accounts, tokens, images, messages, an id allocator); a domain
 * may keep its own state in its own class. Handlers run under the lock of this class (Server holds
 * it while a handler runs), and so do the accessors below.
 */
public class Store {

	/** One account. Fields are public so that domains and tests can read them. */
	public static class Account {
		public int id;
		public String mobile;
		/** MD5 hex of the password, as the app sends it. */
		public String password;
		/** WeChat id linked to the account, or null. */
		public String weixinNo;
		public String username;
		public String sex;
		public String age;
		public String introduce;
		public String aliPay;
		/** MD5 hex of the pay password, or null. */
		public String payPassword;
		/** 1 marks a manager. */
		public int customerType;
		public float star;
		public BigDecimal amount = BigDecimal.ZERO;
		/** Avatar (the placeholder avatar.png until the person sets one) and background as BD objects, or null. */
		public JsonObject header;
		public JsonObject background;
		/** Device location sent at the last login. */
		public String position;
		/** Ids of the accounts this account follows. */
		public final Set<Integer> follows = new LinkedHashSet<Integer>();

		/** Avatar URL, or null. */
		public String headerPath() {
			return header == null ? null : Server.str(header, "path");
		}

		/** Chat users of the account: the phone, and the WeChat id when linked. */
		public List<String> chatUsers() {
			List<String> users = new ArrayList<String>();
			if (mobile != null) {
				users.add(mobile);
			}
			if (weixinNo != null) {
				users.add(weixinNo);
			}
			return users;
		}
	}

	/** One stored file (an image, a voice recording). */
	public static class Image {
		public int id;
		public String key;
		public String uuid;
		public String bucket;
		public String mimeType;
		public int width;
		public int height;
		public byte[] bytes;
		/** Account that asked for the upload token, or 0. */
		public int owner;

		/** Absolute URL that serves the bytes (a ?imageView2/... query is ignored). */
		public String path() {
			return Images.pathOf(this);
		}
	}

	/** One message stored for a user (the shape is the message domain's). */
	public static class Message {
		public int id;
		public int userId;
		public JsonObject data;
	}

	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private static final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private static final Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
	private static final Map<String, Integer> imageKeys = new HashMap<String, Integer>();
	private static final List<Message> messages = new ArrayList<Message>();
	private static final Map<String, String> verifyCodes = new HashMap<String, String>();
	/** The placeholder avatar, stored with the first account. */
	private static Image avatar;

	/** Next id of a kind ("account", "image", "message", "poster"...), from 1 up. */
	public static synchronized int nextId(String kind) {
		Integer last = ids.get(kind);
		int id = last == null ? 1 : last + 1;
		ids.put(kind, id);
		return id;
	}

	// ---------------------------------------------------------------- accounts

	/** Makes an account with the next id, the placeholder avatar, and its chat user (the phone, with the password). */
	public static synchronized Account newAccount(String mobile, String password) {
		if (avatar == null) {
			try {
				byte[] bytes = Server.readAll(Store.class.getResourceAsStream("avatar.png"));
				int[] size = Images.size(bytes);
				avatar = putImage("avatar.png", bytes, "image/png", size[0], size[1], 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Account a = new Account();
		a.id = nextId("account");
		a.mobile = mobile;
		a.password = password;
		a.header = bd(avatar);
		a.customerType = Manager.isManagerPhone(mobile) ? 1 : 0;
		accounts.put(a.id, a);
		Chat.addUser(mobile, password);
		return a;
	}

	public static synchronized Account account(int id) {
		return accounts.get(id);
	}

	/** Account by id text, or null. */
	public static synchronized Account account(String id) {
		int n = Server.toInt(id, -1);
		return n < 0 ? null : accounts.get(n);
	}

	public static synchronized Account accountByMobile(String mobile) {
		if (mobile == null) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (mobile.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	public static synchronized Account accountByWeixin(String weixinNo) {
		if (weixinNo == null) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (weixinNo.equals(a.weixinNo)) {
				return a;
			}
		}
		return null;
	}

	public static synchronized List<Account> accounts() {
		return new ArrayList<Account>(accounts.values());
	}

	/** A new login token that names the account. */
	public static synchronized String newToken(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.id);
		return token;
	}

	/** The account a token names, or null. */
	public static synchronized Account accountByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : accounts.get(id);
	}

	/** Remembers the verify code sent to a phone. */
	static synchronized void putVerifyCode(String mobile, String code) {
		verifyCodes.put(mobile, code);
	}

	/** The last verify code sent to a phone (what the SMS said), or null. */
	public static synchronized String verifyCode(String mobile) {
		return verifyCodes.get(mobile);
	}

	// ---------------------------------------------------------------- images

	/** Stores bytes under a key (a later upload under the same key replaces it) and gives the image. */
	public static synchronized Image putImage(String key, byte[] bytes, String mimeType, int width, int height, int owner) {
		Image image = new Image();
		image.id = nextId("image");
		image.key = key;
		image.uuid = UUID.randomUUID().toString();
		image.bucket = "xmen";
		image.bytes = bytes;
		image.mimeType = mimeType;
		image.width = width;
		image.height = height;
		image.owner = owner;
		images.put(image.id, image);
		imageKeys.put(key, image.id);
		return image;
	}

	public static synchronized Image image(int id) {
		return images.get(id);
	}

	public static synchronized Image imageByKey(String key) {
		Integer id = key == null ? null : imageKeys.get(key);
		return id == null ? null : images.get(id);
	}

	/** The stored image a path (or a path with a query) points at, or null. */
	public static synchronized Image imageByPath(String path) {
		if (path == null) {
			return null;
		}
		for (Image image : images.values()) {
			if (path.equals(image.path()) || path.startsWith(image.path() + "?")) {
				return image;
			}
		}
		return null;
	}

	/** BD of a stored image: {id, width, height, bucket, uuid, mimeType, size, path, labelDTOs:null}. */
	public static JsonObject bd(Image image) {
		return Server.obj("id", image.id, "width", image.width, "height", image.height, "bucket", image.bucket,
				"uuid", image.uuid, "mimeType", image.mimeType, "size", image.bytes.length, "path", image.path(),
				"labelDTOs", null);
	}

	/**
	 * BD from the image JSON the app sends (BDout: {id:0, path, uuid, ..., labelDTOs:[...]}): the stored
	 * image it names (by id, path or uuid) with the tags sent, or null when it names none. Tags keep
	 * labelContent, labelType and width/height (the tag's x/y).
	 */
	public static synchronized JsonObject bdFromApp(JsonObject sent) {
		if (sent == null) {
			return null;
		}
		Image image = null;
		int id = Server.toInt(Server.str(sent, "id"), 0);
		if (id > 0) {
			image = images.get(id);
		}
		if (image == null) {
			image = imageByPath(Server.str(sent, "path"));
		}
		if (image == null) {
			String uuid = Server.str(sent, "uuid");
			for (Image i : images.values()) {
				if (uuid != null && uuid.equals(i.uuid)) {
					image = i;
				}
			}
		}
		if (image == null) {
			return null;
		}
		JsonObject bd = bd(image);
		JsonElement labels = sent.get("labelDTOs");
		if (labels != null && labels.isJsonArray() && labels.getAsJsonArray().size() > 0) {
			JsonArray out = new JsonArray();
			for (JsonElement l : labels.getAsJsonArray()) {
				if (l.isJsonObject()) {
					JsonObject lo = l.getAsJsonObject();
					out.add(Server.obj("labelContent", Server.str(lo, "labelContent"), "labelType",
							Server.str(lo, "labelType"), "width", Server.str(lo, "width"), "height",
							Server.str(lo, "height")));
				}
			}
			bd.add("labelDTOs", out);
		}
		return bd;
	}

	// ---------------------------------------------------------------- messages

	/**
	 * Stores a message for a user and sends the user's chat notice, so that LocalService syncs.
	 * The message domain fills the shape; this gives it an id (when it has none or 0) and a "time"
	 * (when it has none), and the notice carries its "type", id and "content".
	 */
	public static Message storeMessage(int userId, JsonObject data) {
		Message m = new Message();
		Account to;
		synchronized (Store.class) {
			m.id = Server.toInt(Server.str(data, "id"), 0);
			if (m.id <= 0) {
				m.id = nextId("message");
				data.addProperty("id", m.id);
			}
			if (Server.str(data, "time") == null) {
				data.addProperty("time", now());
			}
			m.userId = userId;
			m.data = data;
			messages.add(m);
			to = accounts.get(userId);
		}
		if (to != null) {
			Chat.notice(to, m.id, Server.str(data, "type"), Server.str(data, "content"), Server.str(data, "time"));
		}
		return m;
	}

	/** The messages stored for a user, oldest first. */
	public static synchronized List<Message> messages(int userId) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.userId == userId) {
				list.add(m);
			}
		}
		return list;
	}

	/** The time as the app shows it: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
