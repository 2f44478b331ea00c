/*
 * Converts between the Realm table objects and the plain backup entities in both directions.
 * Export reads Realm rows into backup objects, and import builds new, unmanaged Realm objects from
 * a backup. Each list method loops over its input and calls the matching private single-object
 * converter. Fields are paired inside each converter rather than by matching names, and most
 * toRealm methods mirror the pairing of their toBackup counterpart, so a row that is exported and
 * then imported lands in the same columns. A few values are rewritten on export and not reversed
 * on import: ids pass through reformatId, and locations get a default accuracy and provider.
 */
package com.elvavo.elvavo.backup.provider.realm;

import android.text.TextUtils;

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
import com.elvavo.elvavo.backup.model.entity.BackupUserProfile;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatMessage;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoom;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoomParticipant;
import com.elvavo.elvavo.backup.provider.realm.table.RLMGeoLocation;
import com.elvavo.elvavo.backup.provider.realm.table.RLMMediaItem;
import com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt;
import com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, and the exporter and importer each create a new instance per run, so no state
 * carries over between conversions.
 */
class RLMDataModelAdapter {

    /**
     * Nickname feeds user name, status message feeds phone number and avatar URL feeds email, the
     * exact reverse of toRealmUserProfile. The exporter passes the result of findFirst, so with no
     * profile row userProfile is null, the first getter throws, and the whole export returns null.
     */
    BackupUserProfile toBackupUserProfile(RLMUserProfile userProfile) {
        final BackupUserProfile backupUserProfile = new BackupUserProfile();

        backupUserProfile.setUserId(userProfile.getUserId());
        backupUserProfile.setUserName(userProfile.getNickname());
        backupUserProfile.setPhoneNumber(userProfile.getStatusMessage());
        backupUserProfile.setEmail(userProfile.getAvatarUrl());

        return backupUserProfile;
    }

    /**
     * Mirrors toBackupUserProfile: a backup whose phone number is "x" stores "x" as the status
     * message. A null backup profile throws here, while the importer is still converting and
     * before it opens its transaction.
     */
    RLMUserProfile toRealmUserProfile(BackupUserProfile backupUserProfile) {
        final RLMUserProfile realmUserProfile = new RLMUserProfile();

        realmUserProfile.setUserId(backupUserProfile.getUserId());
        realmUserProfile.setNickname(backupUserProfile.getUserName());
        realmUserProfile.setStatusMessage(backupUserProfile.getPhoneNumber());
        realmUserProfile.setAvatarUrl(backupUserProfile.getEmail());

        return realmUserProfile;
    }

    /**
     * This and the other list converters share one shape: a new ArrayList filled in input order,
     * empty for an empty input, and a NullPointerException if the list itself is null.
     */
    List<BackupMediaItem> toBackupMediaItems(List<RLMMediaItem> mediaItems){
        final List<BackupMediaItem> backupMediaItems = new ArrayList<>();

        for(RLMMediaItem mediaItem : mediaItems){
            backupMediaItems.add(toBackupMediaItem(mediaItem));
        }

        return backupMediaItems;
    }

    List<RLMMediaItem> toRealmMediaItems(List<BackupMediaItem> backupMediaItems){
        final List<RLMMediaItem> realmMediaItems = new ArrayList<>();

        for(BackupMediaItem mediaItem : backupMediaItems){
            realmMediaItems.add(toRealmMediaItem(mediaItem));
        }

        return realmMediaItems;
    }

    List<BackupChatRoomParticipant> toBackupChatRoomParticipants(List<RLMChatRoomParticipant> chatRoomParticipants){
        final List<BackupChatRoomParticipant> backupChatRoomParticipants = new ArrayList<>();

        for(RLMChatRoomParticipant participant : chatRoomParticipants){
            backupChatRoomParticipants.add(toBackupChatRoomParticipant(participant));
        }

        return backupChatRoomParticipants;
    }

    List<RLMChatRoomParticipant> toRealmChatRoomParticipants(List<BackupChatRoomParticipant> backupChatRoomParticipants){
        final List<RLMChatRoomParticipant> rlmChatRoomParticipants = new ArrayList<>();

        for(BackupChatRoomParticipant participant : backupChatRoomParticipants){
            rlmChatRoomParticipants.add(toRealmChatRoomParticipant(participant));
        }

        return rlmChatRoomParticipants;
    }

    List<BackupChatRoom> toBackupChatRooms(List<RLMChatRoom> chatRooms){

        final List<BackupChatRoom> backupChatRooms = new ArrayList<>();

        for(RLMChatRoom chatRoom : chatRooms){
            backupChatRooms.add(toBackupChatRoom(chatRoom));
        }

        return backupChatRooms;
    }

    List<RLMChatRoom> toRealmChatRooms(List<BackupChatRoom> backupChatRooms){

        final List<RLMChatRoom> rlmChatRooms = new ArrayList<>();

        for(BackupChatRoom chatRoom : backupChatRooms){
            rlmChatRooms.add(toRealmChatRoom(chatRoom));
        }

        return rlmChatRooms;
    }

    /**
     * Takes RealmResults rather than List, so the exporter's live query result is read row by row
     * here; the Realm must still be open during this call, which is why the exporter converts
     * everything before closing it.
     */
    List<BackupChatMessage> toBackupChatMessages(RealmResults<RLMChatMessage> chatMessages){

        final List<BackupChatMessage> backupChatMessages = new ArrayList<>();

        for(RLMChatMessage chatMessage : chatMessages){
            backupChatMessages.add(toBackupChatMessage(chatMessage));
        }

        return backupChatMessages;
    }

    List<RLMChatMessage> toRealmChatMessages(List<BackupChatMessage> backupChatMessages){
        final List<RLMChatMessage> rlmChatMessages = new ArrayList<>();

        for(BackupChatMessage chatMessage : backupChatMessages){
            rlmChatMessages.add(toRealmChatMessage(chatMessage));
        }

        return rlmChatMessages;
    }

    /**
     * Declared public unlike the other list converters, but the class is package-private, so
     * callers are still limited to this package.
     */
    public List<RLMSMSReceipt> toRealmSMSReceipts(List<BackupSMSReceipt> backupSMSReceipts) {
        final List<RLMSMSReceipt> realmSMSReceipts = new ArrayList<>();

        for(BackupSMSReceipt backupSMSReceipt : backupSMSReceipts){
            realmSMSReceipts.add(toRealmSMSReceipt(backupSMSReceipt));
        }

        return realmSMSReceipts;
    }

    public List<BackupSMSReceipt> toBackupSMSReceipts(RealmResults<RLMSMSReceipt> realmSMSReceipts) {
        final List<BackupSMSReceipt> backupSMSReceipts = new ArrayList<>();

        for(RLMSMSReceipt rlmsmsReceipt : realmSMSReceipts){
            backupSMSReceipts.add(toBackupSMSReceipt(rlmsmsReceipt));
        }

        return backupSMSReceipts;
    }

    public List<RLMGeoLocation> toRealmGeoLocations(List<BackupGeoLocation> backupGeoLocations) {
        final List<RLMGeoLocation> realmGeoLocations = new ArrayList<>();

        for(BackupGeoLocation backupGeoLocation : backupGeoLocations){
            realmGeoLocations.add(toRealmGeoLocation(backupGeoLocation));
        }

        return realmGeoLocations;
    }

    public List<BackupGeoLocation> toBackupGeoLocations(RealmResults<RLMGeoLocation> realmGeoLocations) {
        final List<BackupGeoLocation> backupGeoLocations = new ArrayList<>();

        for(RLMGeoLocation rlmGeoLocation : realmGeoLocations){
            backupGeoLocations.add(toBackupGeoLocation(rlmGeoLocation));
        }

        return backupGeoLocations;
    }

    private RLMGeoLocation toRealmGeoLocation(BackupGeoLocation backupGeoLocation) {
        final RLMGeoLocation realmGeoLocation = new RLMGeoLocation();

        // Name is stored as address, address as city and placeId as country; accuracy and provider
        // are copied as they are, so an empty provider stays empty in the database.
        realmGeoLocation.setAddress(backupGeoLocation.getName());
        realmGeoLocation.setLatitude(backupGeoLocation.getLatitude());
        realmGeoLocation.setLongitude(backupGeoLocation.getLongitude());
        realmGeoLocation.setCity(backupGeoLocation.getAddress());
        realmGeoLocation.setCountry(backupGeoLocation.getPlaceId());
        realmGeoLocation.setAccuracy(backupGeoLocation.getAccuracy());
        realmGeoLocation.setProvider(backupGeoLocation.getProvider());

        return realmGeoLocation;
    }

    private BackupGeoLocation toBackupGeoLocation(RLMGeoLocation rlmGeoLocation) {
        final BackupGeoLocation backupGeoLocation = new BackupGeoLocation();

        backupGeoLocation.setName(rlmGeoLocation.getAddress());
        backupGeoLocation.setLatitude(rlmGeoLocation.getLatitude());
        backupGeoLocation.setLongitude(rlmGeoLocation.getLongitude());
        backupGeoLocation.setAddress(rlmGeoLocation.getCity());
        backupGeoLocation.setPlaceId(rlmGeoLocation.getCountry());

        // An accuracy of 0 is exported as 30, and any other value passes through. Because the
        // import side copies without this check, a location stored with accuracy 0 comes back as
        // 30 after a backup and restore.
        final int accuracy = rlmGeoLocation.getAccuracy();
        backupGeoLocation.setAccuracy(accuracy == 0 ? 30 : accuracy);

        // TextUtils.isEmpty treats both null and "" as empty, and either one is replaced by the
        // fixed JSON provider string.
        final String provider = rlmGeoLocation.getProvider();
        backupGeoLocation.setProvider(TextUtils.isEmpty(provider) ? "{\"map-type\":\"1\",\"platform\":\"google\"}" : provider);

        return backupGeoLocation;
    }

    private RLMSMSReceipt toRealmSMSReceipt(BackupSMSReceipt backupSMSReceipt) {
        final RLMSMSReceipt rlmsmsReceipt = new RLMSMSReceipt();

        rlmsmsReceipt.setReceiptId(backupSMSReceipt.getReceiptId());
        // Delivered true becomes status 1 and false becomes 0. Part count, segment count and cost
        // go into readState, retryCount and deliveredAt, which toBackupSMSReceipt reads back from
        // the same columns.
        rlmsmsReceipt.setStatus(backupSMSReceipt.getDelivered() ? 1 : 0);
        rlmsmsReceipt.setReadState(backupSMSReceipt.getPartCount());
        rlmsmsReceipt.setRetryCount(backupSMSReceipt.getSegmentCount());
        rlmsmsReceipt.setDeliveredAt(backupSMSReceipt.getCost());
        // getErrorType() must be non-null, since its code is read directly; a null error type
        // throws and fails the whole import.
        rlmsmsReceipt.setErrorCode(backupSMSReceipt.getErrorType().getErrorCode());

        return rlmsmsReceipt;
    }

    private BackupSMSReceipt toBackupSMSReceipt(RLMSMSReceipt rlmsmsReceipt) {
        final BackupSMSReceipt backupSMSReceipt = new BackupSMSReceipt();

        backupSMSReceipt.setReceiptId(rlmsmsReceipt.getReceiptId());
        // Only a status of exactly 1 reads back as delivered; 0 or any other stored value, say 2,
        // gives false.
        backupSMSReceipt.setDelivered(rlmsmsReceipt.getStatus() == 1);
        backupSMSReceipt.setPartCount(rlmsmsReceipt.getReadState());
        backupSMSReceipt.setSegmentCount(rlmsmsReceipt.getRetryCount());
        backupSMSReceipt.setCost(rlmsmsReceipt.getDeliveredAt());
        // The stored integer is turned back into a BackupSMSErrorType by fromErrorCode, the
        // counterpart of the getErrorCode call used on import.
        backupSMSReceipt.setErrorType(BackupSMSErrorType.fromErrorCode(rlmsmsReceipt.getErrorCode()));

        return backupSMSReceipt;
    }

    private BackupMediaItem toBackupMediaItem(RLMMediaItem mediaItem){
        final BackupMediaItem backupMediaItem = new BackupMediaItem();

        backupMediaItem.setMediaId(mediaItem.getMediaId());
        backupMediaItem.setWidth(mediaItem.getMediaType());
        // Only the local path goes through reformatId, and toRealmMediaItem stores filePath
        // unchanged. A path such as "a-b@c" is therefore exported as "b@c(a)" and imported in that
        // rewritten form.
        backupMediaItem.setFilePath(reformatId(mediaItem.getLocalPath()));
        // The content type is parsed from the remoteUrl column, and toRealmMediaItem writes
        // getContentType().getContentType() back into that same column.
        backupMediaItem.setContentType(BackupMessageContentType.fromContentType(mediaItem.getRemoteUrl()));
        backupMediaItem.setThumbnailPath(mediaItem.getThumbPath());
        backupMediaItem.setProgress(mediaItem.getDuration());
        backupMediaItem.setMimeType(mediaItem.getTitle());
        // The Realm width becomes the backup height, and the Realm height column is not read at
        // all.
        backupMediaItem.setHeight(mediaItem.getWidth());
        backupMediaItem.setChecksum(mediaItem.getMimeType());
        backupMediaItem.setSize(mediaItem.getCreatedTime());
        backupMediaItem.setTitle(mediaItem.getChecksum());
        backupMediaItem.setDescription(mediaItem.getExtension());
        backupMediaItem.setTimestamp(mediaItem.getFileSize());
        backupMediaItem.setUrl(mediaItem.getHash());
        backupMediaItem.setLocalPath(mediaItem.getPreviewUrl());
        backupMediaItem.setFileName(mediaItem.getCaption());
        backupMediaItem.setExtra(mediaItem.getOwnerId());
        backupMediaItem.setOwner(mediaItem.getNote());

        return backupMediaItem;
    }

    // ids containing '@' get their prefix before the first '-' moved into trailing parentheses
    private String reformatId(String srcId) {
        // Trace for "app-12@host": the '@' test passes and the first '-' is at index 3, so appId
        // is "app", id is "12@host" and the result is "12@host(app)". For "a-b-c@x" only the first
        // dash splits, giving "b-c@x(a)". Input that already holds '(' is returned untouched, so a
        // value rewritten once is never wrapped again.
        try {
            if (srcId.contains("(")) return srcId;

            if (srcId.contains("@")) {
                // With an '@' but no '-', indexOf gives -1 and substring(0, -1) throws; a null
                // srcId throws at contains. The catch swallows both and srcId is returned as it
                // came, so null stays null.
                String appId = srcId.substring(0, srcId.indexOf("-"));
                String id = srcId.substring(srcId.indexOf("-") + 1);

                return id.concat("(").concat(appId).concat(")");
            }
        } catch (Exception e) {
            //ignore
        }

        return srcId;
    }

    private RLMMediaItem toRealmMediaItem(BackupMediaItem backupMediaItem) {
        final RLMMediaItem rlmMediaItem = new RLMMediaItem();

        rlmMediaItem.setMediaId(backupMediaItem.getMediaId());
        // Mirrors toBackupMediaItem column for column, except that the file path is stored exactly
        // as the backup holds it, without undoing reformatId.
        rlmMediaItem.setMediaType(backupMediaItem.getWidth());
        rlmMediaItem.setLocalPath(backupMediaItem.getFilePath());
        // getContentType() must be non-null here, because this converter has no null check of the
        // kind toRealmChatMessage has; a missing content type fails the import.
        rlmMediaItem.setRemoteUrl(backupMediaItem.getContentType().getContentType());
        rlmMediaItem.setThumbPath(backupMediaItem.getThumbnailPath());
        rlmMediaItem.setDuration(backupMediaItem.getProgress());
        rlmMediaItem.setTitle(backupMediaItem.getMimeType());
        rlmMediaItem.setWidth(backupMediaItem.getHeight());
        rlmMediaItem.setMimeType(backupMediaItem.getChecksum());
        rlmMediaItem.setCreatedTime(backupMediaItem.getSize());
        rlmMediaItem.setChecksum(backupMediaItem.getTitle());
        rlmMediaItem.setExtension(backupMediaItem.getDescription());
        // The height column always gets 0, because the backup height came from the Realm width and
        // is written back to width above.
        rlmMediaItem.setHeight(0);
        rlmMediaItem.setFileSize(backupMediaItem.getTimestamp());
        rlmMediaItem.setHash(backupMediaItem.getUrl());
        rlmMediaItem.setPreviewUrl(backupMediaItem.getLocalPath());
        rlmMediaItem.setCaption(backupMediaItem.getFileName());
        rlmMediaItem.setOwnerId(backupMediaItem.getExtra());
        rlmMediaItem.setNote(backupMediaItem.getOwner());

        return rlmMediaItem;
    }

    private BackupChatRoomParticipant toBackupChatRoomParticipant(RLMChatRoomParticipant chatRoomParticipant) {

        final BackupChatRoomParticipant backupChatRoomParticipant = new BackupChatRoomParticipant();

        // The reformatted Realm room id becomes the backup user id; toRealmChatRoomParticipant
        // writes that user id back as the room id without reversing the rewrite.
        backupChatRoomParticipant.setUserId(reformatId(chatRoomParticipant.getRoomId()));
        backupChatRoomParticipant.setDisplayName(chatRoomParticipant.getUserId());
        backupChatRoomParticipant.setPhoneNumber(chatRoomParticipant.getDisplayName());
        backupChatRoomParticipant.setAvatarUrl(chatRoomParticipant.getAvatarUrl());
        backupChatRoomParticipant.setStatus(chatRoomParticipant.getRole());
        backupChatRoomParticipant.setJoinTime(chatRoomParticipant.getJoinTime());
        // The role column goes to status and the nickname column is parsed into a BackupRole; the
        // reverse method stores getRole().getRole() as the nickname, so the role must be non-null
        // on import.
        backupChatRoomParticipant.setRole(BackupRole.fromRole(chatRoomParticipant.getNickname()));
        backupChatRoomParticipant.setLastSeen(chatRoomParticipant.getLeaveTime());

        return backupChatRoomParticipant;
    }

    private RLMChatRoomParticipant toRealmChatRoomParticipant(BackupChatRoomParticipant backupChatRoomParticipant) {

        final RLMChatRoomParticipant rlmChatRoomParticipant = new RLMChatRoomParticipant();

        rlmChatRoomParticipant.setRoomId(backupChatRoomParticipant.getUserId());
        rlmChatRoomParticipant.setUserId(backupChatRoomParticipant.getDisplayName());
        rlmChatRoomParticipant.setDisplayName(backupChatRoomParticipant.getPhoneNumber());
        rlmChatRoomParticipant.setAvatarUrl(backupChatRoomParticipant.getAvatarUrl());
        rlmChatRoomParticipant.setRole(backupChatRoomParticipant.getStatus());
        rlmChatRoomParticipant.setJoinTime(backupChatRoomParticipant.getJoinTime());
        rlmChatRoomParticipant.setNickname(backupChatRoomParticipant.getRole().getRole());
        rlmChatRoomParticipant.setLeaveTime(backupChatRoomParticipant.getLastSeen());

        return rlmChatRoomParticipant;
    }

    private BackupChatRoom toBackupChatRoom(RLMChatRoom chatRoom){

        final BackupChatRoom backupChatRoom = new BackupChatRoom();

        // Room ids get the same reformatId rewrite here as in the participant and message
        // converters, so every reference to one room is rewritten alike in the backup.
        backupChatRoom.setRoomId(reformatId(chatRoom.getRoomId()));
        backupChatRoom.setUpdatedAt(chatRoom.getUpdatedTime());
        // memberCount and unreadCount are exchanged here and exchanged back in toRealmChatRoom. A
        // room with 5 members and 2 unread is exported with unreadCount 5 and memberCount 2, and
        // is restored as 5 members and 2 unread.
        backupChatRoom.setUnreadCount(chatRoom.getMemberCount());
        // The chat type is kept as text in the name column; toRealmChatRoom writes
        // getChatType().getName(), so a null chat type fails the import.
        backupChatRoom.setChatType(BackupChatType.fromName(chatRoom.getName()));
        backupChatRoom.setName(chatRoom.getTopic());
        backupChatRoom.setTopic(chatRoom.getAvatarUrl());
        backupChatRoom.setCreatedAt(chatRoom.getCreatedTime());
        backupChatRoom.setLastActivity(chatRoom.getLastActive());
        backupChatRoom.setMemberCount(chatRoom.getUnreadCount());
        backupChatRoom.setVersion(chatRoom.getMuteState());
        backupChatRoom.setAvatarUrl(chatRoom.getLastMessage());
        backupChatRoom.setOwnerId(chatRoom.getOwnerId());
        backupChatRoom.setInviteCode(chatRoom.getExtra());

        return backupChatRoom;
    }

    private RLMChatRoom toRealmChatRoom(BackupChatRoom backupChatRoom){

        final RLMChatRoom rlmChatRoom = new RLMChatRoom();

        rlmChatRoom.setRoomId(backupChatRoom.getRoomId());
        rlmChatRoom.setUpdatedTime(backupChatRoom.getUpdatedAt());
        rlmChatRoom.setMemberCount(backupChatRoom.getUnreadCount());
        rlmChatRoom.setName(backupChatRoom.getChatType().getName());
        rlmChatRoom.setTopic(backupChatRoom.getName());
        rlmChatRoom.setAvatarUrl(backupChatRoom.getTopic());
        rlmChatRoom.setCreatedTime(backupChatRoom.getCreatedAt());
        rlmChatRoom.setLastActive(backupChatRoom.getLastActivity());
        rlmChatRoom.setUnreadCount(backupChatRoom.getMemberCount());
        rlmChatRoom.setMuteState(backupChatRoom.getVersion());
        rlmChatRoom.setLastMessage(backupChatRoom.getAvatarUrl());
        rlmChatRoom.setOwnerId(backupChatRoom.getOwnerId());
        rlmChatRoom.setExtra(backupChatRoom.getInviteCode());

        return rlmChatRoom;
    }

    private BackupChatMessage toBackupChatMessage(RLMChatMessage chatMessage){
        final BackupChatMessage backupChatMessage = new BackupChatMessage();

        backupChatMessage.setMessageId(chatMessage.getMessageId());
        // The room id is reformatted and exported as the sender id, matching the room id rewrite
        // in toBackupChatRoom.
        backupChatMessage.setSenderId(reformatId(chatMessage.getRoomId()));
        // Content type is parsed from the senderId column, status from the body text and direction
        // from the messageType column.
        backupChatMessage.setContentType(BackupMessageContentType.fromContentType(chatMessage.getSenderId()));
        backupChatMessage.setTimestamp(chatMessage.getTimestamp());
        backupChatMessage.setStatus(BackupMessageStatus.fromStatus(chatMessage.getBody()));
        backupChatMessage.setDirection(BackupMessageDirection.fromDirectionOrigin(chatMessage.getMessageType()));
        backupChatMessage.setBody(chatMessage.getMediaUrl());
        backupChatMessage.setMediaUrl(chatMessage.getThumbnailUrl());
        backupChatMessage.setLatitude(chatMessage.getLatitude());
        backupChatMessage.setLongitude(chatMessage.getLongitude());
        backupChatMessage.setAddress(chatMessage.getAddress());
        backupChatMessage.setDuration(chatMessage.getExpireTime());
        backupChatMessage.setWidth(chatMessage.getStatus());
        backupChatMessage.setMediaPath(chatMessage.getRemark());
        backupChatMessage.setHeight(chatMessage.getReadCount());
        backupChatMessage.setProgress(chatMessage.getDeliveryState());
        backupChatMessage.setRetryCount(chatMessage.getRetryCount());
        backupChatMessage.setThumbnailPath(chatMessage.getFileName());
        backupChatMessage.setLocalPath(chatMessage.getFilePath());
        backupChatMessage.setRemoteUrl(chatMessage.getMimeType());
        backupChatMessage.setFileName(chatMessage.getChecksum());
        backupChatMessage.setLastModified(chatMessage.getSyncTime());
        backupChatMessage.setSummary(chatMessage.getExtra());
        backupChatMessage.setFlags(chatMessage.getFlags());

        return backupChatMessage;
    }

    private RLMChatMessage toRealmChatMessage(BackupChatMessage backupChatMessage){
        final RLMChatMessage rlmChatMessage = new RLMChatMessage();

        rlmChatMessage.setMessageId(backupChatMessage.getMessageId());
        rlmChatMessage.setRoomId(backupChatMessage.getSenderId());

        final BackupMessageContentType contentType = backupChatMessage.getContentType();
        // Content type is the only enum that is optional on import: when it is null, senderId is
        // left unset on the new object instead of throwing.
        if (contentType != null){
            rlmChatMessage.setSenderId(contentType.getContentType());
        }

        rlmChatMessage.setTimestamp(backupChatMessage.getTimestamp());
        // Status is saved as the text form of its code in the body column, which fromStatus parses
        // on export. Status and direction have no null check, so both must be present.
        rlmChatMessage.setBody(String.valueOf(backupChatMessage.getStatus().getStatus()));
        rlmChatMessage.setMessageType(backupChatMessage.getDirection().getDirectionOrigin());
        rlmChatMessage.setMediaUrl(backupChatMessage.getBody());
        rlmChatMessage.setThumbnailUrl(backupChatMessage.getMediaUrl());
        rlmChatMessage.setLatitude(backupChatMessage.getLatitude());
        rlmChatMessage.setLongitude(backupChatMessage.getLongitude());
        rlmChatMessage.setAddress(backupChatMessage.getAddress());
        rlmChatMessage.setExpireTime(backupChatMessage.getDuration());
        rlmChatMessage.setStatus(backupChatMessage.getWidth());
        rlmChatMessage.setRemark(backupChatMessage.getMediaPath());
        rlmChatMessage.setReadCount(backupChatMessage.getHeight());
        rlmChatMessage.setDeliveryState(backupChatMessage.getProgress());
        rlmChatMessage.setRetryCount(backupChatMessage.getRetryCount());
        rlmChatMessage.setFileName(backupChatMessage.getThumbnailPath());
        rlmChatMessage.setFilePath(backupChatMessage.getLocalPath());
        rlmChatMessage.setMimeType(backupChatMessage.getRemoteUrl());
        rlmChatMessage.setChecksum(backupChatMessage.getFileName());
        rlmChatMessage.setSyncTime(backupChatMessage.getLastModified());
        rlmChatMessage.setExtra(backupChatMessage.getSummary());
        rlmChatMessage.setFlags(backupChatMessage.getFlags());

        return rlmChatMessage;
    }
}
