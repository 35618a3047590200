/*
 * Keeps the IM client's local data in one SQLite database, where every row carries the signed-in
 * account in acct and every query filters by it. Columns are not written by hand: fields() picks
 * an entity's plain fields by reflection, and columns() turns them into c_ column definitions when
 * the tables are created. values() copies an entity into those columns and read() fills an entity
 * back, so a field and its column must keep the same name. One instance serves the whole
 * application through getInstance.
 */
package com.valriren.taojinim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.RecentConnEntity;
import com.valriren.taojinim.bean.RecentConnFriend;
import com.valriren.taojinim.bean.RecentConnGroup;
import com.valriren.taojinim.util.ResourceReader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IM本地数据库: 聊天消息、未读数、最近联系人、好友和陌生人、群组和群成员, 每行都属于一个登录账号(acct).
 * 每张表的列是对应实体的字段(前缀 c_)
 */
public class IMDatabaseDao extends SQLiteOpenHelper {
	/**
	 * The UNIQUE keys of recent, friends, groups and members let replacing inserts overwrite a row
	 * instead of adding a duplicate.
	 */
	private static final String MSG = "chat_msg", UNREAD = "unread", RECENT = "recent", FRIENDS = "friends",
			GROUPS = "chat_groups", MEMBERS = "group_members";
	/** friends 表的 kind: 好友, 陌生人 */
	private static final int FRIEND = 0, STRANGER = 1;
	private static IMDatabaseDao instance;
	private final Context context;

	private IMDatabaseDao(Context context) {
		super(context, ResourceReader.readString(context, "valriren_im_db_name"), null, 1);
		this.context = context;
	}

	public static synchronized IMDatabaseDao getInstance(Context context) {
		// Compares application contexts, so every activity and service shares one helper; a new
		// helper is built only for a different application context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new IMDatabaseDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Messages get an autoincrement _id that becomes ChatMsgEntity's id; fields() leaves the
		// id field out of the c_ columns.
		db.execSQL("CREATE TABLE " + MSG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, acct TEXT, chatid TEXT" + columns(ChatMsgEntity.class) + ")");
		// One row per account and chat holds the count; no row means zero unread.
		db.execSQL("CREATE TABLE " + UNREAD + " (acct TEXT, chatid TEXT, count INTEGER, PRIMARY KEY (acct, chatid))");
		db.execSQL("CREATE TABLE " + RECENT + " (acct TEXT" + columns(RecentConnEntity.class) + ", UNIQUE (acct, c_userid))");
		// Friends and strangers share this table; kind separates them, so one user can be stored
		// once as each.
		db.execSQL("CREATE TABLE " + FRIENDS + " (acct TEXT, kind INTEGER" + columns(FriendsInfor.class) + ", UNIQUE (acct, kind, c_userId))");
		db.execSQL("CREATE TABLE " + GROUPS + " (acct TEXT" + columns(ChatGroupEntity.class) + ", UNIQUE (acct, c_groupId))");
		db.execSQL("CREATE TABLE " + MEMBERS + " (acct TEXT" + columns(ChatGroupMemberEntity.class) + ", UNIQUE (acct, c_groupid, c_userid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存一条消息, 返回行号 */
	public long saveChatMsg(String acct, String chatId, ChatMsgEntity entity) {
		// The id field is not in values, so the database assigns _id and any id already set on the
		// entity is ignored.
		ContentValues values = values(acct, entity, ChatMsgEntity.class);
		values.put("chatid", chatId);
		return getWritableDatabase().insert(MSG, null, values);
	}

	/** 一个会话最近的 count 条消息, 按时间先后 */
	public List<ChatMsgEntity> getChatMsgs(String acct, String chatId, int count) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// Takes the newest rows first by _id, cut to count in SQL; reversing then gives oldest to
		// newest. Example: ids 1 to 10 with count 3 are queried as 10, 9, 8 and returned as 8, 9,
		// 10.
		Cursor cursor = getReadableDatabase().query(MSG, null, "acct=? AND chatid=?", new String[] { acct, chatId }, null, null,
				"_id DESC", String.valueOf(count));
		while (cursor.moveToNext()) {
			ChatMsgEntity entity = read(cursor, new ChatMsgEntity(), ChatMsgEntity.class);
			// Copied separately because read() skips the id field; deleteChatMsg expects this
			// value.
			entity.setId(cursor.getString(cursor.getColumnIndex("_id")));
			list.add(entity);
		}
		cursor.close();
		Collections.reverse(list);
		return list;
	}

	public void deleteChatMsg(String acct, String chatId, String id) {
		getWritableDatabase().delete(MSG, "acct=? AND chatid=? AND _id=?", new String[] { acct, chatId, id });
	}

	/** 清空一个会话的消息 */
	public void clearChatMsgs(String acct, String chatId) {
		getWritableDatabase().delete(MSG, "acct=? AND chatid=?", new String[] { acct, chatId });
	}

	/** 会话的未读数加一 */
	public void markUnReadMsg(String acct, String chatId) {
		SQLiteDatabase db = getWritableDatabase();
		// Insert-or-ignore creates the row at 0 only when it is missing, and then the update adds
		// one; two calls on a new chat leave 2.
		db.execSQL("INSERT OR IGNORE INTO " + UNREAD + " VALUES (?, ?, 0)", new Object[] { acct, chatId });
		db.execSQL("UPDATE " + UNREAD + " SET count = count + 1 WHERE acct=? AND chatid=?", new Object[] { acct, chatId });
	}

	public int getUnReadMsgCount(String acct, String chatId) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT count FROM " + UNREAD + " WHERE acct=? AND chatid=?",
				new String[] { acct, chatId });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	public void clearUnReadMsg(String acct, String chatId) {
		// Deleting the row resets the count, and the next markUnReadMsg starts again from 0.
		getWritableDatabase().delete(UNREAD, "acct=? AND chatid=?", new String[] { acct, chatId });
	}

	/** 离线文件已下载: 读状态由 21 改为 20 */
	public void updateMsgReadState(String acct, String chatId, String fileName) {
		ContentValues values = new ContentValues();
		values.put("c_read", 20);
		// Every message of the chat with that file name that is still at 21 changes; the others
		// keep their state.
		getWritableDatabase().update(MSG, values, "acct=? AND chatid=? AND c_fileName=? AND c_read=21",
				new String[] { acct, chatId, fileName });
	}

	/** 文件传送状态, filePath 为 null 时不改路径 */
	public void updateSendingState(String acct, String chatId, String fileName, String filePath, int state) {
		ContentValues values = new ContentValues();
		values.put("c_isSending", state);
		if (filePath != null) {
			values.put("c_filePath", filePath);
		}
		getWritableDatabase().update(MSG, values, "acct=? AND chatid=? AND c_fileName=?", new String[] { acct, chatId, fileName });
	}

	/** 更新最近联系人; 没有给出会话类型时保留原来的 */
	public void addOrUpdateRecentChat(String acct, RecentConnEntity entity) {
		ContentValues values = values(acct, entity, RecentConnEntity.class);
		// Dropping the column keeps whatever type an existing row has.
		if (entity.getChatType() < 0) {
			values.remove("c_chatType");
		}
		SQLiteDatabase db = getWritableDatabase();
		// Updates first and inserts only when nothing matched, so there stays one entry per
		// account and userid.
		if (db.update(RECENT, values, "acct=? AND c_userid=?", new String[] { acct, entity.getUserid() }) == 0) {
			db.insert(RECENT, null, values);
		}
	}

	/** 最近联系人: 群组为 RecentConnGroup, 其余为 RecentConnFriend */
	public List<RecentConnEntity> getRecentChats(String acct) {
		List<RecentConnEntity> list = new ArrayList<RecentConnEntity>();
		// No order is set, so the list comes back in whatever order SQLite returns.
		Cursor cursor = getReadableDatabase().query(RECENT, null, "acct=?", new String[] { acct }, null, null, null);
		while (cursor.moveToNext()) {
			String userid = cursor.getString(cursor.getColumnIndex("c_userid"));
			// One extra query per row: an entry is a group chat exactly when its userid is a
			// groupId stored for the same account.
			ChatGroupEntity group = queryGroupById(acct, userid);
			RecentConnEntity entity;
			if (group != null) {
				entity = new RecentConnGroup();
				((RecentConnGroup) entity).setChatGroupEntity(group);
			} else {
				entity = new RecentConnFriend();
			}
			// Reading after choosing the subclass keeps the group set above;
			// RecentConnEntity.class limits the read to the base fields.
			read(cursor, entity, RecentConnEntity.class);
			if (entity.getChatType() < 0) {
				entity.setChatType(group != null ? 0 : 2);
			}
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	/** 用新的好友列表替换原来的 */
	public void saveFriendsInfo(String acct, List<FriendsInfor> friends) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts run in one transaction, so a failure partway rolls back to
		// the old list.
		db.beginTransaction();
		try {
			// Removes only kind FRIEND rows, so stored strangers survive the replacement.
			deleteFriendsInfo(acct);
			for (FriendsInfor friend : friends) {
				saveFriend(acct, FRIEND, friend);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteFriendsInfo(String acct) {
		getWritableDatabase().delete(FRIENDS, "acct=? AND kind=?", new String[] { acct, String.valueOf(FRIEND) });
	}

	public void saveStrangersInfo(String acct, FriendsInfor stranger) {
		saveFriend(acct, STRANGER, stranger);
	}

	private void saveFriend(String acct, int kind, FriendsInfor friend) {
		ContentValues values = values(acct, friend, FriendsInfor.class);
		values.put("kind", kind);
		// Replaces any row with the same account, kind and userId, so a repeated save keeps one
		// row.
		getWritableDatabase().insertWithOnConflict(FRIENDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public List<FriendsInfor> getFriends(String acct) {
		return getFriends(acct, FRIEND);
	}

	public List<FriendsInfor> getStrangers(String acct) {
		return getFriends(acct, STRANGER);
	}

	private List<FriendsInfor> getFriends(String acct, int kind) {
		List<FriendsInfor> list = new ArrayList<FriendsInfor>();
		Cursor cursor = getReadableDatabase().query(FRIENDS, null, "acct=? AND kind=?", new String[] { acct, String.valueOf(kind) },
				null, null, null);
		while (cursor.moveToNext()) {
			list.add(read(cursor, new FriendsInfor(), FriendsInfor.class));
		}
		cursor.close();
		return list;
	}

	public void addOrUpdateUserGroups(String acct, ChatGroupEntity group) {
		// Replaces a group with the same account and groupId; its member list is not a stored
		// field, so members are saved separately.
		getWritableDatabase().insertWithOnConflict(GROUPS, null, values(acct, group, ChatGroupEntity.class),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public List<ChatGroupEntity> getChatGroups(String acct) {
		List<ChatGroupEntity> list = new ArrayList<ChatGroupEntity>();
		Cursor cursor = getReadableDatabase().query(GROUPS, null, "acct=?", new String[] { acct }, null, null, null);
		while (cursor.moveToNext()) {
			list.add(read(cursor, new ChatGroupEntity(), ChatGroupEntity.class));
		}
		cursor.close();
		return list;
	}

	/** 群组, 没有时为 null */
	public ChatGroupEntity queryGroupById(String acct, String groupId) {
		Cursor cursor = getReadableDatabase().query(GROUPS, null, "acct=? AND c_groupId=?", new String[] { acct, groupId }, null,
				null, null);
		ChatGroupEntity group = cursor.moveToFirst() ? read(cursor, new ChatGroupEntity(), ChatGroupEntity.class) : null;
		cursor.close();
		return group;
	}

	/** 删除群组和它的成员 */
	public void deleteGroupById(String acct, String groupId) {
		getWritableDatabase().delete(GROUPS, "acct=? AND c_groupId=?", new String[] { acct, groupId });
		// Members are deleted along with their group.
		getWritableDatabase().delete(MEMBERS, "acct=? AND c_groupid=?", new String[] { acct, groupId });
	}

	public void addOrUpdateGroupMember(String acct, ChatGroupMemberEntity member) {
		// Replaces the row with the same account, groupid and userid.
		getWritableDatabase().insertWithOnConflict(MEMBERS, null, values(acct, member, ChatGroupMemberEntity.class),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteGroupMemberById(String acct, String groupId, String memberUid) {
		getWritableDatabase().delete(MEMBERS, "acct=? AND c_groupid=? AND c_userid=?", new String[] { acct, groupId, memberUid });
	}

	public List<ChatGroupMemberEntity> getChatMemberByGroupid(String acct, String groupId) {
		List<ChatGroupMemberEntity> list = new ArrayList<ChatGroupMemberEntity>();
		Cursor cursor = getReadableDatabase().query(MEMBERS, null, "acct=? AND c_groupid=?", new String[] { acct, groupId }, null,
				null, null);
		while (cursor.moveToNext()) {
			list.add(read(cursor, new ChatGroupMemberEntity(), ChatGroupMemberEntity.class));
		}
		cursor.close();
		return list;
	}

	/** 实体中存入数据库的字段: 非静态、非瞬态的字符串、数值和真假字段(行号 id 除外) */
	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		// getDeclaredFields gives only the class's own fields, so callers pass the class whose
		// fields they want; other types, such as the member list, are skipped.
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			Class<?> t = field.getType();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic() && !field.getName().equals("id")
					&& (t == String.class || t == int.class || t == long.class || t == boolean.class || t == double.class)) {
				// Lets values() and read() reach private fields.
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private static String columns(Class<?> type) {
		StringBuilder sb = new StringBuilder();
		for (Field field : fields(type)) {
			// Only String maps to TEXT; int, long, boolean and double all get INTEGER, whose
			// SQLite affinity still keeps fractional values such as coordinates as REAL. Example:
			// FriendsInfor's latitude becomes c_latitude INTEGER.
			sb.append(", c_").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
		}
		return sb.toString();
	}

	private static ContentValues values(String acct, Object entity, Class<?> type) {
		ContentValues values = new ContentValues();
		// acct is in every table, so every row written here carries the account.
		values.put("acct", acct);
		try {
			for (Field field : fields(type)) {
				Object value = field.get(entity);
				// Values go in as text, with booleans as 1 or 0 and null as SQL NULL; INTEGER
				// columns turn numeric text back into numbers.
				values.put("c_" + field.getName(), value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static <T> T read(Cursor cursor, T entity, Class<?> type) {
		try {
			for (Field field : fields(type)) {
				// Columns are found by name, so the order of fields and columns never matters.
				int column = cursor.getColumnIndex("c_" + field.getName());
				if (field.getType() == String.class) {
					field.set(entity, cursor.getString(column));
				} else if (field.getType() == int.class) {
					field.setInt(entity, cursor.getInt(column));
				} else if (field.getType() == long.class) {
					field.setLong(entity, cursor.getLong(column));
				} else if (field.getType() == double.class) {
					field.setDouble(entity, cursor.getDouble(column));
				} else {
					// The only remaining type that fields() admits is boolean, stored as 1 or 0.
					field.setBoolean(entity, cursor.getInt(column) != 0);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return entity;
	}
}
