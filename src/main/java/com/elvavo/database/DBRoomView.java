package com.elvavo.database;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatType;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read-only view that merges ordinary chat rooms and subscribed channels into one list with the
 * columns below.
 */
public class DBRoomView extends ManagedObject {

	public static ElvavoTable table = ElvavoTable.RoomView;
	
	/**
	 * The view is named after the enum constant's name(), not a getTableName() value.
	 */
	public final static String viewName = table.name();
	
	public final static String[] columns = new String[] {
			"roomId",
			"roomName",
			"roomType",
			"chatMessageStatus",
			"lastUpdate",
			"lastChatMessageBody",
			"lastChatContentType",
			"lastChatMessageSenderId",
			"lastChatMessageSenderName",
			"unreadCount",
			"isMuted",
			"isChatReadOnly",
			"channelOwnerJid",
			"channelDescription",
			"isChannelVerified"
	};
	
	public static void createView(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("CREATE VIEW IF NOT EXISTS ");
		sb.append(viewName);
		sb.append(" AS SELECT ");

		// ===== Chat Room Section ===== //

		// ChatRoom ID
		sb.append(ElvavoTable.ChatRoomView).append(".").append(columns[0]).append(" AS ").append(columns[0]);
		// ChatRoom Name
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("roomName").append(" AS ").append(columns[1]);
		// ChatRoom Type
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("type").append(" AS ").append(columns[2]);
		// ChatRoom Last Update
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("lastUpdate").append(" AS ").append(columns[4]);
		// ChatRoom Last Message Body
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("LastMessageContent").append(" AS ").append(columns[5]);
		// ChatRoom Last Chat Content Type
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("LastMessageType").append(" AS ").append(columns[6]);
		// ChatRoom Last Chat Message Status
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("LastMessageStatus").append(" AS ").append(columns[3]);
		// ChatRoom Message Sender ID
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("LastMessageSenderId").append(" AS ").append(columns[7]);
		// ChatRoom Message Sender Name
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("LastMessageName").append(" AS ").append(columns[8]);
		// ChatRoom Unread Count
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("UnreadInfoCount").append(" AS ").append(columns[9]);
		// ChatRoom Is Muted
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("isMuted").append(" AS ").append(columns[10]);
		// ChatRoom is Read Only
		sb.append(", ").append(ElvavoTable.ChatRoomView).append(".").append("readonly").append(" AS ").append(columns[11]);
		// Add NULL entry for channel columns
		sb.append(", ").append("NULL").append(" AS ").append(columns[12]);
		// The three channel columns are NULL for chat rooms, so the channel getters give null or
		// false for them. The UNION ALL below needs both SELECTs to have the same columns in the
		// same order, with names taken from this first one.
		sb.append(", ").append("NULL").append(" AS ").append(columns[13]);
		sb.append(", ").append("NULL").append(" AS ").append(columns[14]);
		sb.append(" FROM ").append(ElvavoTable.ChatRoomView);
		// Hidden broadcast rooms never appear in the list.
		sb.append(" WHERE ").append(ElvavoTable.ChatRoomView).append(".").append("type").append(" != ").append(ElvavoChatType.BROADCAST_INVISIBLE.ordinal());
		// Remove rooms that are empty or removed
		sb.append(" AND (");
		// A room is listed when it has a last message, when its last message was removed, or when
		// it is a group. For example, an empty one-to-one room is left out while an empty group
		// stays.
		sb.append(ElvavoTable.ChatRoomView).append(".").append("LastMessageJid").append(" IS NOT NULL");
		sb.append(" OR ").append(ElvavoTable.ChatRoomView).append(".").append("LastMessageRemoved").append(" = 1");
		sb.append(" OR ").append(ElvavoTable.ChatRoomView).append(".").append("type").append(" = ").append(ElvavoChatType.GROUP.ordinal());
		sb.append(")");


		// ===== Channel Chat Room Section ===== //

		sb.append(" UNION ALL SELECT ");
		// Channel ChatRoom ID
		sb.append(ElvavoTable.ChannelChatRoom).append(".").append("CHANNEL_ID").append(" AS ").append(columns[0]);
		// Channel ChatRoom Name
		sb.append(", ").append(ElvavoTable.ChannelChatRoom).append(".").append("CHANNEL_NAME").append(" AS ").append(columns[1]);
		// Channel ChatRoom Type
		sb.append(", ").append(ElvavoChatType.CHANNEL.ordinal()).append(" AS ").append(columns[2]);
		// Channel ChatRoom Last Update
		sb.append(", ").append(ElvavoTable.ChannelChatRoom).append(".").append("LAST_UPDATE").append(" AS ").append(columns[4]);
		// Channel ChatRoom Last Message Body
		sb.append(", ").append("NULL").append(" AS ").append(columns[5]);
		// Channel ChatRoom Last Chat Content Type
		sb.append(", ").append("NULL").append(" AS ").append(columns[6]);
		// Channel ChatRoom Last Chat Message Status
		sb.append(", ").append("NULL").append(" AS ").append(columns[3]);
		// Channel ChatRoom Message Sender ID
		sb.append(", ").append("NULL").append(" AS ").append(columns[7]);
		// Channel ChatRoom Message Sender Name
		sb.append(", ").append("NULL").append(" AS ").append(columns[8]);
		// Channel ChatRoom Unread Count
		sb.append(", ").append(ElvavoTable.ChannelChatRoom).append(".").append("UNREAD_COUNT").append(" AS ").append(columns[9]);
		// Channel ChatRoom Is Muted
		sb.append(", ").append(ElvavoTable.ChannelChatRoom).append(".").append("MUTE_MODE").append(" AS ").append(columns[10]);
		// Channel ChatRoom is Read Only
		sb.append(", ").append("NULL").append(" AS ").append(columns[11]);
		// Channel ChatRoom is Channel Owner
		sb.append(", ").append(ElvavoTable.ChannelChatRoom).append(".").append("OWNER").append(" AS ").append(columns[12]);
		// Channel ChatRoom Description
		sb.append(", ").append(ElvavoTable.ChannelChatRoom).append(".").append("DESCRIPTION").append(" AS ").append(columns[13]);
		// Channel ChatRoom is Verified
		sb.append(", ").append(ElvavoTable.ChannelChatRoom).append(".").append("IS_VERIFIED").append(" AS ").append(columns[14]);
		// Channel rows carry a fixed CHANNEL type and NULL for the message, status and read-only
		// columns.
		sb.append(" FROM ").append(ElvavoTable.ChannelChatRoom);
		// Only channels whose SUBSCRIBE_STATUS equals the Subscribed constant's name() text are
		// listed.
		sb.append(" WHERE ").append(ElvavoTable.ChannelChatRoom).append(".").append("SUBSCRIBE_STATUS").append("=").append("\"").append(ElvavoCCC$SubscribeStatus.Subscribed.name()).append("\"");

		String sql = sb.toString();

		try {
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.error("Error on creating " + DBRoomView.class.getSimpleName(), ex);
		}
	}
	
	public static void recreateView(SQLiteDatabase db) {
		// Dropped first because CREATE VIEW IF NOT EXISTS would otherwise leave an older
		// definition in place.
		dropView(db);
		createView(db);
	}
	
	public static void dropView(SQLiteDatabase db) {
		try {
			db.execSQL("DROP VIEW IF EXISTS " + viewName);
		} catch (Exception ex) {
			Log.error("Error on drop " + DBRoomView.class.getSimpleName(), ex);
		}
	}
	
	@Override
	public ElvavoTable getTable() {
		return table;
	}
	
	@Override
	public String[] getInsertColumns() {
		return columns;
	}
	
	public String getRoomId() {
		return getString(columns[0]);
	}
	
	public String getRoomName() {
		return getString(columns[1]);
	}
	
	public ElvavoChatType getRoomType() {
		int type = 0;
		try {
			// Falls back to INVALID when the value is missing or when fromOrdinal rejects it with
			// IllegalArgumentException.
			type = getInt(columns[2], ElvavoChatType.INVALID.ordinal());
			return ElvavoChatType.fromOrdinal(type);
		} catch (IllegalArgumentException ex) {
			return ElvavoChatType.INVALID;
		}
	}
	
	public long getLastUpdate() {
		return getLong(columns[4], -1L);
	}
	
	public String getLastChatMessageBody() {
		return getString(columns[5]);
	}
	
	public IM800Message.MessageContentType getLastChatContentType() {
		String val = getString(columns[6]);
		// Null when the value is empty, as it is for every channel row.
		return (!TextUtils.isEmpty(val)) ? IM800Message.MessageContentType.fromString(val) : null;
	}

	/**
	 * Retrieves the status of the last chat message in a given chat room.
	 * If there is no data available, invalid status is returned.
	 * @return MessageStatus object that represents the last message status in a given chat room
	 */
	public IM800Message.MessageStatus getChatMessageStatus() {
		IM800Message.MessageStatus overallStatus;
		String value = getString(columns[3]);
		// Channel rows store NULL here, so they always report INVALID.
		if (null != value) {
			overallStatus = IM800Message.MessageStatus.fromString(value);
		} else {
			overallStatus = IM800Message.MessageStatus.INVALID;
		}
		return overallStatus;
	}
	
	public String getLastChatMessageSenderName() {
		return getString(columns[8]);
	}
	
	public int getUnreadCount() {
		return getInt(columns[9], 0);
	}
	
	public boolean isMuted() {
		// Only exactly 1 counts as muted; any other value, or NULL, reads as false.
		return getInt(columns[10], 0) == 1;
	}

    public boolean isChatReadOnly() {
        // Always false for channel rows, whose column is NULL.
        return getInt(columns[11], 0) == 1;
    }

    public String getChannelOwnerJid() {
        return getString(columns[12]);
    }

    public String getChannelDescription() {
        return getString(columns[13]);
    }

    public boolean isChannelVerified() {
        return getInt(columns[14], 0) == 1;
    }
}
