/*
 * Loads a room's playable media as queue data and reports changes to registered listeners.
 * Subclasses implement loadData and loadDataAt, and call notifyItem or notifyName when an item or
 * the room name changes. isAudioMessage lets subclasses keep only messages of the expected content
 * type whose file name resolves to an audio type; for player type 1 it also skips items that have
 * no uri. buildQueueExtras builds each item's extras bundle, marking whether its file is on disk.
 * Factory picks the chat or channel subclass for player type 0 or 1.
 */
package com.elvavo.elvavo.mediaplayer.provider.datatask;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class RoomTask {
    protected final String roomId;

    /**
     * Notification walks this list directly, so a listener must not add or remove listeners from
     * inside onItemUpdated or onNameUpdated, or the loop throws ConcurrentModificationException.
     */
    protected final List<DataListener> listeners = new LinkedList<>();

    /**
     * Resolved once when the class is initialised, so ApplicationClass.getInstance() must already
     * return a live instance before any RoomTask subclass is first touched.
     */
    protected static final String FALLBACK_LABEL =
            ApplicationClass.getInstance().getApplicationContext().getString(R.string.mp_unknown);

    protected int playerType = 0;

    public RoomTask(String roomId) {
        this.roomId = roomId;
    }

    public abstract TaskData loadData();

    public abstract TaskData loadDataAt(int position);

    public void addDataListener(DataListener listener) {
        listeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        listeners.remove(listener);
    }

    protected void notifyItem(TaskData.Item item) {
        for (DataListener listener : listeners) {
            listener.onItemUpdated(item);
        }
    }

    protected void notifyName(String name) {
        for (DataListener listener : listeners) {
            listener.onNameUpdated(name);
        }
    }

    protected boolean isAudioMessage(IM800Message.MessageContentType type, String uri, String fileName) {
        // Both gates must pass: the content type must equal getMessageContentType(), which is file
        // unless a subclass overrides it, and for player type 1 the uri must be non-null.
        if (type == getMessageContentType() && !isPendingDownload(uri)) {
            String fullFileName = resolveFileName(fileName, uri);

            FileUtil.FileType fileType;

            // An empty or missing name, for example when both fileName and uri are empty, counts
            // as unsupported, so the method returns false without calling the file helper.
            if(TextUtils.isEmpty(fullFileName)) {
                fileType = FileUtil.FileType.Unsupport;
            } else {
                fileType = FileUtil.getFileTypeOf(new File(fullFileName));
            }
            return FileUtil.FileType.Audio == fileType;
        }
        return false;
    }

    private String resolveFileName(String fileName, String uri) {
        String fullFileName = fileName;
        // fileName wins when present; otherwise the uri's last path segment is used, e.g. a uri
        // ending in /media/clip.ogg yields clip.ogg.
        if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(uri)) {
            fullFileName = Uri.parse(uri).getLastPathSegment();
        }
        return fullFileName;
    }

    protected IM800Message.MessageContentType getMessageContentType() {
        return IM800Message.MessageContentType.file;
    }

    protected final Bundle buildQueueExtras(String uri, String album) {
        Bundle extras = new Bundle();
        boolean downloaded = false;
        // The uri is treated as a local file path; a null uri, or a path with no file behind it,
        // gives downloaded false.
        if (uri != null) {
            downloaded = new File(uri).exists();
        }
        extras.putBoolean("queue_item_extras_downloaded", downloaded);
        extras.putString("queue_item_extras_album", album);
        return extras;
    }

    // player type 1 (voice audio) skips items that have no uri yet
    private boolean isPendingDownload(String uri) {
        return playerType == 1 && uri == null;
    }

    public interface DataListener {
        void onItemUpdated(TaskData.Item item);

        void onNameUpdated(String name);
    }

    public static class Factory {
        private final String roomId;

        public Factory(String roomId) {
            this.roomId = roomId;
        }

        public RoomTask createChatTask(int playerType) {
            switch (playerType) {
                case 0:
                    return new ChatRoomMusicTask(this.roomId);
                case 1:
                    return new ChatVoiceAudioTask(this.roomId);
                default:
                    // Any player type other than 0 or 1 is rejected here and in createChannelTask.
                    throw new IllegalStateException("Wrong Media PlayerType");
            }
        }

        public RoomTask createChannelTask(int playerType) {
            switch (playerType) {
                case 0:
                    return new ChannelRoomMusicTask(this.roomId);
                case 1:
                    return new ChannelVoiceAudioTask(this.roomId);
                default:
                    throw new IllegalStateException("Wrong Media PlayerType");
            }
        }
    }
}
