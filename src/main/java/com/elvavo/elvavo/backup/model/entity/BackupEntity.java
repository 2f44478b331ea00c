/*
 * Bundles one backup: a single user profile plus six lists of messages, rooms, participants, media
 * items, SMS receipts and geolocations. Each list setter swaps a null argument for a new empty
 * ArrayList, and toString reports only the user id and the list sizes.
 */
package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything a backup holds, as written by an exporter and read by the importers. The lists
 * start empty and are never null.
 */
@Keep
public class BackupEntity {
    /**
     * The one part that may be null: it has no initial value and its setter accepts null.
     */
    private BackupUserProfile userProfile;
    /**
     * Getters return the stored list itself, not a copy, so adding to a returned list changes this
     * entity.
     */
    private List<BackupChatMessage> chatMessages = new ArrayList<>();
    private List<BackupChatRoom> chatRooms = new ArrayList<>();
    /**
     * One flat list across all rooms; BackupChatRoomParticipant has no room id field of its own.
     */
    private List<BackupChatRoomParticipant> chatParticipants = new ArrayList<>();
    private List<BackupMediaItem> mediaItems = new ArrayList<>();
    private List<BackupSMSReceipt> sMSReceipts = new ArrayList<>();
    private List<BackupGeoLocation> geoLocationList = new ArrayList<>();

    public BackupUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(BackupUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public List<BackupChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(List<BackupChatMessage> chatMessages) {
        // A non-null list is stored as passed, so the caller and this entity share it afterwards.
        this.chatMessages = chatMessages != null ? chatMessages : new ArrayList<>();
    }

    public List<BackupChatRoom> getChatRooms() {
        return chatRooms;
    }

    public void setChatRooms(List<BackupChatRoom> chatRooms) {
        this.chatRooms = chatRooms != null ? chatRooms : new ArrayList<>();
    }

    public List<BackupChatRoomParticipant> getChatParticipants() {
        return chatParticipants;
    }

    public void setChatParticipants(List<BackupChatRoomParticipant> chatParticipants) {
        this.chatParticipants = chatParticipants != null ? chatParticipants : new ArrayList<>();
    }

    public List<BackupMediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<BackupMediaItem> mediaItems) {
        this.mediaItems = mediaItems != null ? mediaItems : new ArrayList<>();
    }

    public List<BackupSMSReceipt> getSMSReceipts() {
        return sMSReceipts;
    }

    public void setSMSReceipts(List<BackupSMSReceipt> sMSReceipts) {
        this.sMSReceipts = sMSReceipts != null ? sMSReceipts : new ArrayList<>();
    }

    public List<BackupGeoLocation> getGeoLocationList() {
        return geoLocationList;
    }

    public void setGeoLocationList(List<BackupGeoLocation> geoLocationList) {
        this.geoLocationList = geoLocationList != null ? geoLocationList : new ArrayList<>();
    }

    @Override
    public String toString() {
        // Prints sizes instead of contents, so logging an entity shows no messages. size() needs
        // no null check because the setters keep every list non-null, and a missing profile prints
        // user=null.
        return "BackupEntity{user=" + (userProfile == null ? null : userProfile.getUserId())
                + ", chatMessages=" + chatMessages.size()
                + ", chatRooms=" + chatRooms.size()
                + ", chatParticipants=" + chatParticipants.size()
                + ", mediaItems=" + mediaItems.size()
                + ", smsReceipts=" + sMSReceipts.size()
                + ", geoLocations=" + geoLocationList.size() + "}";
    }
}
