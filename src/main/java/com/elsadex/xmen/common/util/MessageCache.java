package com.elsadex.xmen.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.entity.PrivateLetter;
import com.google.gson.Gson;

/**
 * 推送消息和私信的本地缓存，保存在SQLite数据库中
 * 
 * messageType: 1 收到(交易), 3 转发, 4和8 评论和回复, 5 赞, 7 关注, 10 私信; 其他类型都算系统消息.
 * messageStauts "1" 表示已读, 其他值表示未读.
 */
public class MessageCache {
	private static final String TAG = "MessageCache";
	private static final String DB_NAME = "messageCache.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "message";
	private static final String READ = "1";
	private static final String TYPE_PRIVATE = "10";
	private static final String[] TYPE_ATTENTION = { "7" };
	private static final String[] TYPE_COMMENT = { "4", "8" };
	private static final String[] TYPE_SHARE = { "3" };
	private static final String[] TYPE_RIGHT = { "5" };
	private static final String[] TYPE_RECEIVE = { "1" };
	/** Every type that has a category of its own; the rest are system messages. */
	private static final String[] TYPE_NOT_SYSTEM = { "1", "3", "4", "5", "7", "8", "10" };
	private static final String UNREAD = "(messageStauts IS NULL OR messageStauts != ?)";
	private static final String ORDER = "messageTime DESC, _id DESC";

	/**
	 * One helper for the whole app, so every MessageCache shares one connection.
	 */
	private static MessageDbHelper dbHelper;
	private Gson gson = new Gson();

	public MessageCache(Context context) {
		synchronized (MessageCache.class) {
			if (dbHelper == null) {
				dbHelper = new MessageDbHelper(context.getApplicationContext());
			}
		}
	}

	private static final class MessageDbHelper extends SQLiteOpenHelper {

		public MessageDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// info holds the whole MessageInfo as JSON; the other columns are what the queries
			// select and sort on.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "messageId TEXT UNIQUE, messageType TEXT, messageStauts TEXT, ownerId TEXT, "
					+ "receiveId TEXT, messageTime INTEGER, info TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	/**
	 * Stores the messages; one with a messageId already stored replaces it. Entries without a
	 * messageType (the empty-sync marker) are skipped. True when all were written.
	 */
	public boolean saveMessage(List<MessageInfo> list) {
		if (list == null) {
			return false;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (MessageInfo info : list) {
				if (info == null || info.getMessageType() == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("messageId", info.getMessageId());
				values.put("messageType", info.getMessageType());
				values.put("messageStauts", info.getMessageStauts());
				values.put("ownerId", info.getOwnerId());
				values.put("receiveId", info.getReceiveId());
				values.put("messageTime", parseTime(info.getMessageTime()));
				values.put("info", gson.toJson(info));
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "saveMessage Exception:" + e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Marks the messages read, in the store and in the objects passed. True when done.
	 */
	public boolean updateMessage(List<MessageInfo> list) {
		if (list == null) {
			return false;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("messageStauts", READ);
			for (MessageInfo info : list) {
				if (info == null || info.getMessageId() == null) {
					continue;
				}
				db.update(TABLE, values, "messageId = ?", new String[] { info.getMessageId() });
				info.setMessageStauts(READ);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "updateMessage Exception:" + e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Every stored message, newest first.
	 */
	public List<MessageInfo> readMessage() {
		return query(null, null);
	}

	/**
	 * Removes the messages from the store.
	 */
	public void clearMessage(List<MessageInfo> list) {
		delete(list);
	}

	/**
	 * Removes the private messages of a conversation from the store.
	 */
	public void clearMessagePrivate(List<MessageInfo> list) {
		delete(list);
	}

	/**
	 * Removes the message at position of list from the store; the list itself is not changed.
	 */
	public void deteleMessage(int position, List<MessageInfo> list) {
		if (list == null || position < 0 || position >= list.size()) {
			return;
		}
		List<MessageInfo> one = new ArrayList<MessageInfo>();
		one.add(list.get(position));
		delete(one);
	}

	/**
	 * Unread messages of every type except attention (the message badge).
	 */
	public int getNumber() {
		return count("messageType != ? AND " + UNREAD, new String[] { TYPE_ATTENTION[0], READ });
	}

	public int getAttentionNumber() {
		return countUnread(TYPE_ATTENTION, false);
	}

	public int getCommentNumber() {
		return countUnread(TYPE_COMMENT, false);
	}

	public int getShareNumber() {
		return countUnread(TYPE_SHARE, false);
	}

	public int getRightNumber() {
		return countUnread(TYPE_RIGHT, false);
	}

	public int getReceiveNumber() {
		return countUnread(TYPE_RECEIVE, false);
	}

	public int getSystemNumber() {
		return countUnread(TYPE_NOT_SYSTEM, true);
	}

	public List<MessageInfo> getAttentionInfo() {
		return queryTypes(TYPE_ATTENTION, false);
	}

	public List<MessageInfo> getCommentInfo() {
		return queryTypes(TYPE_COMMENT, false);
	}

	public List<MessageInfo> getShareInfo() {
		return queryTypes(TYPE_SHARE, false);
	}

	public List<MessageInfo> getRightInfo() {
		return queryTypes(TYPE_RIGHT, false);
	}

	public List<MessageInfo> getReciveInfo() {
		return queryTypes(TYPE_RECEIVE, false);
	}

	public List<MessageInfo> getSystemInfo() {
		return queryTypes(TYPE_NOT_SYSTEM, true);
	}

	/**
	 * One row per other user of the private messages, the latest conversation first: id, name and
	 * header path of the other user, content, time and contentType of the latest message, and the
	 * number of unread messages from that user. Never null.
	 */
	public List<PrivateLetter> getPrivateLetterInfo() {
		String myId = getMyId();
		List<MessageInfo> list = query("messageType = ?", new String[] { TYPE_PRIVATE });
		Map<String, PrivateLetter> letters = new LinkedHashMap<String, PrivateLetter>();
		for (MessageInfo info : list) {
			boolean fromMe = myId != null && myId.equals(info.getOwnerId());
			String otherId = fromMe ? info.getReceiveId() : info.getOwnerId();
			if (otherId == null) {
				continue;
			}
			PrivateLetter letter = letters.get(otherId);
			if (letter == null) {
				letter = new PrivateLetter();
				try {
					letter.setId(Integer.parseInt(otherId));
				} catch (NumberFormatException e) {
					Log.e(TAG, "getPrivateLetterInfo otherId:" + otherId);
					continue;
				}
				letter.setUserName(fromMe ? info.getReceiveName() : info.getOwnerName());
				letter.setHeaderPath(fromMe ? info.getReceiveHeadPath() : info.getHeaderPath());
				letter.setContent(info.getMessageBody());
				letter.setTime(info.getMessageTime());
				letter.setContentType(info.getContentType());
				letters.put(otherId, letter);
			}
			if (!fromMe && !READ.equals(info.getMessageStauts())) {
				letter.setNoReadNumber(letter.getNoReadNumber() + 1);
			}
		}
		return new ArrayList<PrivateLetter>(letters.values());
	}

	/**
	 * The private messages between this user and otherId, in both directions, newest first.
	 */
	public List<MessageInfo> getMessageInfoPriavte(String otherId) {
		return query("messageType = ? AND (ownerId = ? OR receiveId = ?)",
				new String[] { TYPE_PRIVATE, otherId, otherId });
	}

	/**
	 * The unread private messages that otherId sent, newest first.
	 */
	public List<MessageInfo> getNotReadMessagePrivate(String otherId) {
		return query("messageType = ? AND ownerId = ? AND " + UNREAD, new String[] { TYPE_PRIVATE, otherId, READ });
	}

	/**
	 * The logged-in user's id, or null when nobody is logged in.
	 */
	private String getMyId() {
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null && map.get("id") != null) {
			return map.get("id").toString();
		}
		return null;
	}

	/**
	 * "messageType IN (?,?)" or, with not set, "messageType NOT IN (?,?)" for the types given.
	 */
	private String typeSelection(String[] types, boolean not) {
		StringBuilder sb = new StringBuilder("messageType ");
		sb.append(not ? "NOT IN (" : "IN (");
		for (int i = 0; i < types.length; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		sb.append(")");
		return sb.toString();
	}

	private List<MessageInfo> queryTypes(String[] types, boolean not) {
		return query(typeSelection(types, not), types);
	}

	private int countUnread(String[] types, boolean not) {
		String[] args = new String[types.length + 1];
		System.arraycopy(types, 0, args, 0, types.length);
		args[types.length] = READ;
		return count(typeSelection(types, not) + " AND " + UNREAD, args);
	}

	private int count(String selection, String[] args) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(TABLE, new String[] { "COUNT(*)" }, selection, args, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "count Exception:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * The messages that match, newest first; the read state comes from its own column.
	 */
	private List<MessageInfo> query(String selection, String[] args) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query(TABLE, new String[] { "messageStauts", "info" }, selection, args, null, null, ORDER);
			while (cursor.moveToNext()) {
				MessageInfo info = gson.fromJson(cursor.getString(1), MessageInfo.class);
				info.setMessageStauts(cursor.getString(0));
				list.add(info);
			}
		} catch (Exception e) {
			Log.e(TAG, "query Exception:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private void delete(List<MessageInfo> list) {
		if (list == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (MessageInfo info : list) {
				if (info != null && info.getMessageId() != null) {
					db.delete(TABLE, "messageId = ?", new String[] { info.getMessageId() });
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "delete Exception:" + e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * messageTime is epoch milliseconds as text; anything else sorts as 0.
	 */
	private long parseTime(String time) {
		try {
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
