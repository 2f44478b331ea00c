/*
 * Reads the local chat database into a single BackupEntity for backup. getBackupEntity builds the
 * user profile, then runs one select helper per table. Each helper returns a new list, or null
 * when its cursor is null or already closed, and a null from any helper except the attribute query
 * aborts the export with a null result. Media items are selected after chat messages because their
 * query is narrowed to the exported message ids. SQLiteDataModelAdapter then converts the lists,
 * joining messages and rooms against the participant list.
 */
package com.elvavo.elvavo.backup.provider.sqlite;

import android.database.Cursor;
import android.util.Log;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.model.entity.BackupUserProfile;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IExporter;

import java.util.ArrayList;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.chat.ElvavoChatRoom$Property;

public final class SQLiteExporter extends AtomicOperation implements IExporter {

    private static final String TAG = "SQLiteExporter";

    /**
     * Leaves out ephemeral messages and outgoing messages that failed delivery or are still being
     * processed.
     */
    private static final String CHAT_MESSAGES_QUERY = "SELECT * FROM " + DBChatMessage.table.name() +
            " WHERE type!=? AND status!=? AND status!=?";

    /**
     * Order must match the three placeholders in CHAT_MESSAGES_QUERY: the content type first, then
     * the two excluded status values.
     */
    private static final String[] CHAT_MESSAGES_QUERY_ARGS = new String[]{
            IM800Message.MessageContentType.ephemeral.name(),
            IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name(),
            IM800Message.MessageStatus.OUTGOING_PROCESSING.name()
    };

    /**
     * The ephemeral type name is written into the text rather than bound, because selectMediaItems
     * appends an IN clause to this string and runs the result with null selection arguments.
     */
    private static final String MEDIA_ITEMS_QUERY = "SELECT * FROM " + DBMediaItem.table.name() +
            " WHERE type!='" + IM800Message.MessageContentType.ephemeral.name() + "'";

    /**
     * Leaves out channel participants; SQLiteImporter reads participants back with an identical
     * query.
     */
    private static final String CHAT_PARTICIPANTS_QUERY = "SELECT * FROM " + DBChatParticipant.table.name() +
            " WHERE identity_type!=?";

    private static final String[] CHAT_PARTICIPANTS_QUERY_ARGS = new String[]{
            ElvavoChatType.CHANNEL.name()
    };

    /**
     * Returns null on every failure, whether a helper returned null or an exception was thrown, so
     * callers must read null as a failed export and not as an empty one.
     */
    @Override
    public BackupEntity getBackupEntity() {
        try {
            final SQLiteDataModelAdapter modelAdapter = new SQLiteDataModelAdapter();
            final BackupEntity backupEntity = new BackupEntity();

            backupEntity.setUserProfile(buildUserProfile());

            //creating the required list of objects from db
            final List<DBChatMessage> chatMessageList = selectChatMessages();
            List<DBChatRoom> chatRoomList;
            List<DBAttribute> attributeList;
            List<DBChatParticipant> participantsList;
            List<DBMediaItem> mediaItemList;
            List<DBSmsMessage> sms_list;
            List<DBGeoLocation> geoLocationList;

            // Messages are checked first because the media item query later depends on their ids.
            if (null == chatMessageList) {
                Log.e(TAG, "Failed to select chatMessages");
                return null;
            }

            chatRoomList = selectChatRooms();
            if (null == chatRoomList) {
                Log.e(TAG, "Failed to select chatRooms");
                return null;
            }

            // a missing attribute list is logged but does not stop the export
            attributeList = selectChatRoomAttributes();
            if (null == attributeList) {
                Log.e(TAG, "Failed to select chatRooms attributes");
            }

            participantsList = selectChatParticipants();
            if (null == participantsList) {
                Log.e(TAG, "Failed to select chat participants");
                return null;
            }

            mediaItemList = selectMediaItems(chatMessageList);
            if (null == mediaItemList) {
                Log.e(TAG, "Failed to select mediaItems");
                return null;
            }

            sms_list = selectSmsMessages();
            if (null == sms_list) {
                Log.e(TAG, "Failed to select sms messages");
                return null;
            }

            geoLocationList = selectGeoLocations();
            if (null == geoLocationList) {
                Log.e(TAG, "Failed to select geolocation list");
                return null;
            }

            //adding the objects to backupEntity
            backupEntity.setMediaItems(modelAdapter.toBackupMediaItems(mediaItemList));
            // Messages and rooms are converted together with the room and participant lists so the
            // adapter can resolve their references; attributeList may still be null when it
            // reaches toBackupChatRooms.
            backupEntity.setChatMessages(modelAdapter.
                    toBackupChatMessages(chatMessageList, chatRoomList, participantsList));
            backupEntity.setChatRooms(modelAdapter.
                    toBackupChatRooms(chatRoomList, participantsList, attributeList));
            backupEntity.setSMSReceipts(modelAdapter.toBackupSmsReceipts(sms_list));
            backupEntity.setChatParticipants(modelAdapter.toBackupChatRoomParticipants(participantsList));
            backupEntity.setGeoLocationList(modelAdapter.toBackupGeoLocations(geoLocationList));

            Log.d(TAG, backupEntity.toString());

            return backupEntity;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the log call
            // always gets a string.
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()), e);
        }

        return null;
    }

    /**
     * Fills the profile from the current user's id and phone number; the email field carries the
     * writable database's version number as text, which SQLiteImporter only logs.
     */
    private BackupUserProfile buildUserProfile() {
        BackupUserProfile userProfile = new BackupUserProfile();
        userProfile.setUserId(ElvavoDatabase$User.currentUser.getString());
        userProfile.setUserName(ElvavoDatabase$User.getPhoneNumber());
        userProfile.setEmail(String.valueOf(ElvavoDB.openWritableDatabase().getVersion()));
        return userProfile;
    }

    /**
     * Each select helper follows the same pattern: a null or closed cursor yields null, otherwise
     * the rows are copied into a list and the cursor is closed before returning.
     */
    private List<DBChatMessage> selectChatMessages() {
        Cursor cursor = ElvavoCursorFactory.rawQuery(CHAT_MESSAGES_QUERY, CHAT_MESSAGES_QUERY_ARGS);
        if (null != cursor && !cursor.isClosed()) {
            List<DBChatMessage> chatMessageList = new ArrayList<DBChatMessage>();
            chatMessageList.addAll(DBChatMessage.listFromCursor(DBChatMessage.table, cursor));
            cursor.close();

            return chatMessageList;
        }

        return null;
    }

    /**
     * Reads every chat room, unfiltered, since every optional queryTable argument is null.
     */
    private List<DBChatRoom> selectChatRooms() {
        Cursor cursor = ElvavoCursorFactory.
                queryTable(ElvavoTable.ChatRoom, null, null, null, null, null, null, null);
        if (null != cursor && !cursor.isClosed()) {
            List<DBChatRoom> chatRoomList = new ArrayList<DBChatRoom>();
            chatRoomList.addAll(DBChatRoom.listFromCursor(DBChatRoom.table, cursor));
            cursor.close();

            return chatRoomList;
        }

        return null;
    }

    /**
     * For messages with ids a and b'c the query ends in AND messageId IN ('a','b''c'). Each single
     * quote is doubled so an id stays inside its SQL literal. With an empty message list the IN
     * clause is skipped, so every non-ephemeral media item is selected.
     */
    private List<DBMediaItem> selectMediaItems(List<DBChatMessage> chatMessageList) {
        StringBuilder stringBuilder = new StringBuilder(MEDIA_ITEMS_QUERY);
        // restrict to the media items of the exported messages
        if (chatMessageList.size() > 0) {
            stringBuilder.append(" AND messageId IN (");
            for (DBChatMessage message : chatMessageList) {
                stringBuilder.append("'")
                        .append(String.valueOf(message.getMessageId()).replace("'", "''"))
                        .append("'").append(",");
            }
            // Drops the comma left after the last id before closing the list.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1).append(")");
        }

        Cursor cursor = ElvavoCursorFactory.rawQuery(stringBuilder.toString(), null);
        if (null != cursor && !cursor.isClosed()) {
            List<DBMediaItem> mediaItemList = new ArrayList<DBMediaItem>();
            mediaItemList.addAll(DBMediaItem.listFromCursor(DBMediaItem.table, cursor));
            cursor.close();

            return mediaItemList;
        }

        return null;
    }

    private List<DBChatParticipant> selectChatParticipants() {
        Cursor cursor = ElvavoCursorFactory.rawQuery(CHAT_PARTICIPANTS_QUERY, CHAT_PARTICIPANTS_QUERY_ARGS);
        if (null != cursor && !cursor.isClosed()) {
            List<DBChatParticipant> participantList = new ArrayList<DBChatParticipant>();
            participantList.addAll(DBChatParticipant.listFromCursor(DBChatParticipant.table, cursor));
            cursor.close();

            return participantList;
        }

        return null;
    }

    private List<DBAttribute> selectChatRoomAttributes() {
        // Only attributes of type room_property whose name is the theme property are selected, so
        // room themes are the only attributes exported.
        String[] selectionArgs = new String[]{
                "room_property",
                ElvavoChatRoom$Property.theme.getPropertyName()
        };

        Cursor cursor = ElvavoCursorFactory.queryTableSorted(ElvavoTable.Attribute,
                "type=? AND name=? ", selectionArgs, null);

        if (cursor != null && !cursor.isClosed()) {
            List<DBAttribute> dbAttributes = DBMediaItem.listFromCursor(DBAttribute.table, cursor);
            cursor.close();
            return dbAttributes;
        }

        return null;
    }

    /**
     * Reads every SMS message row, with no filter.
     */
    private List<DBSmsMessage> selectSmsMessages() {
        Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.SmsMessage,
                null, null, null, null, null, null, null);
        if (null != cursor && !cursor.isClosed()) {
            List<DBSmsMessage> sms_list = DBSmsMessage.listFromCursor(DBSmsMessage.table, cursor);
            cursor.close();

            return sms_list;
        }

        return null;
    }

    /**
     * Reads every geolocation row, with no filter.
     */
    private List<DBGeoLocation> selectGeoLocations() {
        Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.GeoLocation,
                null, null, null, null, null, null, null);
        if (null != cursor && !cursor.isClosed()) {
            List<DBGeoLocation> geoLocationList = DBGeoLocation.listFromCursor(ElvavoTable.GeoLocation, cursor);
            cursor.close();

            return geoLocationList;
        }

        return null;
    }

}
