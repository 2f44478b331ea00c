/*
 * Declares the actions a chat room's message views can ask their host to carry out on messages.
 * Actions on one message, such as reply, forward, recall, resend, save, share, copy, delete, star,
 * show info and mark read, take the whole RoomStateMessage. Voice and music playback identify the
 * message by room id and message id, while asset actions use an asset type and id.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.events;

import com.google.android.gms.maps.model.LatLng;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;

public interface IMessageEvent {
    void cancelDownload(String messageId);
    void sendRawData(RoomStateMessage roomStateMessage, byte[] rawData);
    void playVoiceFile(String roomId, String messageId);
    void showLocation(LatLng latLng, String roomId);
    void openAsset(AssetUtils.AssetType assetType, String assetId);
    /**
     * Unlike playVoiceFile and playMusicFile, this takes its own listener, so the caller can
     * follow playback events for that asset.
     */
    void playAudio(AssetUtils.AssetType assetType, String assetId, AudioPlayerEventListener audioPlayerEventListener);
    void playMusicFile(String roomId, String messageId);
    void showMessageInfo(RoomStateMessage roomStateMessage);
    void forwardMessage(RoomStateMessage roomStateMessage);
    void replyMessage(RoomStateMessage roomStateMessage);
    void recallMessage(RoomStateMessage roomStateMessage);
    void resendMessage(RoomStateMessage roomStateMessage);
    void saveMessage(RoomStateMessage roomStateMessage);
    void shareMessage(RoomStateMessage roomStateMessage);
    void copyMessage(RoomStateMessage roomStateMessage);
    void deleteMessage(RoomStateMessage roomStateMessage);
    void starMessage(RoomStateMessage roomStateMessage);
    void markRead(RoomStateMessage roomStateMessage);

    /**
     * The progress listener and the suppressProgress flag are passed together, so each send can
     * state whether progress should be reported.
     */
    void sendFile(RoomStateMessage roomStateMessage, ProgressListener progressListener, boolean suppressProgress);
}
