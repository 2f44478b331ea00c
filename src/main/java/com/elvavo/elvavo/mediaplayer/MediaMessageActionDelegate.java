/*
 * Sends recorded or picked media into a chat or channel and plays audio files by handing them to
 * the app's share action. The nested factory selects a subclass from the room type.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomMessageAction;
import com.elvavo.utils.ElvavoServiceExecutor;

public abstract class MediaMessageActionDelegate {
    public abstract void sendPath(String path);

    public abstract void sendFile(Context context, String fileName);

    public abstract void sendFileWithCaption(Context context, String fileName, String caption);

    public abstract void sendFileToRoom(Context context, String fileName, String caption, String assignedJIDTo, ElvavoChatType chatType);

    /**
     * Posts the share call to the main thread, so callers may run on any thread. A null path is
     * logged as a warning and nothing is shared.
     */
    protected void playAudioFile(final Context context, final String path) {
        if (path != null) {
            ElvavoServiceExecutor.postToMainThread(() -> RoomMessageAction.shareFile(context, path, "audio/*"));
        } else {
            Log.warn("File path is null");
        }
    }

    public static class MessageActionDelegateFactory {
        /**
         * Only CHANNEL rooms get the channel delegate; every other chat type falls through to the
         * chat-room delegate.
         */
        public static MediaMessageActionDelegate createDelegate(ElvavoChatType roomType) {
            switch (roomType) {
                case CHANNEL:
                    return new ChannelRoomMessageActionDelegate();
                default:
                    return new ChatRoomMessageActionDelegate();
            }
        }
    }
}
