package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stands in for the app's backend): comments and recommendations. Comments and
 * replies on posters (text, image or voice), their threads and deletion; the appendices a poster's
 * owner adds (addCommentInfo.action); recommendations written on a user's page. A comment stores a
 * message for the poster's owner (type 4), a reply one for the author replied to (type 8), and a
 * recommendation one for the user recommended (type 6, a system message).
 */
public class Comments {

	/** One comment or reply. */
	public static class Comment {
		public int id;
		public int posterId;
		/** The author. */
		public int customerId;
		/** The author replied to, or the poster's owner for a comment. */
		public int commentOwnerId;
		/** Id of the thread's first comment. */
		public int group;
		/** The comment replied to, or 0. */
		public int repliedId;
		/** As sent: 1 comment, 2 reply. */
		public String type;
		/** 3 text, 0 image, 1 voice. */
		public int contentType;
		public String content;
		/** The image or voice file (BD), or null. */
		public JsonObject bigData;
		public int isOrderComment;
		/** Milliseconds text, as the app reads it. */
		public String time;
		public boolean deleted;
	}

	/** One appendix a poster's owner added. */
	public static class Appendix {
		public int posterId;
		public String type;
		public String content;
		public String price;
		public String time;
	}

	/** One recommendation written on a user's page. */
	public static class Recommend {
		public int id;
		/** The user recommended. */
		public int recommendId;
		/** The author. */
		public int referrerId;
		public String content;
		public String time;
	}

	private static final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	private static final List<Appendix> appendices = new ArrayList<Appendix>();
	private static final Map<Integer, Recommend> recommends = new LinkedHashMap<Integer, Recommend>();

	static void register() {
		// P: pid, customerId?. R: envelope + commentDtos, thread by thread (in the order started), each
		// thread oldest first; deleted ones are left out.
		Server.route("comment/getCommentDetail.json", r -> {
			JsonArray list = new JsonArray();
			for (Comment c : threads(r.i("pid", -1))) {
				list.add(dto(c));
			}
			return Server.put(Server.ok(), "commentDtos", list);
		});
		// P: customerId, data = {id:0, content, type, customerId, isOrderComment, posterId, contentType,
		// repliedCommnetId (0 for a comment), bigDataDTO? (BDout, for contentType 0 and 1)}. R: envelope + result 1.
		Server.route("comment/createComment.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			JsonObject data = r.json("data");
			if (a == null) {
				return Server.fail(6202);
			}
			if (data == null) {
				return Server.fail(201);
			}
			int contentType = Server.toInt(Server.str(data, "contentType"), 3);
			JsonObject file = null;
			if (contentType == 0 || contentType == 1) {
				file = Store.bdFromApp(data.has("bigDataDTO") && data.get("bigDataDTO").isJsonObject()
						? data.getAsJsonObject("bigDataDTO") : null);
				if (file == null) {
					return Server.fail(201);
				}
			} else if (contentType != 3) {
				return Server.fail(201);
			}
			Comment c = add(a, Server.toInt(Server.str(data, "posterId"), -1),
					Server.toInt(Server.str(data, "repliedCommnetId"), 0), Server.str(data, "content"), contentType, file,
					Server.toInt(Server.str(data, "isOrderComment"), 0), Server.str(data, "type"));
			return c == null ? Server.fail(201) : Server.okResult();
		});
		// P: customerId, commentId. The author or a manager deletes. R: envelope + result 1.
		Server.route("comment/deleteComment.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Comment c = comments.get(r.i("commentId", -1));
			if (c == null || c.deleted) {
				return Server.fail(201);
			}
			if (c.customerId != a.id && !Manager.isManager(a)) {
				return Server.fail(6202);
			}
			c.deleted = true;
			return Server.okResult();
		});
		// P: customerId, postId, content (URL-encoded), orderCustomerId, position, commentId (the errand offer
		// replied to: an id of Errands, not of a comment). The reply is a comment on the poster. R: resultReply 0, else 1.
		Server.route("replyTakeComment.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			if (a == null) {
				return Server.obj("resultReply", 1);
			}
			Comment c = add(a, r.i("postId", -1), 0, URLDecoder.decode(r.p("content", ""), "UTF-8"), 3, null, 0, "1");
			return Server.obj("resultReply", c == null ? 1 : 0);
		});
		// P: postId ("[1, 2]"), type "number". R: status "0" + commentNumber [{postId, number}].
		Server.route("comment.action", r -> {
			JsonArray list = new JsonArray();
			for (String id : r.p("postId", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
				int posterId = Server.toInt(id, -1);
				if (posterId > 0) {
					list.add(Server.obj("postId", String.valueOf(posterId), "number",
							String.valueOf(threads(posterId).size())));
				}
			}
			return Server.obj("status", "0", "commentNumber", list);
		});
		// P: pid. R: status 0 + comments [one array per thread of {content, customerId, userName, dataTime,
		// type, parent, isDelete, commentId}].
		Server.route("getComentByPostId.action", r -> {
			JsonArray groups = new JsonArray();
			JsonArray group = null;
			int last = -1;
			for (Comment c : threads(r.i("pid", -1))) {
				if (c.group != last) {
					group = new JsonArray();
					groups.add(group);
					last = c.group;
				}
				Store.Account author = Store.account(c.customerId);
				group.add(Server.obj("content", c.content, "customerId", c.customerId, "userName",
						author == null ? null : author.username, "dataTime", c.time, "type", c.type, "parent", c.group,
						"isDelete", 0, "commentId", c.id));
			}
			return Server.obj("status", 0, "comments", groups);
		});
		// An appendix to one's own poster. P: customerId, postId, content, price, type, position, aliPay.
		// R: restatus 0, else 1.
		Server.route("addCommentInfo.action", r -> {
			Store.Account a = Accounts.owner(r, r.p("customerId"));
			Posters.Poster poster = Posters.poster(r.i("postId", -1));
			if (a == null || poster == null || poster.deleteFlag == 1 || poster.ownerId != a.id
					|| r.p("content", "").trim().length() == 0) {
				return Server.obj("restatus", 1);
			}
			Appendix x = new Appendix();
			x.posterId = r.i("postId", -1);
			x.type = r.p("type", "3");
			x.content = r.p("content");
			x.price = r.p("price");
			x.time = String.valueOf(System.currentTimeMillis());
			appendices.add(x);
			return Server.obj("restatus", 0);
		});
		// P: Id (the poster), type. R: AddCommentMap [{addContent, addDatatime}] of that type, oldest first.
		Server.route("findallCommentByPosterIdAndType.action", r -> {
			JsonArray list = new JsonArray();
			for (Appendix x : appendices) {
				if (x.posterId == r.i("Id", -1) && x.type.equals(r.p("type", "3"))) {
					list.add(Server.obj("addContent", x.content, "addDatatime", x.time));
				}
			}
			return Server.obj("AddCommentMap", list);
		});
		// P: recommendId (the user), index (offset), size. R: envelope + total + recommendInfoDTOs
		// [{id, content, recommendName, referrerId}], newest first.
		Server.route("comment/getRecommends.json", r -> {
			List<Recommend> all = recommends(r.i("recommendId", -1));
			int from = Math.max(0, r.i("index", 0));
			int to = Math.min(all.size(), from + Math.max(0, r.i("size", 10)));
			JsonArray list = new JsonArray();
			for (int i = from; i < to; i++) {
				list.add(dto(all.get(i)));
			}
			return Server.put(Server.ok(), "total", all.size(), "recommendInfoDTOs", list);
		});
		// P: recommendId (the user), recommendOwnerId (the author), content. R: envelope + result 1.
		Server.route("comment/createRecommend.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("recommendOwnerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Store.Account to = Store.account(r.p("recommendId"));
			if (to == null) {
				return Server.fail(506);
			}
			if (to == a || r.p("content", "").trim().length() == 0) {
				return Server.fail(201);
			}
			Recommend x = new Recommend();
			x.id = Store.nextId("recommend");
			x.recommendId = to.id;
			x.referrerId = a.id;
			x.content = r.p("content");
			x.time = String.valueOf(System.currentTimeMillis());
			recommends.put(x.id, x);
			Store.storeMessage(to.id, Social.message(a, 6, x.content, 3, null, null));
			return Server.okResult();
		});
		// P: id, recommendOwnerId (the author, who alone deletes). R: envelope + result 1.
		Server.route("comment/deleteRecommend.json", r -> {
			Store.Account a = Accounts.owner(r, r.p("recommendOwnerId"));
			if (a == null) {
				return Server.fail(6202);
			}
			Recommend x = recommends.get(r.i("id", -1));
			if (x == null) {
				return Server.fail(201);
			}
			if (x.referrerId != a.id) {
				return Server.fail(6202);
			}
			recommends.remove(x.id);
			return Server.okResult();
		});
	}

	/** The comments of a poster that are not deleted, thread by thread, each thread oldest first. */
	public static List<Comment> threads(int posterId) {
		synchronized (Store.class) {
			Map<Integer, List<Comment>> byGroup = new LinkedHashMap<Integer, List<Comment>>();
			for (Comment c : comments.values()) {
				if (c.posterId == posterId && !c.deleted) {
					if (!byGroup.containsKey(c.group)) {
						byGroup.put(c.group, new ArrayList<Comment>());
					}
					byGroup.get(c.group).add(c);
				}
			}
			List<Comment> list = new ArrayList<Comment>();
			for (List<Comment> thread : byGroup.values()) {
				list.addAll(thread);
			}
			return list;
		}
	}

	/** The appendices of a poster, oldest first. */
	public static List<Appendix> appendices(int posterId) {
		synchronized (Store.class) {
			List<Appendix> list = new ArrayList<Appendix>();
			for (Appendix x : appendices) {
				if (x.posterId == posterId) {
					list.add(x);
				}
			}
			return list;
		}
	}

	/** The recommendations written on a user's page, newest first. */
	public static List<Recommend> recommends(int userId) {
		synchronized (Store.class) {
			List<Recommend> list = new ArrayList<Recommend>();
			for (Recommend x : recommends.values()) {
				if (x.recommendId == userId) {
					list.add(0, x);
				}
			}
			return list;
		}
	}

	/** A recommendation as the app reads it: {id, content, recommendName, referrerId}. */
	public static JsonObject dto(Recommend x) {
		Store.Account author = Store.account(x.referrerId);
		return Server.obj("id", x.id, "content", x.content, "recommendName", author == null ? null : author.username,
				"referrerId", x.referrerId);
	}

	/**
	 * Stores a comment on a poster, or a reply when repliedId names a comment of that poster, and the
	 * message for the user it concerns. Null when the poster, the comment replied to or the content is
	 * missing.
	 */
	/** A comment or reply, or null when it can't be made; Orders adds the buyers' evaluations so (isOrderComment 1). */
	static Comment add(Store.Account a, int posterId, int repliedId, String content, int contentType,
			JsonObject file, int isOrderComment, String type) {
		Posters.Poster poster = Posters.poster(posterId);
		Comment replied = repliedId > 0 ? comments.get(repliedId) : null;
		if (poster == null || poster.deleteFlag == 1 || content == null || content.trim().length() == 0
				|| (repliedId > 0 && (replied == null || replied.deleted || replied.posterId != posterId))) {
			return null;
		}
		Comment c = new Comment();
		c.id = Store.nextId("comment");
		c.posterId = posterId;
		c.customerId = a.id;
		c.repliedId = repliedId;
		c.commentOwnerId = replied != null ? replied.customerId : poster.ownerId;
		c.group = replied != null ? replied.group : c.id;
		c.type = type != null && type.matches("\\d+") ? type : replied != null ? "2" : "1";
		c.contentType = contentType;
		c.content = content;
		c.bigData = file;
		c.isOrderComment = isOrderComment;
		c.time = String.valueOf(System.currentTimeMillis());
		comments.put(c.id, c);
		if (c.commentOwnerId != a.id && Store.account(c.commentOwnerId) != null) {
			JsonObject m = Social.message(a, replied != null ? 8 : 4, content, contentType, file, posterId);
			m.addProperty("time", c.time);
			Store.storeMessage(c.commentOwnerId, m);
		}
		return c;
	}

	private static JsonObject dto(Comment c) {
		Store.Account author = Store.account(c.customerId);
		Store.Account owner = Store.account(c.commentOwnerId);
		return Server.obj("id", c.id, "content", c.content, "customerId", c.customerId, "customerHeaderPath",
				author == null ? null : author.headerPath(), "customerName", author == null ? null : author.username,
				"commentOwnerId", c.commentOwnerId, "commentOwnerName", owner == null ? null : owner.username, "group",
				c.group, "time", c.time, "type", c.type, "isDelete", 0, "isOrderComment", c.isOrderComment,
				"contentType", c.contentType, "bigDataDTO", c.bigData);
	}
}
