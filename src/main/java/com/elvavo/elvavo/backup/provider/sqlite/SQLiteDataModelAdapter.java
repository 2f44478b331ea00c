/*
 * Converts chat data between backup entity objects and the app's database objects in both
 * directions: rooms, participants, messages, media items, SMS receipts and geo locations. The save
 * and update methods build or update database objects and attach them to a ManagedObjectContext
 * the caller supplies, while the to... methods return new backup lists built from database lists.
 * Every lookup is a linear scan over lists the caller passes in, so message import finds nothing
 * unless the room and participant lists are filled, and room owners are resolved from participant
 * ids. Many backup fields carry unrelated database values, and each import mapping is mirrored by
 * an export mapping that must change with it. The current user's jid from
 * ElvavoDatabase$User.currentUser is how self and others are told apart throughout.
 */
package com.elvavo.elvavo.backup.provider.sqlite;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.io.Files;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ChatConstant;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementType;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$SmsMessage;
import com.elvavo.elvavo.backup.model.BackupChatType;
import com.elvavo.elvavo.backup.model.BackupMessageContentType;
import com.elvavo.elvavo.backup.model.BackupMessageDirection;
import com.elvavo.elvavo.backup.model.BackupMessageStatus;
import com.elvavo.elvavo.backup.model.BackupRole;
import com.elvavo.elvavo.backup.model.BackupSMSErrorType;
import com.elvavo.elvavo.backup.model.entity.BackupChatMessage;
import com.elvavo.elvavo.backup.model.entity.BackupChatRoom;
import com.elvavo.elvavo.backup.model.entity.BackupChatRoomParticipant;
import com.elvavo.elvavo.backup.model.entity.BackupGeoLocation;
import com.elvavo.elvavo.backup.model.entity.BackupMediaItem;
import com.elvavo.elvavo.backup.model.entity.BackupSMSReceipt;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.utils.MD5;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no mutable state, so one instance can serve any number of imports and exports; all context
 * and lists come in as arguments.
 */
class SQLiteDataModelAdapter {
    /**
     * Selects the id of the newest message in one room by date, skipping rows whose actionStatus
     * equals the second argument and rows that have a newer version. It takes two arguments in
     * order: the room id, then the status string, as queryLastMessageId supplies them.
     */
    private static final String latestMessageIdQuery = "SELECT messageId"
            + " FROM " + DBChatMessage.table.name()
            + " WHERE roomId=?"
            + " AND actionStatus!=?" //Exclude Removed Messages
            + " AND nextVersionId is NULL" //Exclude Edited Message (Not Latest Version)
            + " ORDER BY " + DBChatMessage.table.name() + ".date DESC LIMIT 1";

    SQLiteDataModelAdapter() {
    }

    /**
     * Imports participants by matching each backup entry against the existing list on display name
     * and user id. Unmatched entries become new attached records; matched ones only get their
     * active flag, version and role refreshed. Records created here are not added to
     * targetParticipants, so two equal backup entries both produce new records.
     */
    void saveChatRoomParticipants(@NonNull final ManagedObjectContext context,
                                  @NonNull final List<BackupChatRoomParticipant> participants,
                                  @NonNull final List<DBChatParticipant> targetParticipants) {

        for (BackupChatRoomParticipant participant : participants) {
            if (ChatConstant.isTeamChannel(participant.getDisplayName())) {
                //Ignore Team Channel
                continue;
            }

            // Passes display name then user id, which findParticipant compares to the stored jid
            // and roomId, the same fields toDBChatParticipant writes them into.
            DBChatParticipant targetParticipant =
                    findParticipant(targetParticipants, participant.getDisplayName(), participant.getUserId());

            if (targetParticipant == null) {
                targetParticipant = toDBChatParticipant(participant);
                context.attach(targetParticipant);
            } else {
                updateParticipant(context, participant, targetParticipant);
                Log.info("DBChatParticipant already exist " + participant.getDisplayName());
            }
        }
    }

    /**
     * Returns the first participant whose jid equals the argument named roomId and whose roomId
     * equals the argument named jid, or null if the list is empty or nothing matches. Callers pass
     * a display name first and a room or user id second, matching how participants are stored.
     */
    private DBChatParticipant findParticipant(List<DBChatParticipant> participants, String roomId, String jid) {
        DBChatParticipant targetParticipant = null;
        for (DBChatParticipant participant : participants) {
            if (TextUtils.equals(participant.getJid(), roomId)
                    && TextUtils.equals(participant.getRoomId(), jid)) {
                targetParticipant = participant;
                break;
            }
        }
        return targetParticipant;
    }

    /**
     * Maps userId to roomId, displayName to jid, phoneNumber to identityId, avatarUrl to
     * identityName and lastSeen to version; toBackupChatRoomParticipant applies the reverse
     * pairing, so the two must change together.
     */
    private DBChatParticipant toDBChatParticipant(BackupChatRoomParticipant chatRoomParticipant) {
        final DBChatParticipant targetParticipant = ManagedObjectFactory.newChatParticipant();

        String roomId = chatRoomParticipant.getUserId();
        targetParticipant.setRoomId(roomId);
        targetParticipant.setJid(chatRoomParticipant.getDisplayName());
        targetParticipant.setIdentityId(chatRoomParticipant.getPhoneNumber());
        targetParticipant.setIdentityName(chatRoomParticipant.getAvatarUrl());
        // Only status 1 counts as active; export writes back 1 or 0.
        targetParticipant.setActive(chatRoomParticipant.getStatus() == 1);
        // A join time of 0 becomes a null date string, which parseJoinDate turns back into 0 on
        // export.
        targetParticipant.setJoinedOn(formatDate(chatRoomParticipant.getJoinTime()));
        // Stores the enum ordinal, so reordering that role enum changes the meaning of stored
        // values; export reads it back through BackupRole.fromIndex.
        targetParticipant.setRole(chatRoomParticipant.getRole().getElvavoRole().ordinal());
        targetParticipant.setIdentityType(BackupChatRoomParticipant.resolveChatType(roomId, chatRoomParticipant.getDisplayName()));
        targetParticipant.setVersion(chatRoomParticipant.getLastSeen());
        return targetParticipant;
    }

    /**
     * Leaves identity fields and join date untouched; only the state that changes over time is
     * overwritten, and the object is attached again so the context picks up the changes.
     */
    private void updateParticipant(@NonNull final ManagedObjectContext context,
                                   @NonNull final BackupChatRoomParticipant participant,
                                   @NonNull final DBChatParticipant targetParticipant) {

        targetParticipant.setActive(participant.getStatus() == 1);
        targetParticipant.setVersion(participant.getLastSeen());
        targetParticipant.setRole(participant.getRole().getElvavoRole().ordinal());
        context.attach(targetParticipant);
    }

    /**
     * Imports rooms: resolves the owner id, skips SYSTEM_TEAM rooms, attaches a new room and then
     * adds a self participant to one-to-one rooms where needed. Each backup room always creates a
     * new room object; existing rooms are not looked up.
     */
    void saveChatRooms(@NonNull final ManagedObjectContext context,
                       @NonNull final List<BackupChatRoom> chatRooms,
                       @NonNull final List<DBChatParticipant> targetParticipants) {

        for (BackupChatRoom chatRoom : chatRooms) {
            // Yields -1 when no owner is found, and that value is stored as the room owner.
            final long roomOwnerId = findRoomOwnerId(chatRoom, targetParticipants);
            if (chatRoom.getChatType() == BackupChatType.SYSTEM_TEAM) {
                continue;
            }

            final DBChatRoom targetRoom = toDBChatRoom(chatRoom, roomOwnerId);
            context.attach(targetRoom);
            // Any self participant created here is attached but not added to targetParticipants,
            // so later steps that scan that list do not see it.
            ensureRoomParticipants(context, targetRoom, targetParticipants);
        }
    }

    /**
     * For GROUP rooms the owner is the participant whose jid equals the room name (export writes
     * the owner jid into the name) in that room. For other types it is the first participant of
     * the room who is not the current user. Example: room "r1" with participants me and bob yields
     * bob's id; with no match the result is -1.
     */
    private long findRoomOwnerId(final BackupChatRoom chatRoom,
                                 final List<DBChatParticipant> targetParticipants) {
        long roomOwnerId = -1;

        if (chatRoom.getChatType() == BackupChatType.GROUP) {
            DBChatParticipant targetParticipant = findParticipant(targetParticipants, chatRoom.getName(), chatRoom.getRoomId());
            if (targetParticipant != null) {
                roomOwnerId = targetParticipant.getId();
            }
        } else {
            for (DBChatParticipant participant : targetParticipants) {
                if (TextUtils.equals(participant.getRoomId(), chatRoom.getRoomId())
                        && !TextUtils.equals(participant.getJid(), ElvavoDatabase$User.currentUser.getString())) {
                    roomOwnerId = participant.getId();
                    break;
                }
            }
        }
        return roomOwnerId;
    }

    /**
     * Imports messages only when both rooms and participants are present. For each new message it
     * finds the room, works out sender and recipient jids, maps them to participant ids, then
     * builds and attaches the message. Messages whose room is not in targetRooms are dropped.
     */
    void saveChatMessages(@NonNull final ManagedObjectContext context,
                          @NonNull final List<BackupChatMessage> chatMessages,
                          @NonNull final List<DBChatMessage> targetMessages,
                          @NonNull final List<DBChatRoom> targetRooms,
                          @NonNull final List<DBChatParticipant> targetParticipants) {

        // With an empty or null room or participant list nothing is imported at all.
        if (!hasRoomsAndParticipants(targetRooms, targetParticipants)) return;

        for (BackupChatMessage chatMessage : chatMessages) {
            // A null room id would break the string comparisons further on, so such messages are
            // skipped along with those already stored.
            if (chatMessage.getSenderId() == null || isMessageExisting(chatMessage, targetMessages)) {
                continue;
            }

            // The backup senderId field carries the room id, as toBackupChatMessage writes it.
            final DBChatRoom targetRoom = findRoomById(chatMessage.getSenderId(), targetRooms);
            if (targetRoom == null) continue;

            // Always null for group rooms; for other rooms it is the participant who is not the
            // current user.
            final DBChatParticipant senderParticipant = findOtherParticipant(chatMessage.getSenderId(), targetRoom, targetParticipants);
            final String senderId = getMessageSenderId(chatMessage);
            // The value returned here is used as the recipient jid when looking up ids.
            final String recipientId = getMessageSender(chatMessage, targetRoom, senderParticipant);
            // Slot 0 receives the sender's participant id and slot 1 the recipient's, each -1 when
            // not found; the room owner's id is never chosen.
            final long[] participantIds = findParticipantIds(targetParticipants,
                    targetRoom.getOwner(),
                    chatMessage.getSenderId(),
                    senderId,
                    recipientId);
            final DBChatMessage targetMessage = toDBChatMessage(chatMessage, targetRoom, participantIds[0], participantIds[1]);
            context.attach(targetMessage);
        }
    }

    /**
     * Treats a message as existing when a stored one has the same room id and exactly the same
     * timestamp; message ids are not compared. Only stored messages are checked, not earlier
     * entries of the same import batch.
     */
    private boolean isMessageExisting(@NonNull final BackupChatMessage message,
                                      @NonNull final List<DBChatMessage> existingMessages) {

        boolean messageExists = false;

        for (DBChatMessage existingMessage : existingMessages) {
            if (TextUtils.equals(message.getSenderId(), existingMessage.getRoomId())
                    && message.getTimestamp() == existingMessage.getDate()) {

                messageExists = true;
                break;
            }
        }
        return messageExists;
    }

    /**
     * Null-safe: a null list counts as empty.
     */
    private boolean hasRoomsAndParticipants(final List<DBChatRoom> targetRooms, final List<DBChatParticipant> targetParticipants) {
        return targetParticipants != null && !targetParticipants.isEmpty()
                && targetRooms != null && !targetRooms.isEmpty();
    }

    /**
     * Returns the first room whose id matches, or null; a null id matches only a room whose id is
     * also null.
     */
    private DBChatRoom findRoomById(final String roomId, final List<DBChatRoom> targetRooms) {
        DBChatRoom senderRoom = null;
        for (DBChatRoom targetRoom : targetRooms) {
            if (TextUtils.equals(roomId, targetRoom.getRoomId())) {
                senderRoom = targetRoom;
                break;
            }
        }
        return senderRoom;
    }

    /**
     * Returns the first participant of a non-group room who is not the current user, or null for
     * group rooms or when none is found.
     */
    private DBChatParticipant findOtherParticipant(final String roomId,
                                                   final DBChatRoom room,
                                                   final List<DBChatParticipant> targetParticipants) {

        DBChatParticipant senderParticipant = null;
        if (room.getType() != ElvavoChatType.GROUP) {
            final String currentUserJid = ElvavoDatabase$User.currentUser.getString();

            for (DBChatParticipant participant : targetParticipants) {
                if (TextUtils.equals(roomId, participant.getRoomId())
                        && !TextUtils.equals(currentUserJid, participant.getJid())) {

                    senderParticipant = participant;
                    break;
                }
            }
        }
        return senderParticipant;
    }

    /**
     * The backup roomId field holds the sender jid, which export leaves null when the current user
     * sent the message; null therefore maps back to the current user.
     */
    private String getMessageSenderId(final BackupChatMessage message) {
        final String messageSenderId;
        final String senderId = message.getRoomId();
        if (senderId != null) {
            messageSenderId = senderId;
        } else {
            messageSenderId = ElvavoDatabase$User.currentUser.getString();
        }
        return messageSenderId;
    }

    /**
     * Picks the recipient jid. In group rooms NORMAL messages get the current user and other
     * content types null. In other rooms INCOMING messages get the current user, otherwise the
     * other participant's jid, or null when there is none. Example: an outgoing message in a
     * one-to-one room with bob yields bob's jid.
     */
    private String getMessageSender(final BackupChatMessage message,
                                    final DBChatRoom senderRoom,
                                    final DBChatParticipant senderParticipant) {

        final String currentUserJid = ElvavoDatabase$User.currentUser.getString();

        // message sender
        final String messageSender;
        if (senderRoom.getType() == ElvavoChatType.GROUP) {
            if (message.getContentType() == BackupMessageContentType.NORMAL) {
                messageSender = currentUserJid;
            } else {
                messageSender = null;
            }
        } else {
            if (message.getDirection() == BackupMessageDirection.INCOMING) {
                messageSender = currentUserJid;
            } else if (senderParticipant != null) {
                messageSender = senderParticipant.getJid();
            } else {
                messageSender = null;
            }
        }

        return messageSender;
    }

    /**
     * Counts how many of sender and receiver are non-empty and returns {-1, -1} at once when
     * neither is. It then scans the participants of the given room and stops once that many
     * matches are found. Example: sender "alice", empty receiver: the first non-owner participant
     * in the room with jid alice fills slot 0 and the loop ends. roomId and every participant jid
     * in the room must be non-null.
     */
    private long[] findParticipantIds(final List<DBChatParticipant> targetParticipants,
                                      final long roomOwnerId,
                                      final String roomId,
                                      final String senderId,
                                      final String receiverId) {

        long[] participantIds = new long[]{-1, -1};
        int maxId = 0;
        if (!TextUtils.isEmpty(senderId)) maxId++;
        if (!TextUtils.isEmpty(receiverId)) maxId++;

        if (maxId == 0) return participantIds;
        int idFound = 0;

        // find ids
        for (DBChatParticipant participant : targetParticipants) {
            if (maxId - idFound == 0) break;
            // Restricting matches to the message's room keeps a jid that appears in several rooms
            // from resolving to the wrong participant.
            if (!roomId.equals(participant.getRoomId())) continue;

            if (participant.getJid().equals(senderId)
                    && participant.getId() != roomOwnerId) {
                participantIds[0] = participant.getId();
                idFound++;
            }
            if (participant.getJid().equals(receiverId)
                    && participant.getId() != roomOwnerId) {
                participantIds[1] = participant.getId();
                idFound++;
            }
        }

        return participantIds;
    }

    /**
     * Builds a new database message. Several backup fields carry unrelated values: height is the
     * removed flag, progress the send failure count, retryCount the auto-resend flag,
     * thumbnailPath the new joiner jid, localPath the record id, remoteUrl the reply id, fileName
     * the next version id and address the tag. toBackupChatMessage writes the same pairings, so
     * they must change together.
     */
    private DBChatMessage toDBChatMessage(BackupChatMessage message,
                                          DBChatRoom room,
                                          long senderId,
                                          long recipientId) {
        final DBChatMessage targetMessage = ManagedObjectFactory.newChatMessage();
        targetMessage.setMessageId(message.getMessageId());
        targetMessage.setRoomId(message.getSenderId());
        targetMessage.setContentType(message.getContentType().getMessageContentType());
        // Only group rooms get the groupchat type; every other room type gets chat.
        targetMessage.setMessageType(room.getType() == ElvavoChatType.GROUP ? IM800Message.MessageType.groupchat : IM800Message.MessageType.chat);
        targetMessage.setDate(message.getTimestamp());
        targetMessage.setStatus(BackupMessageStatus.toMessageStatus(message.getStatus()));
        targetMessage.setDirection(message.getDirection().getDirection());
        targetMessage.setSenderId(senderId);
        if (recipientId != -1) {
            targetMessage.setRecipientId(recipientId);
        }
        // The recipient id is stored even when it is -1, so an unmatched recipient is kept as -1.
        targetMessage.setRecipientId(recipientId);
        targetMessage.setContent(message.getMediaUrl());
        String tagMessage = message.getAddress();

        // Tags are created only for a non-empty address; otherwise the message keeps no tag
        // element.
        if (!TextUtils.isEmpty(tagMessage)) {
            MessageElementFactory.MessageTags tags = new MessageElementFactory.MessageTags(MessageElementType.TAGS.getName(), MessageElementType.TAGS.getNamespace());
            tags.setTag(tagMessage);
            targetMessage.setTags(tags);
        }
        targetMessage.setRemoved(message.getHeight() == 1);
        targetMessage.setSendFailureCount(message.getProgress());
        targetMessage.setAllowAutoResend(message.getRetryCount() == 1);
        targetMessage.setNewJoinerJid(message.getThumbnailPath());
        targetMessage.setRecordId(message.getLocalPath());
        targetMessage.setReplyMessageId(message.getRemoteUrl());
        targetMessage.setNextVersionId(message.getFileName());
        targetMessage.setEditDate(message.getLastModified());

        // Flags 1 means DELETE and takes precedence; otherwise any edit time above 0 means EDIT,
        // else IDLE. Example: flags 0 and lastModified 1500 give EDIT. Export sets flags only for
        // DELETE, so EDIT is rebuilt from the edit date.
        if (message.getFlags() == 1) {
            targetMessage.setActionStatus(IM800Message.ActionStatus.DELETE);
        } else if (message.getLastModified() > 0) {
            targetMessage.setActionStatus(IM800Message.ActionStatus.EDIT);
        } else {
            targetMessage.setActionStatus(IM800Message.ActionStatus.IDLE);
        }

        return targetMessage;
    }

    /**
     * Sets each room's last message from a raw database query rather than from objects attached to
     * the context.
     */
    void updateRoomsLastMessage(@NonNull final ManagedObjectContext context, @NonNull final List<DBChatRoom> rooms) {
        for (DBChatRoom room : rooms) {
            updateRoomLastMessage(context, room);
        }
    }

    private void updateRoomLastMessage(@NonNull final ManagedObjectContext context, @NonNull final DBChatRoom room) {
        // A room with no matching message gets null, overwriting any earlier value.
        room.setLastMessage(queryLastMessageId(room.getRoomId()));
        context.attach(room);
    }

    void saveMediaItems(@NonNull final ManagedObjectContext context, @NonNull final List<BackupMediaItem> mediaItems) {
        for (BackupMediaItem mediaItem : mediaItems) {
            final DBMediaItem targetMediaItem = toDBMediaItem(mediaItem);
            context.attach(targetMediaItem);
        }
    }

    /**
     * Builds a media item. The backup mimeType holds base64 thumbnail data, thumbnailPath holds
     * EmbeddedResource JSON, and the embedded file fields come from description, title, checksum,
     * timestamp, localPath, size, url, fileName, extra and owner. toBackupMediaItem mirrors these
     * pairings.
     */
    private DBMediaItem toDBMediaItem(BackupMediaItem backupMediaItem) {
        DBMediaItem targetMediaItem = ManagedObjectFactory.newMediaItem();
        targetMediaItem.setMessageId(backupMediaItem.getMediaId());
        targetMediaItem.setEphemearlTtl(backupMediaItem.getWidth());
        targetMediaItem.setRoomId(backupMediaItem.getFilePath());
        targetMediaItem.setType(backupMediaItem.getContentType().getMessageContentType());

        String embeddedResourceJson = backupMediaItem.getThumbnailPath();
        // An empty or null value leaves the embedded resource unset.
        if (!TextUtils.isEmpty(embeddedResourceJson)) {
            EmbeddedResource embeddedResource = EmbeddedResource.fromJson(embeddedResourceJson);
            targetMediaItem.setEmbeddedResource(embeddedResource);
        }

        // Decodes the base64 thumbnail into a cache file and stores that file's path; the path is
        // null when no data came in or writing failed.
        targetMediaItem.setThumbnail(saveBase64Thumbnail(backupMediaItem.getMimeType()));
        targetMediaItem.setAllowVideoCompress(backupMediaItem.getHeight() == 1);
        targetMediaItem.setFileLocalPath(backupMediaItem.getRemoteUrl());
        MessageElementFactory.EmbeddedFile embeddedFile = new MessageElementFactory.EmbeddedFile();
        embeddedFile.name = backupMediaItem.getDescription();
        embeddedFile.mimeType = backupMediaItem.getTitle();
        embeddedFile.thumbnail_cid = backupMediaItem.getChecksum();
        embeddedFile.size = backupMediaItem.getTimestamp();
        // localPath holds the duration as text, and null maps to -1, which export turns back into
        // null. Example: "12.5" becomes 12.5f. Text that is not a number throws from
        // Float.valueOf.
        embeddedFile.duration = backupMediaItem.getLocalPath() == null ? -1 : Float.valueOf(backupMediaItem.getLocalPath());
        embeddedFile.date = null;
        // size holds the expiration in epoch milliseconds; 0 or less leaves expiration unset, and
        // export writes the parsed expiration time back into size.
        if (backupMediaItem.getSize() > 0) {
            embeddedFile.expiration = DateUtil.formatIsoDate(new Date(backupMediaItem.getSize()));
        }
        embeddedFile.url = backupMediaItem.getUrl();
        embeddedFile.title = backupMediaItem.getFileName();
        embeddedFile.subTitle = backupMediaItem.getExtra();
        embeddedFile.album = backupMediaItem.getOwner();
        targetMediaItem.setEmbeddedFile(embeddedFile);

        // The embedded data is built from the same base64 thumbnail text, and its cid and file
        // size repeat the checksum and timestamp used for the embedded file.
        MessageElementFactory.EmbeddedData embeddedData =
                new MessageElementFactory.EmbeddedData(backupMediaItem.getMimeType());
        embeddedData.setMaxAge("86400");
        // The MIME type is derived from the content type, not taken from the backup title field.
        embeddedData.setType(ElvavoMessage.getMimeType(backupMediaItem.getContentType().getMessageContentType()));
        embeddedData.setCid(backupMediaItem.getChecksum());
        embeddedData.setFileSize(backupMediaItem.getTimestamp());
        targetMediaItem.setEmbeddedData(embeddedData);

        // The aspect is set only for positive values, so 0 leaves the item's default in place.
        if (backupMediaItem.getProgress() > 0) {
            targetMediaItem.setEmbeddedMediaAspect(backupMediaItem.getProgress());
        }

        return targetMediaItem;
    }

    /**
     * Decodes the base64 text and writes it to the cache directory under the MD5 hash of that text
     * plus ".png", so identical data always maps to the same file and overwrites it. It returns
     * the file path, or null for null input or a failed write. Base64.decode throws
     * IllegalArgumentException on malformed input, and that is not caught here. Does file I/O,
     * hence the worker-thread annotation.
     */
    @WorkerThread
    private String saveBase64Thumbnail(final String base64Image) {
        if (base64Image == null) {
            return null;
        }

        final File cacheFile
                = new File(ElvavoDB.getContext().getCacheDir(), MD5.hash(base64Image) + ".png");
        final byte[] imageData = Base64.decode(base64Image, Base64.DEFAULT);
        String thumbnailPath;

        try {
            FileUtil.writeBytes(cacheFile, imageData);
            thumbnailPath = cacheFile.getPath();
        } catch (IOException e) {
            thumbnailPath = null;
            Log.debug(e.getLocalizedMessage());
        }

        return thumbnailPath;
    }

    /**
     * Exports messages, returning an empty list when rooms or participants are missing. It skips
     * messages with no room id, an unsupported content type, or a room not in the list. The sender
     * jid is looked up from the sender id within the message's room; the recipient jid is always
     * exported as null.
     */
    List<BackupChatMessage> toBackupChatMessages(final List<DBChatMessage> messages,
                                                 final List<DBChatRoom> rooms,
                                                 final List<DBChatParticipant> participants) {

        final List<BackupChatMessage> backupMessages = new ArrayList<>();
        if (!hasRoomsAndParticipants(rooms, participants)) return backupMessages;

        for (DBChatMessage message : messages) {
            if (!isExportableMessage(message)) continue;

            final DBChatRoom room = findRoomById(message.getRoomId(), rooms);
            if (room == null) continue;

            // A one-element id array makes findParticipantNames return a single name in slot 0.
            final long[] participantIds = new long[]{
                    message.getSenderId()
            };
            final String[] jids = findParticipantNames(participants, message.getRoomId(), participantIds);
            // The current user's own jid is written as null, which import turns back into the
            // current user in getMessageSenderId.
            final String messageJid = nullIfCurrentUser(jids[0]);
            BackupChatMessage exportedMessage = toBackupChatMessage(message, messageJid, null);
            backupMessages.add(exportedMessage);
        }

        return backupMessages;
    }

    /**
     * Content types with no backup counterpart make fromContentType return null, and those
     * messages are left out.
     */
    private boolean isExportableMessage(final DBChatMessage message) {
        return message.getRoomId() != null &&
                BackupMessageContentType.fromContentType(message.getContentType()) != null;
    }

    private String nullIfCurrentUser(final String jid) {
        return TextUtils.equals(jid, ElvavoDatabase$User.currentUser.getString()) ? null : jid;
    }

    /**
     * Returns an array parallel to participantIds, each slot holding the jid of the participant in
     * targetRoomId with that id, or null. Only positive ids are counted; if none is positive an
     * all-null array returns at once, otherwise scanning stops once the count is reached. Example:
     * ids {7} and a participant with id 7 in that room fill slot 0 with its jid. targetRoomId must
     * be non-null.
     */
    private String[] findParticipantNames(final List<DBChatParticipant> participants,
                                          final String targetRoomId,
                                          final long... participantIds) {

        final String[] jid = new String[participantIds.length];
        int maxId = 0;
        for (long id : participantIds) {
            if (id > 0) maxId++;
        }

        if (maxId == 0) return jid;
        int idFound = 0;

        // find ids
        for (DBChatParticipant participant : participants) {
            if (maxId - idFound == 0) break;
            if (!targetRoomId.equals(participant.getRoomId())) continue;

            for (int idIndex = 0; idIndex < participantIds.length; idIndex++) {
                final long id = participantIds[idIndex];
                if (id == participant.getId()) {
                    jid[idIndex] = participant.getJid();
                    idFound++;
                }
            }
        }

        return jid;
    }

    /**
     * Exports only media items whose type has a backup content type.
     */
    List<BackupMediaItem> toBackupMediaItems(List<DBMediaItem> mediaItems) {
        final List<BackupMediaItem> backupMediaItems = new ArrayList<>();

        for (DBMediaItem item : mediaItems) {
            if (isExportableMediaItem(item)) {
                BackupMediaItem backupMediaItem = toBackupMediaItem(item);
                backupMediaItems.add(backupMediaItem);
            }
        }

        return backupMediaItems;
    }

    private boolean isExportableMediaItem(final DBMediaItem mediaItem) {
        return BackupMessageContentType.fromContentType(mediaItem.getType()) != null;
    }

    /**
     * Exports every participant without filtering, so team channels are included even though
     * import skips them.
     */
    List<BackupChatRoomParticipant> toBackupChatRoomParticipants(final List<DBChatParticipant> participants) {
        List<BackupChatRoomParticipant> backupParticipants = new ArrayList<>();
        for (DBChatParticipant participant : participants) {
            backupParticipants.add(toBackupChatRoomParticipant(participant));
        }

        return backupParticipants;
    }

    /**
     * Counts the participants stored for the room and, for rooms that are neither GROUP nor
     * SYSTEM_TEAM and have exactly one participant, attaches a participant for the current user.
     * Example: a one-to-one room holding only bob gets a self entry; rooms with zero or two
     * participants get nothing. The local list is used only for counting and logging.
     */
    private void ensureRoomParticipants(ManagedObjectContext context, DBChatRoom targetRoom, List<DBChatParticipant> targetParticipants) {
        Log.debug("participants for roomId:" + targetRoom.getRoomId());
        final List<DBChatParticipant> currentParticipants = new ArrayList<>();
        for (DBChatParticipant targetParticipant : targetParticipants) {
            if (TextUtils.equals(targetParticipant.getRoomId(), targetRoom.getRoomId())) {
                currentParticipants.add(targetParticipant);
                Log.debug("participant founded:" + targetParticipant.getRoomId());
            }
        }

        if (targetRoom.getType() != ElvavoChatType.GROUP
                && targetRoom.getType() != ElvavoChatType.SYSTEM_TEAM
                && currentParticipants.size() == 1) {

            DBChatParticipant meParticipant = createSelfParticipant(context, targetRoom);
            currentParticipants.add(meParticipant);
        }
        Log.debug("all participants for roomId:" + currentParticipants.size());
    }

    /**
     * Creates the current user's participant with role 0 and identity type NATIVE; join date,
     * status and version stay at their defaults.
     */
    private DBChatParticipant createSelfParticipant(final ManagedObjectContext context,
                                                    final DBChatRoom targetRoom) {

        final DBChatParticipant meParticipant = ManagedObjectFactory.newChatParticipant();
        meParticipant.setJid(ElvavoDatabase$User.currentUser.getString());
        meParticipant.setRoomId(targetRoom.getRoomId());
        meParticipant.setRole(0);
        meParticipant.setIdentityType(ElvavoChatType.NATIVE);
        context.attach(meParticipant);
        return meParticipant;
    }

    /**
     * Exports each room with its owner's jid, looked up from the owner id within the room, and an
     * invite code taken from the attributes.
     */
    List<BackupChatRoom> toBackupChatRooms(List<DBChatRoom> chatRooms,
                                           final List<DBChatParticipant> participants,
                                           final List<DBAttribute> attributes) {
        final List<BackupChatRoom> chatRoomBackups = new ArrayList<>();

        for (DBChatRoom chatRoom : chatRooms) {
            final long[] participantIds = new long[]{
                    chatRoom.getOwner()
            };

            final String[] participantNames = findParticipantNames(participants, chatRoom.getRoomId(), participantIds);
            // The invite code is the value of the first attribute whose extra1 equals the room id,
            // or null when there is none or the list is empty.
            final String inviteCode = findRoomAttributeValue(attributes, chatRoom);
            // The owner jid goes into the backup name field, which findRoomOwnerId matches against
            // participant jids for group rooms on import.
            chatRoomBackups.add(toBackupChatRoom(chatRoom, participantNames[0], inviteCode));
        }

        return chatRoomBackups;
    }

    private String findRoomAttributeValue(List<DBAttribute> attributes, DBChatRoom chatRoom) {
        if (attributes != null && !attributes.isEmpty()) {
            for (DBAttribute attribute : attributes) {
                if (TextUtils.equals(attribute.getExtra1(), chatRoom.getRoomId())) {
                    return attribute.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Reverses toDBChatMessage field by field: the room id goes into senderId, the sender jid into
     * roomId, and the removed, auto-resend and delete states become 1 or 0.
     */
    private BackupChatMessage toBackupChatMessage(DBChatMessage message, String senderJid, String recipientJid) {
        BackupChatMessage backupMessage = new BackupChatMessage();
        backupMessage.setMessageId(message.getMessageId());
        backupMessage.setSenderId(message.getRoomId());
        backupMessage.setContentType(BackupMessageContentType.fromContentType(message.getContentType()));
        backupMessage.setTimestamp(message.getDate());
        backupMessage.setStatus(BackupMessageStatus.fromMessageStatus(message.getStatus()));
        backupMessage.setRoomId(senderJid);
        backupMessage.setRecipientJid(recipientJid);
        backupMessage.setMediaUrl(message.getContent());
        MessageElementFactory.MessageTags tags = message.getTags();
        if (tags != null) {
            backupMessage.setAddress(tags.getTag());
        }
        backupMessage.setDirection(BackupMessageDirection.fromDirection(message.getDirection()));
        backupMessage.setHeight(message.isRemoved() ? 1 : 0);
        backupMessage.setProgress(message.getSendFailureCount());
        backupMessage.setRetryCount(message.isAllowAutoResend() ? 1 : 0);
        backupMessage.setThumbnailPath(message.getNewJoinerJid());
        backupMessage.setLocalPath(message.getRecordId());
        backupMessage.setRemoteUrl(message.getReplyMessageId());
        backupMessage.setFileName(message.getNextVersionId());
        // A missing edit date is exported as 0, so import gives such messages the IDLE status
        // unless they are flagged as deleted.
        backupMessage.setLastModified(message.getEditDateOrDefault(0L));
        backupMessage.setExtra(null);
        backupMessage.setFlags(IM800Message.ActionStatus.DELETE == message.getActionStatus() ? 1 : 0);
        return backupMessage;
    }

    /**
     * Returns null for 0 and otherwise formats with the shared app date format, the same one
     * parseJoinDate uses to read the value back.
     */
    private String formatDate(long timeInMillis) {
        if (timeInMillis == 0) return null;
        DateFormat format = ElvavoStringUtils.createDateFormat();
        return format.format(new Date(timeInMillis));
    }

    /**
     * Reverses toDBChatParticipant: roomId goes into userId, jid into displayName, identity fields
     * into phone and avatar, active into status 1 or 0.
     */
    private BackupChatRoomParticipant toBackupChatRoomParticipant(DBChatParticipant participant) {
        BackupChatRoomParticipant backupParticipant = new BackupChatRoomParticipant();
        backupParticipant.setUserId(participant.getRoomId());
        backupParticipant.setDisplayName(participant.getJid());
        backupParticipant.setPhoneNumber(participant.getIdentityId());
        backupParticipant.setAvatarUrl(participant.getIdentityName());
        backupParticipant.setStatus(participant.isActive() ? 1 : 0);
        backupParticipant.setJoinTime(parseJoinDate(participant));
        backupParticipant.setRole(BackupRole.fromIndex(participant.getRole()));
        backupParticipant.setLastSeen(participant.getVersion());

        return backupParticipant;
    }

    /**
     * Returns 0 for a null date string or one that does not parse; parse failures are logged, not
     * thrown.
     */
    private long parseJoinDate(DBChatParticipant participant) {
        String dateStr = participant.getJoinedOn();
        long joinTime = 0;
        if (dateStr != null) {
            DateFormat dateFormat = ElvavoStringUtils.createDateFormat();
            try {
                Date date = dateFormat.parse(dateStr);
                joinTime = date.getTime();
            } catch (ParseException e) {
                Log.error(e.getLocalizedMessage());
            }
        }
        return joinTime;
    }

    /**
     * Builds a new room: unreadCount 1 sets readonly, memberCount 1 the smart notification flag
     * and version 1 the location flag. The avatar URL and owner id carry the local and server
     * last-read message ids, topic is the room name and lastActivity the version. toBackupChatRoom
     * applies the reverse pairing.
     */
    private DBChatRoom toDBChatRoom(BackupChatRoom chatRoom, long owner) {
        DBChatRoom dbChatRoom = ManagedObjectFactory.newChatRoom();

        dbChatRoom.setRoomId(chatRoom.getRoomId());
        dbChatRoom.setLastUpdate(chatRoom.getUpdatedAt());
        dbChatRoom.setReadonly(chatRoom.getUnreadCount() == 1);
        dbChatRoom.setType(chatRoom.getChatType().getElvavoChatType());
        dbChatRoom.setOwner(owner);
        dbChatRoom.setRoomName(chatRoom.getTopic());
        dbChatRoom.setVersion(chatRoom.getLastActivity());
        // createdAt is taken as epoch milliseconds, so 0 gives the epoch itself.
        dbChatRoom.setCreationDate(new Date(chatRoom.getCreatedAt()));
        dbChatRoom.setSmartNotificationStatus(chatRoom.getMemberCount() == 1);
        dbChatRoom.setLocation(chatRoom.getVersion() == 1);
        dbChatRoom.setLastReadMsgIdLocal(chatRoom.getAvatarUrl());
        dbChatRoom.setLastReadMsgIdServer(chatRoom.getOwnerId());

        return dbChatRoom;
    }

    /**
     * Runs the latest-message query for one room and returns the first row's message id. It
     * returns null when the cursor is null or closed or there are no rows. The cursor is closed
     * once its rows are copied into the list.
     */
    private String queryLastMessageId(String roomId) {
        String targetMessageId = null;
        String[] selectionArgs = new String[]{
                roomId,
                String.valueOf(IM800Message.ActionStatus.DELETE)
        };
        Cursor cursor = ElvavoCursorFactory.rawQuery(latestMessageIdQuery, selectionArgs);
        if (cursor != null && !cursor.isClosed()) {
            List<DBChatMessage> dbChatMessages = new ArrayList<>();
            dbChatMessages.addAll(DBChatMessage.listFromCursor(DBChatMessage.table, cursor));
            cursor.close();

            if (dbChatMessages.size() > 0) {
                targetMessageId = dbChatMessages.get(0).getMessageId();
            }
        }
        return targetMessageId;
    }

    /**
     * Reverses toDBChatRoom, adding the owner jid as the name and the invite code. getLastUpdate
     * and getCreationDate must both be non-null, since their times are read directly.
     */
    private BackupChatRoom toBackupChatRoom(DBChatRoom dbChatRoom, String ownerJid, String inviteCode) {
        BackupChatRoom backupChatRoom = new BackupChatRoom();

        backupChatRoom.setRoomId(dbChatRoom.getRoomId());
        backupChatRoom.setUpdatedAt(dbChatRoom.getLastUpdate().getTime());
        backupChatRoom.setUnreadCount(dbChatRoom.isReadonly() ? 1 : 0);
        backupChatRoom.setChatType(BackupChatType.fromElvavoChatType(dbChatRoom.getType()));
        backupChatRoom.setName(ownerJid);
        backupChatRoom.setCreatedAt(dbChatRoom.getCreationDate().getTime());
        backupChatRoom.setTopic(dbChatRoom.getRoomName());
        backupChatRoom.setLastActivity(dbChatRoom.getVersion());
        backupChatRoom.setMemberCount(dbChatRoom.isNotification() ? 1 : 0);
        backupChatRoom.setVersion(dbChatRoom.isLocation() ? 1 : 0);
        backupChatRoom.setAvatarUrl(dbChatRoom.getLastReadMsgIdLocal());
        backupChatRoom.setOwnerId(dbChatRoom.getLastReadMsgIdServer());
        backupChatRoom.setInviteCode(inviteCode);

        return backupChatRoom;
    }

    List<BackupSMSReceipt> toBackupSmsReceipts(List<DBSmsMessage> receipts) {
        List<BackupSMSReceipt> backupReceipts = new ArrayList<>();

        for (DBSmsMessage receipt : receipts) {
            backupReceipts.add(toBackupSmsReceipt(receipt));
        }

        return backupReceipts;
    }

    /**
     * partCount holds the successful SMS count and segmentCount the unsuccessful remainder.
     * Example: 3 sent with 2 successes gives part 2 and segment 1. Delivered is true only when the
     * error code maps to NoError.
     */
    private BackupSMSReceipt toBackupSmsReceipt(DBSmsMessage receipt) {
        BackupSMSReceipt backupReceipt = new BackupSMSReceipt();

        backupReceipt.setReceiptId(receipt.getMessageId());
        int partCount = receipt.getSmsSuccessCount();
        backupReceipt.setPartCount(partCount);
        backupReceipt.setSegmentCount(receipt.getSmsCount() - partCount);
        backupReceipt.setCost(receipt.getSmsCost());
        DBSmsMessage.SmsError error = DBSmsMessage.SmsError.fromCode(receipt.getSmsErrorCode());
        backupReceipt.setDelivered(DBSmsMessage.SmsError.NoError.equals(error));
        backupReceipt.setErrorType(BackupSMSErrorType.fromSmsError(error));

        return backupReceipt;
    }

    /**
     * Looks up each receipt by its id through findOrCreateSmsMessage and fills it in, so a receipt
     * already stored with that id is updated rather than created again.
     */
    void saveSmsReceipts(ManagedObjectContext context, List<BackupSMSReceipt> backupReceipts) {
        for (BackupSMSReceipt backupReceipt : backupReceipts) {
            DBSmsMessage receipt = toDBSmsMessage(backupReceipt, context);
            context.attach(receipt);
        }
    }

    private DBSmsMessage toDBSmsMessage(BackupSMSReceipt backupReceipt, ManagedObjectContext context) {
        DBSmsMessage receipt = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage(backupReceipt.getReceiptId(), true, context);

        receipt.setSmsCost(backupReceipt.getCost());
        int partCount = backupReceipt.getPartCount();
        receipt.setSmsSuccessCount(partCount);
        // Adds the two counts back into the total: segment 1 plus part 2 restores 3.
        receipt.setSmsCount(backupReceipt.getSegmentCount() + partCount);
        receipt.setSmsErrorCode(BackupSMSErrorType.
                toSmsError(backupReceipt.getErrorType(), backupReceipt.getDelivered()).code);

        return receipt;
    }

    void saveGeoLocations(ManagedObjectContext context, List<BackupGeoLocation> backupGeoLocations) {
        for (BackupGeoLocation backupGeoLocation : backupGeoLocations) {
            DBGeoLocation geoLocation = toDBGeoLocation(backupGeoLocation);
            context.attach(geoLocation);
        }
    }

    /**
     * The place id fills area and the address fills description. Export reads description as the address and
     * area as the place id.
     */
    private DBGeoLocation toDBGeoLocation(BackupGeoLocation backupGeoLocation) {
        // The backup name holds the message id; latitude and longitude are stored as strings, and
        // the provider goes into the text field.
        DBGeoLocation geoLocation = ManagedObjectFactory.newGeoLocation();

        geoLocation.setMessageId(backupGeoLocation.getName());
        geoLocation.setLatitude(String.valueOf(backupGeoLocation.getLatitude()));
        geoLocation.setLongitude(String.valueOf(backupGeoLocation.getLongitude()));
        geoLocation.setAccuracy(backupGeoLocation.getAccuracy());
        geoLocation.setArea(backupGeoLocation.getPlaceId());
        geoLocation.setDescription(backupGeoLocation.getAddress());
        geoLocation.setText(backupGeoLocation.getProvider());

        return geoLocation;
    }

    /**
     * Exports only locations whose coordinates pass isValidLocation.
     */
    List<BackupGeoLocation> toBackupGeoLocations(List<DBGeoLocation> locations) {
        final List<BackupGeoLocation> backupGeoLocationList = new ArrayList<>();
        for (DBGeoLocation location : locations) {
            if (isValidLocation(location)) {
                backupGeoLocationList.add(toBackupGeoLocation(location));
            }
        }
        return backupGeoLocationList;
    }

    private boolean isValidLocation(DBGeoLocation location) {
        // Accepts only |latitude| ≤ 90 and |longitude| ≤ 180; NaN fails both comparisons and is
        // dropped. A null or non-numeric coordinate throws from Double.valueOf, which is not
        // caught, so one such row stops the whole export.
        return Math.abs(Double.valueOf(location.getLatitude())) <= 90 && Math.abs(Double.valueOf(location.getLongitude())) <= 180;
    }

    /**
     * Reverses toDBGeoLocation, parsing the stored coordinate strings back to doubles.
     */
    private BackupGeoLocation toBackupGeoLocation(DBGeoLocation location) {
        final String name = location.getMessageId();
        final double latitude = Double.valueOf(location.getLatitude());
        final double longitude = Double.valueOf(location.getLongitude());
        final String address = location.getDescription();
        final String placeId = location.getArea();
        final String provider = location.getText();

        BackupGeoLocation backupGeoLocation = new BackupGeoLocation();
        backupGeoLocation.setName(name);
        backupGeoLocation.setLatitude(latitude);
        backupGeoLocation.setLongitude(longitude);
        backupGeoLocation.setAddress(address);
        backupGeoLocation.setPlaceId(placeId);
        backupGeoLocation.setAccuracy(location.getAccuracy());
        backupGeoLocation.setProvider(provider);

        return backupGeoLocation;
    }

    /**
     * Builds a backup media item: the thumbnail file is read and base64-encoded into mimeType, and
     * the embedded resource becomes JSON in thumbnailPath. Embedded file fields are copied only
     * when an expiration is present; without one, name, size, url, duration and the other file
     * fields stay unset.
     */
    private BackupMediaItem toBackupMediaItem(DBMediaItem mediaItem) {
        BackupMediaItem backupMediaItem = new BackupMediaItem();

        backupMediaItem.setMediaId(mediaItem.getMessageId());
        backupMediaItem.setWidth(mediaItem.getEphemearlTtl());
        backupMediaItem.setFilePath(mediaItem.getRoomId());
        backupMediaItem.setContentType(BackupMessageContentType.fromContentType(mediaItem.getType()));

        EmbeddedResource embeddedResource = mediaItem.getEmbeddedResource();
        if (embeddedResource != null) {
            backupMediaItem.setThumbnailPath(embeddedResource.toJsonString());
        }
        backupMediaItem.setProgress(mediaItem.getEmbeddedMediaAspect());
        backupMediaItem.setMimeType(encodeFileToBase64(mediaItem.getThumbnail()));
        backupMediaItem.setHeight(mediaItem.getAllowVideoCompress());
        backupMediaItem.setRemoteUrl(mediaItem.getFileLocalPath());

        String expiration = mediaItem.getExpiration();
        if (!TextUtils.isEmpty(expiration)) {
            Date expirationDate = DateUtil.parseIsoDate(expiration);
            // An expiration that fails to parse leaves size unset, but the other file fields are
            // still copied.
            if (expirationDate != null) {
                backupMediaItem.setSize(expirationDate.getTime());
            }
            backupMediaItem.setTitle(mediaItem.getMimeType());
            backupMediaItem.setDescription(mediaItem.getName());
            backupMediaItem.setTimestamp(mediaItem.getSize());
            backupMediaItem.setUrl(mediaItem.getUrl());
            // Negative durations are written as null, which import turns back into -1.
            String duration = mediaItem.getDuration() < 0 ? null : String.valueOf(mediaItem.getDuration());
            backupMediaItem.setLocalPath(duration);
            backupMediaItem.setFileName(mediaItem.getTitle());
            backupMediaItem.setExtra(mediaItem.getSubTitle());
            backupMediaItem.setOwner(mediaItem.getAlbum());
        }

        MessageElementFactory.EmbeddedData embeddedData = mediaItem.getEmbeddedData();
        if (embeddedData != null) {
            backupMediaItem.setChecksum(embeddedData.getCid());
        }

        return backupMediaItem;
    }

    /**
     * Reads the whole file and returns it base64-encoded with default flags, which import decodes
     * with the same flags; it returns null for a null path or a read failure.
     */
    @Nullable
    private String encodeFileToBase64(String thumbnail) {
        if (thumbnail == null) {
            return null;
        }

        File thumbFile = new File(thumbnail);
        try {
            byte[] fileData = Files.toByteArray(thumbFile);
            return Base64.encodeToString(fileData, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
