/*
 * Maps one row of the channel system-message table and provides its DDL plus two bulk updates
 * keyed by channel id. createTable builds the table with a unique localId and a deferred cascading
 * foreign key to the channel chat-room table, then adds indexes. Instance getters and setters move
 * values through the ManagedObject value store, while markAsRead and deleteByChannel act on every
 * row of a channel through ManagedObjectContext.
 */
package com.elvavo.database;

import android.content.ContentValues;

import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBChannelSystemMessage extends ManagedObject {

	private static final String TAG = "DBChannelSystemMessage";
	
	public static final ElvavoTable table = ElvavoTable.ChannelSystemMessage;
	private static final String tableName = table.getTableName();

	/**
	 * Column names used when inserting a row, matching the columns created in createTable.
	 */
	public final static String[] columns = { "_id", "body", "date", "localId",
		"channelId", "senderJid", "senderNickName", "readStatus", "contentType" };

    protected DBChannelSystemMessage() {
    }
    
    protected static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// With ON CONFLICT IGNORE on localId, inserting a second row with an existing localId is
		// silently skipped instead of failing; the foreign key deletes a channel's system messages
		// when its chat-room row is deleted (with foreign key enforcement on), checked only at
		// commit because it is deferred.
		sb.append("CREATE TABLE ").append(tableName).append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("body").append(" VARCHAR,")
				.append("date").append(" INTEGER,")
				.append("localId").append(" VARCHAR UNIQUE ON CONFLICT IGNORE,")
				.append("channelId").append(" VARCHAR,")
				.append("senderJid").append(" VARCHAR,")
				.append("senderNickName").append(" VARCHAR,")
				.append("readStatus").append(" INTEGER,")
				.append("contentType").append(" VARCHAR,")
				.append(" FOREIGN KEY(").append("channelId").append(") REFERENCES ")
				.append(ElvavoTable.ChannelChatRoom.getTableName())
				.append("(").append("CHANNEL_ID").append(") ")
				.append("ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED")
				.append(");");
		// The CREATE has no IF NOT EXISTS, so calling this on an existing table throws, the error
		// is logged and createIndexes is skipped for that call.
		try {
			db.execSQL(sb.toString());
			createIndexes(db);
		}
		catch (Exception e) {
			Log.error("Error on create "+TAG, e);
		}
	}

	/**
	 * Runs each index statement in turn; the first one that throws stops the rest and the
	 * exception is caught in createTable. The two-column index serves lookups that filter on
	 * channel and content type together.
	 */
	private static void createIndexes(SQLiteDatabase db) {
		db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "localId"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "channelId"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "date"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "contentType"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "channelId", "contentType"));
	}
	
	@Override
	public ElvavoTable getTable() {
		return table;
	}

	@Override
	public String[] getInsertColumns() {
		return columns;
	}

	/**
	 * Returns the stored body text.
	 */
	public String hasListeners() {
		return getString("body");
	}

	public void setBody(String body) {
		setValue("body", body);
	}

	public long getDate() {
		String dateStr = getString("date");
		if (dateStr != null) {
			try {
				return Long.parseLong(dateStr);
			} catch (Exception e) {
			}
		}
		return System.currentTimeMillis();
	}

	public long getDateOrDefault(long defaultValue) {
		String dateStr = getString("date");
		if (dateStr != null) {
			try {
				return Long.parseLong(dateStr);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public void setDate(long date) {
		setValue("date", date);
	}
	
	public String getLocalId() {
		return getString("localId");
	}

	public void setLocalId(String id) {
		setValue("localId", id);
	}
	
	public String getChannelId() {
		return getString("channelId");
	}

	public void setChannelId(String channel) {
		setValue("channelId", channel);
	}
	
	public String getSenderJid() {
		return getString("senderJid");
	}

	public void setSenderJid(String jid) {
		setValue("senderJid", jid);
	}
	
	public String getSenderNickName() {
		return getString("senderNickName");
	}

	public void setSenderNickName(String nickName) {
		setValue("senderNickName", nickName);
	}
	
	public void setReadStatus(boolean read) {
		// Stored as the text "1" or "0", the same form markAsRead writes and tests.
		setValue("readStatus", read ? "1" : "0");
	}
	
	public MessageContentType getContentType() {
		String contentType = getString("contentType");
		if(contentType != null) {
			return MessageContentType.fromString(contentType);
		}

		return MessageContentType.normal;
	}

	public void setContentType(MessageContentType contentType) {
		// Stores the enum's name(), which getContentType reads back with fromString; a null
		// argument throws NullPointerException.
		setValue("contentType", contentType.name());
	}

	/**
	 * Mark all unread {@code DBChannelSystemMessage} entries of a channel as read <br>
	 * 
	 * @param channelId
	 *            : id of the channel
	 * @return the number of rows affected
	 */
	public static int markAsRead(String channelId) {
		// Rows whose readStatus is NULL are not matched, because an SQL <> comparison with NULL is
		// not true, so they stay unchanged.
		String selection = "channelId" + "=? AND " 
				+ "readStatus" + "<> ?";
		String[] selectionArgs = { channelId, "1" };
		ContentValues contentValues = new ContentValues();
		contentValues.put("readStatus", "1");
		return ManagedObjectContext.update(
				ElvavoTable.ChannelSystemMessage, contentValues, selection,
				selectionArgs);
	}
	
	/**
	 * Delete all {@code DBChannelSystemMessage} messages belonging to a specific
	 *  channel. <br>
	 * 
	 * @param channelId
	 *            : id of the channel
	 * @return the number of rows affected
	 */
	public static int deleteByChannel(String channelId) {
		String selection = "channelId" + "=?";
		final String[] selectionArgs = {channelId};
		return ManagedObjectContext.delete(ElvavoTable.ChannelSystemMessage, 
				selection, selectionArgs);
	}
}
