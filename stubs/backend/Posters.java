package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Replacement server (stands in for the app's backend): posters. Goods (type 0) with their specs,
 * skus, stock, shipping rules, images and image tags, and posts (type 2). Publishing in the app's
 * three flows (poster/createGoodPoster.json; poster/PublishGoodPoster.json with image/publishImage.json;
 * publishPoster.action with publishPosterImage.action), the detail, the home feed, the personal and
 * homepage lists, status changes, pins, likes (a like stores a message for the owner), share counts,
 * tags and their suggestions. Other domains read goods through {@link #poster(int)}, {@link #spec(int)},
 * {@link #all()} and show them with {@link #item(Poster)}.
 */
public class Posters {

	/** One poster: goods (type 0) or a post (type 2). Fields are public so that domains and tests can read them. */
	public static class Poster {
		public int id;
		public int ownerId;
		/** 0 goods, 2 post. */
		public int type;
		/** The text (for goods of the newer flow, their title). */
		public String content;
		/** Title of a post, or null. */
		public String title;
		/** Price of goods published without specs (the older flows), or null. */
		public BigDecimal price;
		/** Freight of the older flows (a number as text; null when free). */
		public String freight;
		/** Delivery way as the older flows name it, or null. */
		public String delivery;
		public String aliPay;
		/** 1 online, 0 taken off the shelf. */
		public int isOnline = 1;
		/** 1 deleted. */
		public int deleteFlag;
		/** 1 pinned on the owner's homepage. */
		public int isStick;
		/** Marked sold out by the owner: the lists then show a stock of 0. */
		public boolean soldOut;
		/** Set by moderation: a refused poster leaves the feed, the lists of others and the search. */
		public boolean refused;
		public int shareNumber;
		public String dateTime;
		public String updateTime;
		/** Images as BD, their tags in labelDTOs. */
		public final List<JsonObject> images = new ArrayList<JsonObject>();
		/** Specs of goods (empty for goods of the older flows and for posts). */
		public final List<Spec> specs = new ArrayList<Spec>();
		/** Shipping rules (SHIP), with the ids the server gave them. */
		public final List<JsonObject> shipping = new ArrayList<JsonObject>();
		/** Accounts that like the poster. */
		public final Set<Integer> likes = new LinkedHashSet<Integer>();
		/** Set by PublishGoodPoster.json on an edit: the next image sent replaces the old ones. */
		boolean replaceImages;

		/** Stock of all specs (0 when marked sold out), or -1 when the poster has no specs and is not sold out. */
		public int totalStock() {
			if (specs.isEmpty()) {
				return soldOut ? 0 : -1;
			}
			int total = 0;
			for (Spec s : specs) {
				total += s.stock;
			}
			return soldOut ? 0 : total;
		}

		/** The lowest price (of the specs, or the single price), or null. */
		public BigDecimal minPrice() {
			BigDecimal min = price;
			for (Spec s : specs) {
				min = min == null || s.price.compareTo(min) < 0 ? s.price : min;
			}
			return min;
		}

		/** The highest price, or null. */
		public BigDecimal maxPrice() {
			BigDecimal max = price;
			for (Spec s : specs) {
				max = max == null || s.price.compareTo(max) > 0 ? s.price : max;
			}
			return max;
		}

		/** Units sold over all specs. */
		public int saledCount() {
			int n = 0;
			for (Spec s : specs) {
				n += s.saledCount;
			}
			return n;
		}

		/** The tag texts of its images, each once, in order. */
		public List<String> labels() {
			Set<String> labels = new LinkedHashSet<String>();
			for (JsonObject image : images) {
				for (JsonObject label : labelsOf(image)) {
					String text = Server.str(label, "labelContent");
					if (text != null && text.length() > 0) {
						labels.add(text);
					}
				}
			}
			return new ArrayList<String>(labels);
		}
	}

	/** One spec of goods: its sku and its detail. The detail id (id) is what carts and orders name. */
	public static class Spec {
		public int id;
		public int skuId;
		public int posterId;
		/** 0 the single spec, 1 a named one. */
		public int type;
		/** Name of a named spec, or null. */
		public String name;
		public BigDecimal price;
		public int stock;
		public int saledCount;
	}

	/** Numeric members of a shipping rule that the app reads as ints. */
	private static final String[] SHIP_INTS = { "id", "posterId", "deliveryType", "shipType", "customerId",
			"isDefaultFreight", "isLastest", "increasedUnit", "isSeparatedFreight", "freeShipUnit", "freeShipUnitFlag" };

	private static final Map<Integer, Poster> posters = new LinkedHashMap<Integer, Poster>();
	/** Poster ids each account likes, the latest last. */
	private static final Map<Integer, List<Integer>> liked = new HashMap<Integer, List<Integer>>();
	/** Pinned tags of each owner. */
	private static final Map<Integer, Set<String>> stuckLabels = new HashMap<Integer, Set<String>>();

	// ---------------------------------------------------------------- lookups for other domains

	/** The poster with that id (deleted ones too), or null. */
	public static Poster poster(int id) {
		synchronized (Store.class) {
			return posters.get(id);
		}
	}

	/** The spec with that detail id (the detailId of carts and orders), or null. */
	public static Spec spec(int detailId) {
		synchronized (Store.class) {
			for (Poster p : posters.values()) {
				for (Spec s : p.specs) {
					if (s.id == detailId) {
						return s;
					}
				}
			}
			return null;
		}
	}

	/** Every poster, deleted ones too, oldest first. */
	public static List<Poster> all() {
		synchronized (Store.class) {
			return new ArrayList<Poster>(posters.values());
		}
	}

	// ---------------------------------------------------------------- handlers

	static void register() {
		// P: data = {pid ("-1" = new), customerId, type ("0" goods, 2 post), content, title?, specs?,
		// shippingDTOs?, bigDataDTOs (BDout)}. R: envelope + pid (text).
		Server.route("poster/createGoodPoster.json", r -> {
			JsonObject data = r.json("data");
			if (data == null) {
				return Server.fail(201);
			}
			Store.Account a = Accounts.owner(r, Server.str(data, "customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Poster p = editable(a, Server.str(data, "pid"));
			if (p == null) {
				return Server.fail(6202);
			}
			int type = Server.toInt(Server.str(data, "type"), 0);
			String content = Server.str(data, "content");
			String title = Server.str(data, "title");
			JsonArray specs = array(data, "specs");
			if (type == 0 ? blank(content) || specs == null || specs.size() == 0 : blank(title)) {
				return Server.fail(8002);
			}
			List<JsonObject> images = new ArrayList<JsonObject>();
			JsonArray sentImages = array(data, "bigDataDTOs");
			for (int i = 0; sentImages != null && i < sentImages.size(); i++) {
				JsonObject bd = sentImages.get(i).isJsonObject() ? Store.bdFromApp(sentImages.get(i).getAsJsonObject()) : null;
				if (bd == null) {
					return Server.fail(201);
				}
				images.add(bd);
			}
			List<Spec> newSpecs = new ArrayList<Spec>();
			if (type == 0) {
				for (JsonElement e : specs) {
					Spec s = spec(p, e.isJsonObject() ? e.getAsJsonObject() : null);
					if (s == null) {
						return Server.fail(8002);
					}
					newSpecs.add(s);
				}
			}
			boolean fresh = p.id == 0;
			if (fresh) {
				add(p, a, type);
			}
			p.type = type;
			p.content = content;
			p.title = title;
			p.updateTime = Store.now();
			p.images.clear();
			p.images.addAll(images);
			p.specs.clear();
			for (Spec s : newSpecs) {
				s.posterId = p.id;
				p.specs.add(s);
			}
			List<JsonObject> newRules = new ArrayList<JsonObject>();
			JsonArray rules = array(data, "shippingDTOs");
			for (int i = 0; type == 0 && rules != null && i < rules.size(); i++) {
				if (rules.get(i).isJsonObject()) {
					newRules.add(shippingRule(p, rules.get(i).getAsJsonObject()));
				}
			}
			p.shipping.clear();
			p.shipping.addAll(newRules);
			Server.log((fresh ? "published " : "edited ") + (type == 0 ? "goods " : "post ") + p.id + " of account " + a.id);
			return Server.put(Server.ok(), "pid", String.valueOf(p.id));
		});
		// P: customerId, content = {price?, publishContents, title?, type, freight?, delivery?}, type, pid?.
		// R: envelope + pid (int). The images follow with image/publishImage.json.
		Server.route("poster/PublishGoodPoster.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Poster p = editable(a, r.p("pid"));
			if (p == null) {
				return Server.fail(6202);
			}
			if (!older(p, a, r.i("type", 0), r.json("content"))) {
				return Server.fail(8002);
			}
			p.replaceImages = true;
			return Server.put(Server.ok(), "pid", p.id);
		});
		// P: imageCount, pid, customerId, index, content = {url: Base64 image, content: [{content, type,
		// coordinate: {x, y}}]}. R: envelope.
		Server.route("image/publishImage.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Poster p = a == null ? null : posters.get(r.i("pid", -1));
			if (p == null || p.ownerId != a.id || p.deleteFlag == 1) {
				return Server.fail(6202);
			}
			if (!olderImage(p, a, r.json("content"))) {
				return Server.fail(201);
			}
			return Server.ok();
		});
		// Older flow, RSA. P: customerId, token, type ("0" goods, "2" post), uid, content (as above).
		// R: posterId {pid (text)}.
		Server.route("publishPoster.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Poster p = new Poster();
			if (a == null || !older(p, a, r.i("type", 0), r.json("content"))) {
				return Server.obj("posterId", null);
			}
			return Server.obj("posterId", Server.obj("pid", String.valueOf(p.id)));
		});
		// Older flow, plain form. P: imageCount, pid, customerId, content (one image as above, or the
		// text object when there are no images), token, index, uid. R: posterId {rel: 0 = done}.
		Server.route("publishPosterImage.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Poster p = a == null ? null : posters.get(r.i("pid", -1));
			if (p == null || p.ownerId != a.id) {
				return Server.obj("posterId", Server.obj("rel", 1));
			}
			JsonObject content = r.json("content");
			if (content != null && content.has("url") && !olderImage(p, a, content)) {
				return Server.obj("posterId", Server.obj("rel", 1));
			}
			return Server.obj("posterId", Server.obj("rel", 0));
		});
		// P: pid. R: envelope + posterInfo (a deleted poster comes with deleteFlag 1).
		Server.route("poster/GoodPosterDetail.json", r -> {
			Poster p = posters.get(r.i("pid", -1));
			if (p == null) {
				return Server.fail(201);
			}
			return Server.put(Server.ok(), "posterInfo", detail(p));
		});
		// Home feed (none of the owners the token's account blacklisted). P: index, size, customerId, position.
		// R: envelope + hasMore + indexPosterDTOs.
		Server.route("poster/indexElsadex.json", r -> page(r, feed(r.account()), "indexPosterDTOs"));
		// The older home feed (RSA). P: index, size, uid, pid?, token?. R: as above.
		Server.route("indexListPage.action", r -> page(r, feed(r.account()), "indexPosterDTOs"));
		// A user's posters. P: index, size, ownerId, pid?. R: envelope + hasMore + indexPosterDTOs.
		Server.route("poster/getPersonalHomePage.json", r -> page(r, of(r.i("ownerId", -1), -1,
				r.account()), "indexPosterDTOs"));
		// P: index, size, ownerId. R: envelope + posterLength + pid (the newest) + latestFourPosters.
		Server.route("poster/getLatestFourPosters.json", r -> {
			List<Poster> list = of(r.i("ownerId", -1), -1, r.account());
			JsonArray items = new JsonArray();
			for (int i = Math.max(0, r.i("index", 0)); i < list.size() && items.size() < 4; i++) {
				items.add(item(list.get(i)));
			}
			return Server.put(Server.ok(), "posterLength", list.size(), "pid", list.isEmpty() ? 0 : list.get(0).id,
					"latestFourPosters", items);
		});
		// Posters an account likes. P: index, size, customerId, position, pid?. R: envelope + total (how
		// many follow this page) + pid (the first of all) + indexPosterDTOs.
		Server.route("poster/getLikePosterPage.json", r -> {
			Store.Account viewer = r.account();
			List<Poster> list = new ArrayList<Poster>();
			List<Integer> ids = liked.get(r.i("customerId", -1));
			for (int i = ids == null ? -1 : ids.size() - 1; i >= 0; i--) {
				Poster p = posters.get(ids.get(i));
				if (shown(p, viewer)) {
					list.add(p);
				}
			}
			JsonObject page = page(r, list, "indexPosterDTOs");
			int after = Math.max(0, list.size() - Math.max(0, r.i("index", 0)) - page.getAsJsonArray("indexPosterDTOs").size());
			return Server.put(Server.ok(), "total", after, "pid", list.isEmpty() ? 0 : list.get(0).id,
					"indexPosterDTOs", page.get("indexPosterDTOs"));
		});
		// Homepage of a shop. P: loginId, customerId. R: envelope + homePageDTO {accountInfoDTO,
		// recommendInfoDTOs (newest first; null when none), homepageBucketDTOs (pinned goods and tags),
		// indexPosterDtos (posts, newest first), propertiesDTOs (the tags of the goods)}.
		Server.route("poster/getHomePageInfo.json", r -> {
			Store.Account owner = Store.account(r.p("customerId"));
			if (owner == null) {
				return Server.fail(506);
			}
			Store.Account viewer = Store.account(r.p("loginId"));
			List<Poster> goods = of(owner.id, 0, null);
			JsonArray buckets = new JsonArray();
			for (Poster p : goods) {
				if (p.isStick == 1) {
					buckets.add(item(p));
				}
			}
			Set<String> stuck = stuckLabels.containsKey(owner.id) ? stuckLabels.get(owner.id) : new LinkedHashSet<String>();
			JsonArray properties = new JsonArray();
			for (String label : labelsOf(goods)) {
				properties.add(Server.obj("xproperties", label, "encodeLabel", encode(label), "isStick",
						stuck.contains(label) ? 1 : 0));
				if (stuck.contains(label)) {
					JsonArray images = new JsonArray();
					for (Poster p : withLabel(goods, label)) {
						if (!p.images.isEmpty() && images.size() < 3) {
							images.add(p.images.get(0));
						}
					}
					buckets.add(Server.obj("type", 3, "ownerId", owner.id, "labelContent", label, "encodeLabel",
							encode(label), "isStick", 1, "bigDataDTOs", images));
				}
			}
			JsonArray posts = new JsonArray();
			for (Poster p : of(owner.id, 2, null)) {
				posts.add(item(p));
			}
			JsonArray recommends = new JsonArray();
			for (Comments.Recommend x : Comments.recommends(owner.id)) {
				recommends.add(Comments.dto(x));
			}
			return Server.put(Server.ok(), "homePageDTO", Server.obj("accountInfoDTO", Accounts.card(owner, viewer),
					"recommendInfoDTOs", recommends.size() == 0 ? null : recommends, "homepageBucketDTOs", buckets, "indexPosterDtos", posts,
					"propertiesDTOs", properties));
		});
		// Goods of a shop. P: customerId, index, size, sortType (1 newest, 2 most sold, 3 cheapest,
		// 4 dearest first). R: envelope + hasMore + indexPosterDtos.
		Server.route("poster/getHomepageGoodList.json", r -> page(r, sorted(of(r.i("customerId", -1), 0,
				null), r.i("sortType", 1)), "indexPosterDtos"));
		// Posts of a shop. P: customerId, "index ", size. R: envelope + hasMore + indexPosterDtos.
		Server.route("poster/getHomepagePosterList.json", r -> page(r, of(r.i("customerId", -1), 2, null),
				"indexPosterDtos"));
		// Goods of a shop with one tag. P: customerId, labelCode (encodeLabel), index, size, sortType.
		// R: envelope + hasMore + indexPosterDtos.
		Server.route("poster/getGoodsBelongSameLabel.json", r -> page(r, sorted(withLabel(of(r.i("customerId", -1),
				0, null), decode(r.p("labelCode", ""))), r.i("sortType", 1)), "indexPosterDtos"));
		// Goods taken off the shelf (the owner's). P: ownerId, index, size. R: envelope + hasMore + indexPosterDTOs.
		Server.route("poster/getOffLineGoodInfos.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("ownerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			List<Poster> list = new ArrayList<Poster>();
			for (Poster p : newestFirst()) {
				if (p.ownerId == a.id && p.type == 0 && p.deleteFlag == 0 && p.isOnline == 0) {
					list.add(p);
				}
			}
			return page(r, list, "indexPosterDTOs");
		});
		// Pin or unpin. P: customerId, stickIdType (1 a poster, 2 a tag), isStick (1 pin, 2 unpin),
		// stickId or encodeLabel. R: envelope + result 1.
		Server.route("poster/stickTop.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			boolean stick = r.i("isStick", 0) == 1;
			if (r.i("stickIdType", 0) == 1) {
				Poster p = posters.get(r.i("stickId", -1));
				if (p == null || p.ownerId != a.id || p.deleteFlag == 1) {
					return Server.fail(6202);
				}
				p.isStick = stick ? 1 : 0;
			} else {
				String label = decode(r.p("encodeLabel", ""));
				if (!labelsOf(of(a.id, 0, null)).contains(label)) {
					return Server.fail(201);
				}
				if (!stuckLabels.containsKey(a.id)) {
					stuckLabels.put(a.id, new LinkedHashSet<String>());
				}
				if (stick) {
					stuckLabels.get(a.id).add(label);
				} else {
					stuckLabels.get(a.id).remove(label);
				}
			}
			return Server.okResult();
		});
		// P: pid, customerId?. R: envelope + result 1. The owner or a manager deletes.
		Server.route("poster/deletePoster.json", r -> {
			Store.Account a = r.account();
			Poster p = posters.get(r.i("pid", -1));
			if (a == null || p == null || (p.ownerId != a.id && a.customerType != 1)) {
				return Server.fail(6202);
			}
			p.deleteFlag = 1;
			p.updateTime = Store.now();
			return Server.okResult();
		});
		// Off or back on the shelf. P: ownerId, goodId, status (0 off, else on). R: envelope + changeResult 1.
		Server.route("poster/changeGoodStatus.json", r -> {
			Poster p = owned(r);
			if (p == null) {
				return Server.fail(6202);
			}
			p.isOnline = r.i("status", 0) == 0 ? 0 : 1;
			return Server.put(Server.ok(), "changeResult", 1);
		});
		// Sold out. P: ownerId, goodId, status (the state shown: 0 = on sale, so it is marked sold out;
		// else the mark is taken off). R: envelope + result 1.
		Server.route("poster/changePosterStatus.json", r -> {
			Poster p = owned(r);
			if (p == null) {
				return Server.fail(6202);
			}
			p.soldOut = r.i("status", 0) == 0;
			return Server.okResult();
		});
		// Like (type 2) or unlike (type 1). P: customerId, type, posterId. R: envelope + rightDTO.
		Server.route("poster/right.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Poster p = posters.get(r.i("posterId", -1));
			int type = r.i("type", 0);
			if (p == null || p.deleteFlag == 1 || (type != 1 && type != 2)) {
				return Server.fail(201);
			}
			if (!liked.containsKey(a.id)) {
				liked.put(a.id, new ArrayList<Integer>());
			}
			liked.get(a.id).remove(Integer.valueOf(p.id));
			if (type == 1) {
				p.likes.remove(a.id);
			} else {
				liked.get(a.id).add(p.id);
				if (p.likes.add(a.id) && p.ownerId != a.id) {
					likeMessage(p, a, "5");
				}
			}
			return Server.put(Server.ok(), "rightDTO", right(p, a.id));
		});
		// P: customerId (the viewer), posterId. R: envelope + rightDTO.
		Server.route("poster/getRightInfo.json", r -> {
			Poster p = posters.get(r.i("posterId", -1));
			if (p == null) {
				return Server.fail(201);
			}
			return Server.put(Server.ok(), "rightDTO", right(p, r.i("customerId", -1)));
		});
		// A share was made; one of another's poster stores a message (type 3) for its owner. P: customerId, pid.
		// R: envelope + result 1.
		Server.route("poster/updatePosterShareInfo.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Poster p = posters.get(r.i("pid", -1));
			if (a == null || p == null || p.deleteFlag == 1) {
				return Server.fail(6202);
			}
			p.shareNumber++;
			if (p.ownerId != a.id) {
				likeMessage(p, a, "3");
			}
			return Server.okResult();
		});
		// P: pid, customerid. R: envelope + count (text).
		Server.route("poster/getPosterShareCount.json", r -> {
			Poster p = posters.get(r.i("pid", -1));
			return p == null ? Server.fail(201) : Server.put(Server.ok(), "count", String.valueOf(p.shareNumber));
		});
		// Search results. P: "customerId ", "posterIds " (the ids of _search). R: envelope + indexPosterDTOs,
		// in the order asked.
		Server.route("poster/getPosterInfoList.json", r -> {
			Store.Account viewer = r.account();
			JsonArray list = new JsonArray();
			for (String id : r.p("posterIds", "").split("[,;]")) {
				Poster p = posters.get(Server.toInt(id, -1));
				if (p != null && p.deleteFlag == 0 && (!p.refused || viewer != null && viewer.id == p.ownerId)) {
					list.add(item(p));
				}
			}
			return Server.put(Server.ok(), "indexPosterDTOs", list);
		});
		// Tags of posters (RSA). P: posterId ("id;id;..."). R: rel, one entry per id: null or {"<id>": [tags]}.
		Server.route("obtainProperties.action", r -> {
			JsonArray rel = new JsonArray();
			for (String id : r.p("posterId", "").split(";")) {
				Poster p = posters.get(Server.toInt(id, -1));
				List<String> labels = p == null ? null : p.labels();
				rel.add(labels == null || labels.isEmpty() ? null : Server.obj(id.trim(), Server.json(labels)));
			}
			return Server.obj("rel", rel);
		});
		// Tags of images (RSA). P: bigDataId ("id;id;..."). R: propertiesListOfMap {"<id>图片": [{content,
		// type, x, y}] or null}.
		Server.route("getBigDataProperties.action", r -> {
			JsonObject map = new JsonObject();
			for (String id : r.p("bigDataId", "").split(";")) {
				JsonArray tags = null;
				for (Poster p : posters.values()) {
					for (JsonObject image : p.images) {
						if (p.deleteFlag == 0 && id.trim().equals(Server.str(image, "id"))) {
							tags = new JsonArray();
							for (JsonObject label : labelsOf(image)) {
								tags.add(Server.obj("content", Server.str(label, "labelContent"), "type",
										Server.str(label, "labelType"), "x", Server.str(label, "width"), "y",
										Server.str(label, "height")));
							}
						}
					}
				}
				map.add(id.trim() + "图片", tags);
			}
			return Server.obj("propertiesListOfMap", map);
		});
		// Tag suggestions (RSA). P: customerId, token, type (0 text tags, 1 places), tagText (URL-encoded).
		// R: tagList [{properties}], the most used first.
		Server.route("tagSearch.action", r -> {
			String text = r.p("tagText", "");
			try {
				text = URLDecoder.decode(text, "UTF-8");
			} catch (IllegalArgumentException e) {
				// sent as it is
			}
			return Server.obj("tagList", tagList(r.p("type", "0"), text.trim().toLowerCase(), 20));
		});
		// Hot words (RSA). P: customerId, token, uid. R: tagList [{properties}] of the most used tags.
		Server.route("hotSpot.action", r -> Server.obj("tagList", tagList(null, "", 10)));
	}

	// ---------------------------------------------------------------- shapes

	/**
	 * A poster as the lists show it (IDX, GoodsBean): id, ownerId (and customerId), userName (and username),
	 * headerPath, content, title?, type, priceRange, minPrice?, freight?, delivery?, shipType?,
	 * shareNumber, point, dateTime, isOnline, isStick, totalStock?, labelList, bigDataDTOs,
	 * sourceImage, takeSize.
	 */
	public static JsonObject item(Poster p) {
		Store.Account owner = Store.account(p.ownerId);
		JsonArray images = new JsonArray();
		StringBuilder sourceImage = new StringBuilder();
		for (JsonObject image : p.images) {
			images.add(image.deepCopy());
			sourceImage.append(sourceImage.length() == 0 ? "" : ";").append(Server.str(image, "path"));
		}
		BigDecimal min = p.minPrice();
		JsonObject o = Server.obj("id", p.id, "ownerId", p.ownerId, "customerId", p.ownerId, "userName",
				owner == null ? null : owner.username, "username", owner == null ? null : owner.username, "headerPath", owner == null ? null : owner.headerPath(),
				"content", p.content, "type", p.type, "priceRange", priceRange(p), "shareNumber",
				String.valueOf(p.shareNumber), "point", String.valueOf(owner == null ? 0f : owner.star), "dateTime",
				p.dateTime, "isOnline", p.isOnline, "isStick", p.isStick, "labelList", Server.json(p.labels()),
				"bigDataDTOs", images, "sourceImage", sourceImage.length() == 0 ? null : sourceImage.toString(),
				"takeSize", 0);
		putIf(o, "title", p.title);
		putIf(o, "minPrice", money(min));
		putIf(o, "posterPrice", money(min));
		putIf(o, "delivery", p.delivery);
		if (p.type == 0) {
			o.addProperty("freight", freight(p));
		}
		if (!p.shipping.isEmpty()) {
			o.addProperty("shipType", Server.toInt(Server.str(p.shipping.get(0), "shipType"), 1));
		}
		if (p.totalStock() >= 0) {
			o.addProperty("totalStock", p.totalStock());
		}
		return o;
	}

	/** The detail: the item plus updateTime, deleteFlag, headerBigDataDTO, skus, specDetails and shippingDTOs. */
	private static JsonObject detail(Poster p) {
		JsonObject o = item(p);
		Store.Account owner = Store.account(p.ownerId);
		Server.put(o, "updateTime", p.updateTime, "deleteFlag", p.deleteFlag, "headerBigDataDTO",
				owner == null ? null : owner.header);
		if (p.type != 0) {
			o.addProperty("title", p.title == null ? "" : p.title);
			return o;
		}
		JsonArray skus = null;
		JsonArray details = null;
		if (!p.specs.isEmpty()) {
			skus = new JsonArray();
			details = new JsonArray();
			for (Spec s : p.specs) {
				skus.add(Server.obj("id", s.skuId, "type", s.type, "name", s.name));
				details.add(Server.obj("id", s.id, "skus", String.valueOf(s.skuId), "price", money(s.price), "stock",
						p.soldOut ? 0 : s.stock, "saledCount", s.saledCount));
			}
		}
		JsonArray shipping = new JsonArray();
		for (JsonObject rule : p.shipping) {
			shipping.add(rule.deepCopy());
		}
		return Server.put(o, "skus", skus, "specDetails", details, "shippingDTOs", shipping);
	}

	/** rightDTO: posterId, rightNumber (text), isRighted (1 = the account likes it), result 1. */
	private static JsonObject right(Poster p, int accountId) {
		return Server.obj("posterId", String.valueOf(p.id), "rightNumber", String.valueOf(p.likes.size()),
				"isRighted", p.likes.contains(accountId) ? 1 : 0, "result", 1);
	}

	/** One page (params index = offset, size): envelope, hasMore (1 = more follow) and the items under the key. */
	private static JsonObject page(Server.Req r, List<Poster> list, String key) {
		int index = Math.max(0, r.i("index", 0));
		int size = r.i("size", 10);
		size = size <= 0 ? 10 : size;
		JsonArray items = new JsonArray();
		for (int i = index; i < list.size() && i < index + size; i++) {
			items.add(item(list.get(i)));
		}
		return Server.put(Server.ok(), "hasMore", index + size < list.size() ? 1 : 0, key, items);
	}

	// ---------------------------------------------------------------- lists

	private static List<Poster> newestFirst() {
		List<Poster> list = new ArrayList<Poster>(posters.values());
		Collections.reverse(list);
		return list;
	}

	/** The home feed: online posters, newest first, but none of the owners the viewer blacklisted. */
	private static List<Poster> feed(Store.Account viewer) {
		List<Integer> blackList = viewer == null ? new ArrayList<Integer>() : Social.blackList(viewer);
		List<Poster> list = new ArrayList<Poster>();
		for (Poster p : newestFirst()) {
			if (shown(p, null) && !blackList.contains(p.ownerId)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Posters of an owner (of one type, or any when type is -1) that the viewer may see, newest first. */
	private static List<Poster> of(int ownerId, int type, Store.Account viewer) {
		List<Poster> list = new ArrayList<Poster>();
		for (Poster p : newestFirst()) {
			if (p.ownerId == ownerId && (type < 0 || p.type == type) && shown(p, viewer)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Not deleted, and online and not refused unless the viewer owns it. */
	private static boolean shown(Poster p, Store.Account viewer) {
		if (p == null || p.deleteFlag == 1) {
			return false;
		}
		return p.isOnline == 1 && !p.refused || viewer != null && viewer.id == p.ownerId;
	}

	private static List<Poster> withLabel(List<Poster> list, String label) {
		List<Poster> out = new ArrayList<Poster>();
		for (Poster p : list) {
			if (p.labels().contains(label)) {
				out.add(p);
			}
		}
		return out;
	}

	/** Sorted by sortType: 2 most sold, 3 cheapest, 4 dearest first; else as given (newest first). */
	private static List<Poster> sorted(List<Poster> list, final int sortType) {
		List<Poster> out = new ArrayList<Poster>(list);
		final BigDecimal none = BigDecimal.ZERO;
		if (sortType == 2) {
			Collections.sort(out, Comparator.comparingInt((Poster p) -> -p.saledCount()));
		} else if (sortType == 3 || sortType == 4) {
			Comparator<Poster> byPrice = Comparator.comparing((Poster p) -> p.minPrice() == null ? none : p.minPrice());
			Collections.sort(out, sortType == 3 ? byPrice : byPrice.reversed());
		}
		return out;
	}

	/** The tags of posters, each once. */
	private static List<String> labelsOf(List<Poster> list) {
		Set<String> labels = new LinkedHashSet<String>();
		for (Poster p : list) {
			labels.addAll(p.labels());
		}
		return new ArrayList<String>(labels);
	}

	/** Tags of shown posters of a type (null: any) that hold the text, the most used first, up to max. */
	private static JsonArray tagList(String type, String text, int max) {
		final Map<String, Integer> uses = new LinkedHashMap<String, Integer>();
		for (Poster p : newestFirst()) {
			if (!shown(p, null)) {
				continue;
			}
			for (JsonObject image : p.images) {
				for (JsonObject label : labelsOf(image)) {
					String content = Server.str(label, "labelContent");
					String labelType = Server.str(label, "labelType");
					if (content != null && content.length() > 0 && content.toLowerCase().contains(text)
							&& (type == null || type.equals(labelType == null ? "0" : labelType))) {
						uses.put(content, uses.containsKey(content) ? uses.get(content) + 1 : 1);
					}
				}
			}
		}
		List<String> labels = new ArrayList<String>(uses.keySet());
		Collections.sort(labels, Comparator.comparingInt((String l) -> -uses.get(l)));
		JsonArray list = new JsonArray();
		for (int i = 0; i < labels.size() && i < max; i++) {
			list.add(Server.obj("properties", labels.get(i)));
		}
		return list;
	}

	// ---------------------------------------------------------------- publishing

	/** A new poster ("-1", absent, 0), or the account's own poster that pid names, or null. */
	private static Poster editable(Store.Account a, String pid) {
		int id = Server.toInt(pid, -1);
		if (id <= 0) {
			return new Poster();
		}
		Poster p = posters.get(id);
		return p == null || p.ownerId != a.id || p.deleteFlag == 1 ? null : p;
	}

	/** Gives a new poster its id and owner and stores it. */
	private static void add(Poster p, Store.Account a, int type) {
		p.id = Store.nextId("poster");
		p.ownerId = a.id;
		p.type = type;
		p.dateTime = Store.now();
		p.updateTime = p.dateTime;
		posters.put(p.id, p);
	}

	/**
	 * The text of the older flows into a poster (stored when new): {publishContents, title, price,
	 * freight, delivery, aliPay}. False when a needed part is missing (goods: text and a price; posts: a title).
	 */
	private static boolean older(Poster p, Store.Account a, int type, JsonObject content) {
		if (content == null) {
			return false;
		}
		type = Server.toInt(Server.str(content, "type"), type);
		String text = Server.str(content, "publishContents");
		String title = Server.str(content, "title");
		BigDecimal price = null;
		if (type == 0) {
			price = price(Server.str(content, "price"));
			if (blank(text) || price == null || price.signum() <= 0) {
				return false;
			}
		} else if (blank(title)) {
			return false;
		}
		boolean fresh = p.id == 0;
		if (fresh) {
			add(p, a, type);
		}
		p.type = type;
		p.content = text;
		p.title = type == 0 ? null : title;
		p.price = price;
		String freight = Server.str(content, "freight");
		p.freight = price(freight) == null ? null : freight;
		p.delivery = Server.str(content, "delivery");
		p.aliPay = Server.str(content, "aliPay");
		p.updateTime = Store.now();
		Server.log((fresh ? "published " : "edited ") + (type == 0 ? "goods " : "post ") + p.id + " of account " + a.id);
		return true;
	}

	/** One image of the older flows ({url: Base64, content: [{content, type, coordinate: {x, y}}]}) onto a poster. */
	private static boolean olderImage(Poster p, Store.Account a, JsonObject content) {
		String url = Server.str(content, "url");
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(url.trim());
		} catch (IllegalArgumentException e) {
			return false;
		}
		int[] size = Images.size(bytes);
		if (bytes.length == 0 || size[0] == 0) {
			return false;
		}
		boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N';
		Store.Image image = Store.putImage("poster" + p.id + "-" + UUID.randomUUID(), bytes,
				png ? "image/png" : "image/jpeg", size[0], size[1], a.id);
		JsonObject bd = Store.bd(image);
		JsonArray labels = new JsonArray();
		JsonArray tags = array(content, "content");
		for (int i = 0; tags != null && i < tags.size(); i++) {
			if (tags.get(i).isJsonObject()) {
				JsonObject tag = tags.get(i).getAsJsonObject();
				JsonObject at = tag.has("coordinate") && tag.get("coordinate").isJsonObject()
						? tag.getAsJsonObject("coordinate") : new JsonObject();
				labels.add(Server.obj("labelContent", Server.str(tag, "content"), "labelType", Server.str(tag, "type"),
						"width", Server.str(at, "x"), "height", Server.str(at, "y")));
			}
		}
		bd.add("labelDTOs", labels);
		if (p.replaceImages) {
			p.images.clear();
			p.replaceImages = false;
		}
		p.images.add(bd);
		p.updateTime = Store.now();
		return true;
	}

	/**
	 * A spec as the app sends it ({type: 0, price, stock, id} or {name, type: 1, price, stock, id}), with
	 * the ids of the poster's spec that id names, else new ids; null when a price or stock is wrong.
	 */
	private static Spec spec(Poster p, JsonObject sent) {
		if (sent == null) {
			return null;
		}
		BigDecimal price = price(Server.str(sent, "price"));
		int stock = Server.toInt(Server.str(sent, "stock"), -1);
		int type = Server.toInt(Server.str(sent, "type"), 0);
		String name = Server.str(sent, "name");
		if (price == null || price.signum() <= 0 || stock < 0 || (type == 1 && blank(name))) {
			return null;
		}
		Spec s = null;
		int id = Server.toInt(Server.str(sent, "id"), 0);
		for (Spec old : p.specs) {
			if (id > 0 && old.id == id) {
				s = old;
			}
		}
		if (s == null) {
			s = new Spec();
			s.id = Store.nextId("specDetail");
			s.skuId = Store.nextId("sku");
		}
		s.type = type;
		s.name = type == 1 ? name : null;
		s.price = price;
		s.stock = stock;
		return s;
	}

	/** A shipping rule as sent, with its id (the old one, or a new one), the poster and the owner; ints as ints. */
	private static JsonObject shippingRule(Poster p, JsonObject sent) {
		JsonObject rule = sent.deepCopy();
		int id = Server.toInt(Server.str(sent, "id"), 0);
		boolean known = false;
		for (JsonObject old : p.shipping) {
			known |= id > 0 && id == Server.toInt(Server.str(old, "id"), 0);
		}
		for (String name : SHIP_INTS) {
			if (rule.has(name) && rule.get(name).isJsonPrimitive()) {
				rule.addProperty(name, Server.toInt(rule.get(name).getAsString(), 0));
			}
		}
		return Server.put(rule, "id", known ? id : Store.nextId("shipping"), "posterId", p.id, "customerId", p.ownerId);
	}

	/** The poster that goodId names, if the token's account (ownerId) owns it. */
	private static Poster owned(Server.Req r) {
		Store.Account a = Accounts.owner(r, r.p("ownerId"));
		Poster p = a == null ? null : posters.get(r.i("goodId", -1));
		return p == null || p.ownerId != a.id || p.deleteFlag == 1 ? null : p;
	}

	/** Stores the like message (type 5) or the share message (type 3) for the owner of the poster. */
	private static void likeMessage(Poster p, Store.Account from, String type) {
		Store.Account owner = Store.account(p.ownerId);
		Store.storeMessage(p.ownerId, Server.obj("senderId", String.valueOf(from.id), "senderHeaderPath",
				from.headerPath(), "senderName", from.username, "content", p.type == 0 ? p.content : p.title,
				"posterId", String.valueOf(p.id), "status", "0", "type", type, "contentType", 3, "isDelete", 0,
				"posterOwnerName", owner == null ? null : owner.username, "posterContent", p.content, "posterType",
				String.valueOf(p.type), "posterBigDataDTO", p.images.isEmpty() ? null : p.images.get(0).deepCopy(),
				"messageBigDataDTO", null));
	}

	// ---------------------------------------------------------------- small helpers

	/** The tags (LBL) of a BD. */
	private static List<JsonObject> labelsOf(JsonObject image) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray labels = array(image, "labelDTOs");
		for (int i = 0; labels != null && i < labels.size(); i++) {
			if (labels.get(i).isJsonObject()) {
				list.add(labels.get(i).getAsJsonObject());
			}
		}
		return list;
	}

	private static JsonArray array(JsonObject o, String name) {
		return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : null;
	}

	private static void putIf(JsonObject o, String name, String value) {
		if (value != null) {
			o.addProperty(name, value);
		}
	}

	private static boolean blank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** A price text as a number, or null. */
	private static BigDecimal price(String text) {
		try {
			return text == null ? null : new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String money(BigDecimal value) {
		return value == null ? null : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** "min" or "min-max", or null without a price. */
	private static String priceRange(Poster p) {
		BigDecimal min = p.minPrice();
		BigDecimal max = p.maxPrice();
		if (min == null) {
			return null;
		}
		return min.compareTo(max) == 0 ? money(min) : money(min) + "-" + money(max);
	}

	/** Freight of goods: the older flows' own, else the default shipping rule's first unit, else "0". */
	private static String freight(Poster p) {
		if (p.freight != null) {
			return p.freight;
		}
		JsonObject rule = p.shipping.isEmpty() ? null : p.shipping.get(0);
		for (JsonObject r : p.shipping) {
			if (Server.toInt(Server.str(r, "isDefaultFreight"), 0) == 1) {
				rule = r;
				break;
			}
		}
		String unit = rule == null ? null : Server.str(rule, "unitFreight");
		return price(unit) == null ? "0" : unit;
	}

	/** The code of a tag (encodeLabel, labelCode): its UTF-8 URL form. */
	static String encode(String label) {
		try {
			return URLEncoder.encode(label, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String decode(String code) {
		try {
			return URLDecoder.decode(code, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return code;
		}
	}
}
