package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoSimpleCrypto;

/**
 * Counts a hold in 100 ms ticks on the main looper. At 400 ms it loads the stored data off the
 * main thread and hands it to the listener.
 */
@Deprecated
/* package */ class ChatRoomEphemeralBubble$SelectShredTask implements Runnable {

    final ChatRoomEphemeralBubble bubble;
    boolean shredding;
    private long elapsedTime;
    private Handler handler;

    ChatRoomEphemeralBubble$SelectShredTask(ChatRoomEphemeralBubble bubble) {
        this.bubble = bubble;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // Ticks at 100, 200 and 300 reschedule. At 400 the counter resets and the load starts.
        elapsedTime += 100;
        if (elapsedTime < 400) {
            handler.postDelayed(this, 100);
        } else {
            elapsedTime = 0;
            loadShredData();
        }
    }

    private void loadShredData() {
        shredding = true;
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {

                MessageElementFactory.EmbeddedData embeddedData = null;

                DBMediaItem dbMediaItem = ManagedObjectFactory$MediaItem.findByMessageId(bubble.message.messageId, new ManagedObjectContext());
                if (dbMediaItem != null) {
                    embeddedData = dbMediaItem.getEmbeddedData();
                }

                if (embeddedData == null) {
                    return;
                }

                // If there is no media item, no embedded data or no decrypted result, the task
                // stops and nothing is shown.
                String decrypted = ElvavoSimpleCrypto.decrypt(embeddedData.getData());
                if (decrypted == null) {
                    return;
                }

                final byte[] bytes = Base64.decode(decrypted, Base64.DEFAULT);
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // stop() clears shredding, so a finger lifted while decrypting drops the
                        // result instead of showing it after release.
                        if (!shredding) {
                            return;
                        }
                        bubble.eventListener.sendRawData(bubble.message, bytes);
                    }
                });
            }
        });

    }

    final void start() {
        handler.post(this);
    }

    final void stop() {
        shredding = false;
        elapsedTime = 0;
        // Removing pending ticks means a press shorter than 400 ms never reaches the load.
        handler.removeCallbacksAndMessages(null);
        ElvavoServiceExecutor.postToMainThread(() -> bubble.eventListener.copyMessage(bubble.message));
    }
}
