/*
 * Holds a queue of audio messages and downloads the media of one queued message each time
 * downloadNext is called. enqueue only adds to the queue and starts nothing. A started download is
 * kept by message id so cancel can either drop a message that is still queued or stop a running
 * download. Download progress is passed on to the listener registered by ChatRoomAudioBubble for
 * that message id. On completion the file path is recorded on the message, and both completion and
 * error clear the tracking entries.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomAudioBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.audio.AudioUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

public class AudioController {
    /**
     * Concurrent queue, so enqueue, cancel and downloadNext need no extra locking.
     */
    private Queue<RoomStateMessage> messageQueue;
    /**
     * Running downloads by message id; an entry leaves the map on completion, on error, or through
     * cancel.
     */
    private final Map<String, Future<?>> downloads = new ConcurrentHashMap<>();

    public AudioController() {
        messageQueue = new ConcurrentLinkedQueue<RoomStateMessage>();
    }

    public boolean enqueue(RoomStateMessage msg) {
        return messageQueue.offer(msg);
    }

    /**
     * Drops the message from the queue, or stops its running download.
     */
    public void cancel(String messageId) {
        // Every queued entry with this id is removed, including duplicates; removing an element
        // while iterating a ConcurrentLinkedQueue does not throw.
        for (RoomStateMessage queued : messageQueue) {
            if (queued.messageId.equals(messageId)) {
                messageQueue.remove(queued);
            }
        }
        Future<?> download = downloads.remove(messageId);
        if (download != null) {
            // cancel(true) may interrupt the running transfer; the bubble's listener is
            // unregistered as well.
            download.cancel(true);
            ChatRoomAudioBubble.removeProgressListener(messageId);
        }
    }

    public void downloadNext() {
        // The message is taken off the queue before it is checked, so a message that fails any of
        // the checks below is dropped with only a log line.
        RoomStateMessage msg = messageQueue.poll();
        if (msg == null) {
            return;
        }

        if (!msg.hasMediaContent()) {
            Log.error("Audio don't have media!");
            return;
        }

        // The target file is chosen from the message's content type name.
        File file = AudioUtils.getAudioFile(msg.contentType.name());
        if (file == null) {
            Log.error("Error preparing file!");
            return;
        }

        String url = msg.getMediaInfo().cloudUrl;
        if (TextUtils.isEmpty(url)) {
            Log.error("Error missing Embedded!");
            return;
        }

        try {
            startDownload(msg.messageId, url, file);
        } catch (URISyntaxException e) {
            Log.error("Error resolving URI!", e);
        }
    }

    private void startDownload(final String messageId, String embeded, File file) throws URISyntaxException {
        // The bubble's listener is looked up once here; a listener registered later for the same
        // id will not receive this download's events.
        ProgressListener progressListener = ChatRoomAudioBubble.getProgressListener(messageId);

        // The Future is stored under the message id so that cancel can find it.
        downloads.put(messageId, FileDownload.downloadAsync(new URI(embeded), file.getAbsolutePath(), new ProgressListener() {

            @Override
            public void onStart(String fileName, long totalBytes) {
                Log.debug("Loading Audio Started");

                if (progressListener != null) {
                    progressListener.onStart(fileName, totalBytes);
                }
            }

            @Override
            public void onProgress(long totalBytesRead) {
                if (progressListener != null) {
                    progressListener.onProgress(totalBytesRead);
                }
            }

            @Override
            public void onComplete(int status, String message, String filePath, Map<String, String> opaques) {
                Log.debug("Loading Audio Done!");
                // Saves the downloaded file's path on the message before forwarding completion to
                // the bubble.
                ElvavoMessage.updateMediaPath(messageId, filePath);

                if (progressListener != null) {
                    progressListener.onComplete(status, message, filePath, opaques);
                }

                downloads.remove(messageId);
                ChatRoomAudioBubble.removeProgressListener(messageId);
            }

            @Override
            public void onError(int status, String message) {
                Log.error("Loading Audio Failed! " + message);

                if (progressListener != null) {
                    progressListener.onError(status, message);
                }

                downloads.remove(messageId);
                ChatRoomAudioBubble.removeProgressListener(messageId);
            }
        }));
    }
}
