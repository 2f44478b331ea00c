/*
 * Looks up chat messages by message id on ElvavoServiceExecutor and turns them into media actions.
 * sendFile plays the message's local media file, sendFileWithCaption forwards the message on the
 * main thread, and sendPath loads the message row and starts fetching its embedded data.
 * sendFileToRoom runs on the caller's thread and first offers the jump to a chat room fragment
 * already in the back stack, then falls back to opening the room. Lookups that find nothing are
 * only logged.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.database.Cursor;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomMessageAction;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Media actions for chat messages; the ids are message ids.
 */
public class ChatRoomMessageActionDelegate extends MediaMessageActionDelegate {
    @Override
    public void sendFile(final Context context, final String messageId) {
        ElvavoServiceExecutor.submit(() -> {
            // The media item row is found through the message id, and its local path is what gets
            // played.
            final DBMediaItem mediaItem = ManagedObjectFactory$MediaItem.findByMessageId(messageId, new ManagedObjectContext());
            if (mediaItem != null) {
                playAudioFile(context, mediaItem.getFileLocalPath());
            } else {
                Log.error("Error while sharing file : Can't retrieve media item of message " + messageId);
            }
        });
    }

    @Override
    public void sendFileWithCaption(final Context context, String ignored, String messageId) {
        ElvavoServiceExecutor.submit(() -> {
            final RoomStateMessage message = findMessage(messageId);
            if (message != null) {
                // forwardMessages takes a list, so the single message is wrapped; the call is
                // posted to the main thread because it opens UI.
                ElvavoServiceExecutor.postToMainThread(() -> RoomMessageAction.forwardMessages(context, Arrays.asList(message)));
            } else {
                Log.error("something went wrong. Can't retrieve message by id");
            }
        });
    }

    @Override
    public void sendFileToRoom(Context context, String roomId, String messageId, String jid, ElvavoChatType type) {
        // A null context is logged instead of cast; a context that is not a MainActivity would
        // throw ClassCastException at the cast.
        if (context != null) {
            MainActivity mainActivity = (MainActivity) context;
            // Only the single NEW_CHAT_ROOM fragment is looked up, with no room key, and
            // onRoomEvent decides whether it can show this room and message.
            if (mainActivity.getNavigationManager().hasFragment(FragmentInfo.NEW_CHAT_ROOM)) {
                RoomFragment existedRoom = (RoomFragment) mainActivity.getNavigationManager().findFragmentByInfo(FragmentInfo.NEW_CHAT_ROOM, null);
                if (existedRoom != null) {
                    if (existedRoom.onRoomEvent(roomId, messageId)) {
                        Log.debug("Fragment found in back-stack fired event to go-to message");
                        return;
                    }
                }
            }
            // Reached when no such fragment exists, the lookup returned null, or the fragment
            // declined the event.
            mainActivity.openRoomFragment(roomId, jid, type, null, messageId);
        } else {
            Log.error("Can't execute show in chat: activity is null");
        }
    }

    @Override
    public void sendPath(String messageId) {
        ElvavoServiceExecutor.submit(() -> {
            // The row is converted with ElvavoMessage.fromDatabase before the embedded data fetch,
            // using a per-call lock object and flag.
            final DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, true, new ManagedObjectContext());
            ElvavoMediaUtil.getInstance().getEmbeddedDataForMessage(ElvavoMessage.fromDatabase(chatMessage), null, new Object(), new AtomicBoolean(false));
        });
    }

    private RoomStateMessage findMessage(final String messageId) {
        // Reads the message view with the id bound as a parameter, and uses only the first
        // matching row.
        final Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT * FROM " + DBChatMessageView.table.name() + " WHERE messageId=?", new String[]{messageId});
        RoomStateMessage message = null;
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                final DBChatMessageView messageView = DBChatMessageView.fromCursor(cursor);
                message = RoomStateMessage.fromChatMessageView(messageView);
            }
            // The cursor is closed whether or not a row matched; null is returned when nothing
            // matched or the cursor was null or closed.
            cursor.close();
        }
        return message;
    }
}
