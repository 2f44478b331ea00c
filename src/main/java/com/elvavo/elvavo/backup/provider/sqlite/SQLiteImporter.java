/*
 * Restores a BackupEntity into the local database after checking that it belongs to the current
 * user. importEntity writes participants, rooms, messages, room last-message updates, media items,
 * SMS receipts and geolocations in that order. All writes go through one ManagedObjectContext, and
 * saveWithFlag(true) is called after each step. Between steps it re-reads participants, rooms and
 * messages so later steps can match against rows the earlier ones just wrote. Any exception,
 * including a user mismatch, ends in FAILED_UNKNOWN.
 */
package com.elvavo.elvavo.backup.provider.sqlite;

import android.database.Cursor;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.model.entity.BackupChatMessage;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.model.entity.BackupGeoLocation;
import com.elvavo.elvavo.backup.model.entity.BackupMediaItem;
import com.elvavo.elvavo.backup.model.entity.BackupUserProfile;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IImporter;
import com.elvavo.elvavo.backup.utils.UpdateType;

import java.util.Iterator;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$User;

public class SQLiteImporter extends AtomicOperation implements IImporter {

    /* Common query to select chat participants. Channel participants are ignored. */
    private static final String CHAT_PARTICIPANTS_QUERY = "SELECT * FROM " + DBChatParticipant.table.name() +
            " WHERE identity_type!=?";

    /* Common query parameters to select chat participants. Channel participants are ignored. */
    private static final String[] CHAT_PARTICIPANTS_QUERY_ARGS = new String[]{
            ElvavoChatType.CHANNEL.name()
    };

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.MAII_DATABASE_IMPORTING;
    }

    @Override
    public OperationResult importEntity(BackupEntity backupEntity) {
        try {
            verifyUserProfile(backupEntity.getUserProfile());
            // Row counts are logged before and after the import so the two log lines can be
            // compared.
            logAllTableCounts();

            ManagedObjectContext managedContext;

            SQLiteDataModelAdapter sqliteDataModelAdapter = new SQLiteDataModelAdapter();

            managedContext = new ManagedObjectContext();

            List<DBChatParticipant> dbChatParticipants = selectChatParticipants();

            sqliteDataModelAdapter.saveChatRoomParticipants(managedContext, backupEntity.getChatParticipants(), dbChatParticipants);
            managedContext.saveWithFlag(true);
            Log.debug("SQLite chatParticipants imported");
            // Participants are re-read after saving so saveChatRooms sees the imported
            // participants alongside the existing ones.
            dbChatParticipants = selectChatParticipants();

            sqliteDataModelAdapter.saveChatRooms(managedContext, backupEntity.getChatRooms(), dbChatParticipants);
            managedContext.saveWithFlag(true);
            Log.debug("SQLite chatRooms imported");

            // All three lists are re-read after rooms are saved; dbChatRooms is read before
            // messages are imported and is reused later by updateRoomsLastMessage.
            dbChatParticipants = selectChatParticipants();
            final List<DBChatRoom> dbChatRooms = selectChatRooms();
            final List<DBChatMessage> dbChatMessages = selectChatMessages();
            List<BackupChatMessage> chatMessages = backupEntity.getChatMessages();

            sqliteDataModelAdapter.saveChatMessages(managedContext,
                    chatMessages, dbChatMessages, dbChatRooms, dbChatParticipants);

            managedContext.saveWithFlag(true);
            Log.debug("SQLite chatMessages imported");

            //update conversations
            sqliteDataModelAdapter.updateRoomsLastMessage(managedContext, dbChatRooms);

            managedContext.saveWithFlag(true);

            // The orphan filters remove entries from the lists the entity returned, so the
            // entity's own lists shrink as well.
            List<BackupMediaItem> mediaItemList = backupEntity.getMediaItems();

            //Filtering out the orphan(without chatMessage) mediaItems
            removeOrphanMediaItems(chatMessages, mediaItemList);

            sqliteDataModelAdapter.saveMediaItems(managedContext, mediaItemList);

            managedContext.saveWithFlag(true);
            Log.debug("SQLite mediaItems imported");

            sqliteDataModelAdapter.saveSmsReceipts(managedContext, backupEntity.getSMSReceipts());

            managedContext.saveWithFlag(true);
            Log.debug("SQLite sms messages imported");

            List<BackupGeoLocation> geoLocationList = backupEntity.getGeoLocationList();
            // Geolocations are matched to messages by their name, the way media items are matched
            // by media id.
            removeOrphanGeoLocations(chatMessages, geoLocationList);

            sqliteDataModelAdapter.saveGeoLocations(managedContext, geoLocationList);
            managedContext.saveWithFlag(true);
            Log.debug("SQLite geolocation list imported");

            Log.debug(backupEntity.toString());
            logAllTableCounts();
            return OperationResult.EXECUTED;
        } catch (Exception e) {
            Log.error(Log.getStackTraceString(e));
            Log.error(e.getMessage());
        }

        return OperationResult.FAILED_UNKNOWN;
    }

    /**
     * Removes entries in place through the iterator, scanning the whole message list once per
     * geolocation. For example, messages m1 and m2 with geolocations named m2 and m3 leave only
     * the entry named m2.
     */
    private void removeOrphanGeoLocations(List<BackupChatMessage> chatMessageList, List<BackupGeoLocation> geoLocationList) {
        Iterator<BackupGeoLocation> iterator = geoLocationList.iterator();
        boolean found;

        while (iterator.hasNext()) {
            found = false;
            String geoLocationId = iterator.next().getName();

            for (BackupChatMessage chatMessage : chatMessageList) {
                if (chatMessage.getMessageId().equals(geoLocationId)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                Log.debug("Removing mediaItem not found: " + geoLocationId);
                iterator.remove();
            }
        }
    }

    /**
     * Keeps a media item only when its media id equals some message id. For example, messages m1
     * and m2 with media ids m1 and m9 leave only m1. Each item costs one scan of the message list.
     */
    private void removeOrphanMediaItems(List<BackupChatMessage> chatMessageList, List<BackupMediaItem> mediaItemList) {
        Iterator<BackupMediaItem> iterator = mediaItemList.iterator();
        boolean found;

        while (iterator.hasNext()) {
            found = false;
            String mediaItemId = iterator.next().getMediaId();

            for (BackupChatMessage chatMessage : chatMessageList) {
                if (chatMessage.getMessageId().equals(mediaItemId)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                Log.debug("Removing mediaItem not found: " + mediaItemId);
                iterator.remove();
            }
        }
    }

    /**
     * Both the user id and the phone number must equal the current user's. A mismatch throws
     * IllegalArgumentException before anything is written, and importEntity catches it and returns
     * FAILED_UNKNOWN.
     */
    private void verifyUserProfile(BackupUserProfile userProfile) {
        final String userId = userProfile.getUserId();
        final String userName = userProfile.getUserName();

        if (!userId.equals(ElvavoDatabase$User.currentUser.getString()) ||
                !userName.equals(ElvavoDatabase$User.getPhoneNumber())) {
            throw new IllegalArgumentException("Cannot restore backup saved by another user");
        }

        // These fields are only logged; the exporter stores its database version number in the
        // email field.
        Log.debug("Backup SQLite version" + userProfile.getEmail());
        Log.debug("Backup CoreData version" + userProfile.getPhoneNumber());
    }

    /**
     * The helpers return null on a null or closed cursor, and importEntity passes that result to
     * the adapter without checking it.
     */
    private List<DBChatParticipant> selectChatParticipants() {
        Cursor cursor = ElvavoCursorFactory.rawQuery(CHAT_PARTICIPANTS_QUERY, CHAT_PARTICIPANTS_QUERY_ARGS);

        if (null != cursor && !cursor.isClosed()) {
            List<DBChatParticipant> participantList = DBChatParticipant.listFromCursor(DBChatParticipant.table, cursor);
            cursor.close();
            return participantList;
        }

        return null;
    }

    private List<DBChatRoom> selectChatRooms() {
        Cursor cursor = ElvavoCursorFactory.
                queryTable(ElvavoTable.ChatRoom, null, null, null, null, null, null, null);
        if (null != cursor && !cursor.isClosed()) {
            List<DBChatRoom> chatRoomList = DBChatParticipant.listFromCursor(DBChatRoom.table, cursor);
            cursor.close();
            return chatRoomList;
        }

        return null;
    }

    private List<DBChatMessage> selectChatMessages() {
        Cursor cursor = ElvavoCursorFactory.
                queryTable(ElvavoTable.ChatMessage, null, null, null, null, null, null, null);
        if (null != cursor && !cursor.isClosed()) {
            List<DBChatMessage> chatMessageList = DBChatParticipant.listFromCursor(DBChatMessage.table, cursor);
            cursor.close();
            return chatMessageList;
        }

        return null;
    }

    /**
     * Logs counts for four tables only; SMS and geolocation rows are not counted.
     */
    private void logAllTableCounts() {
        logTableCount(ElvavoTable.ChatRoom);
        logTableCount(ElvavoTable.MediaItem);
        logTableCount(ElvavoTable.ChatMessage);
        logTableCount(ElvavoTable.ChatParticipant);
    }

    /**
     * Counts rows by opening a cursor over the whole table; a null or closed cursor is skipped
     * without logging.
     */
    private void logTableCount(ElvavoTable elvavoTable) {
        Cursor cursor = ElvavoCursorFactory.
                queryTable(elvavoTable, null, null, null, null, null, null, null);
        if (null != cursor && !cursor.isClosed()) {
            Log.debug("Count of items in " + elvavoTable + " : " + cursor.getCount());
            cursor.close();
        }
    }
}
