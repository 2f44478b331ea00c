/*
 * Shows a self-destructing image message with a countdown or expired label and a press-and-hold
 * hint. Touch events drive a SelectShredTask that counts 100 ms ticks on the main looper. When the
 * threshold is reached, the task reads the message's stored embedded data on a background
 * executor, decrypts it and Base64-decodes it. Back on the main thread it delivers the bytes only
 * while its shredding flag is still set.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.welvetra.wispiapp.R;

import java.util.Locale;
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
 * A Self Destructing bubble.
 * <p>
 * Holding a finger on the bubble (see {@link #onTouch(View, MotionEvent)}) for 400ms loads the decrypted
 * image and hands it to the event listener to be shown.<br>
 * Lifting the finger tells the event listener to hide it again and reset the bubble.
 * </p>
 */
public class ChatRoomEphemeralBubble extends ChatRoomBubble implements View.OnTouchListener {

    protected static final int[] layouts = {
            R.layout.chat_room_bubble_ephemeral_right,
            R.layout.chat_room_bubble_ephemeral_left
    };
    private final TextView countDownText;
    private final TextView pressHoldText;
    private final View messageView;
    private final ImageView messageImage;

    /**
     * One task per bubble, so its tick count and shredding flag belong to this view alone.
     */
    private SelectShredTask shredTask = new SelectShredTask(this);

    ChatRoomEphemeralBubble(View itemView, Context context) {
        super(itemView, context);
        messageView = itemView.findViewById(R.id.msg_display);
        countDownText = (TextView) itemView.findViewById(R.id.ephemeral_msg_count_down);
        pressHoldText = (TextView) itemView.findViewById(R.id.press_and_hold_text);
        messageImage = (ImageView) itemView.findViewById(R.id.msg_image);
        messageView.setOnTouchListener(this);
        // Asks the parent layout not to intercept touches so gestures reach the bubble; onTouch
        // repeats the request on each touch down.
        getParentLayout().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN is what makes Android deliver the later UP or CANCEL of
        // the same gesture to this listener; without it stop would not be called.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                shredTask.start();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                shredTask.stop();
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void bindMessage(final RoomStateMessage message) {
        // When the layout has no countdown view, the expiry dimming and hint handling are skipped
        // as well.
        if (countDownText != null) {
            // remainingTime is truncated to int, and zero means expired: text and image are dimmed
            // to 30% and the hint is hidden. Example: 7 is formatted as "07 " and inserted into
            // the ephemeral_view_sec string.
            final int lifetime = (int) this.message.getMediaInfo().remainingTime;
            String text;
            if (lifetime == 0) {
                text = context.getString(R.string.expired);
                countDownText.setAlpha(0.3f);
                messageImage.setAlpha(0.3f);
                if (pressHoldText.getVisibility() != View.GONE) {
                    pressHoldText.setVisibility(View.GONE);
                }
            } else {
                String time = String.format(Locale.getDefault(), "%02d ", lifetime);
                text = context.getString(R.string.ephemeral_view_sec, time);
                countDownText.setAlpha(1f);
                messageImage.setAlpha(1f);
                if (pressHoldText.getVisibility() != View.VISIBLE) {
                    pressHoldText.setVisibility(View.VISIBLE);
                }
            }
            countDownText.setText(text);
        }
        messageView.setBackgroundResource(getBubbleBackground());
        bindTimeColor(this.message);
    }

    @Deprecated
    /* package */ static class SelectShredTask implements Runnable {

        final ChatRoomEphemeralBubble bubble;
        boolean shredding;
        private long elapsedTime;
        private Handler handler;

        SelectShredTask(ChatRoomEphemeralBubble bubble) {
            this.bubble = bubble;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            // Each tick adds 100. start runs the first tick at once, so ticks fall near 0, 100,
            // 200 and 300 ms and the count reaches 100, 200, 300 and 400. The fourth tick resets
            // the count and starts loading.
            elapsedTime += 100;
            if (elapsedTime < 400) {
                handler.postDelayed(this, 100);
            } else {
                elapsedTime = 0;
                loadShredData();
            }
        }

        private void loadShredData() {
            // Set before the background load so the main-thread delivery can tell whether the
            // finger was lifted in the meantime.
            shredding = true;
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {

                    MessageElementFactory.EmbeddedData embeddedData = null;

                    // Runs on the executor, keeping the database lookup and decryption off the
                    // main thread. A missing media item, missing embedded data or a null decrypt
                    // result ends the attempt silently.
                    DBMediaItem dbMediaItem = ManagedObjectFactory$MediaItem.findByMessageId(bubble.message.messageId, new ManagedObjectContext());
                    if (dbMediaItem != null) {
                        embeddedData = dbMediaItem.getEmbeddedData();
                    }

                    if (embeddedData == null) {
                        return;
                    }

                    String decrypted = ElvavoSimpleCrypto.decrypt(embeddedData.getData());
                    if (decrypted == null) {
                        return;
                    }

                    final byte[] bytes = Base64.decode(decrypted, Base64.DEFAULT);
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // stop may have run while the data was loading; the bytes are then
                            // dropped instead of being sent.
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

        /**
         * Removes every pending tick from the handler, so a hold released before the threshold
         * never loads. copyMessage is posted even when nothing was loaded.
         */
        final void stop() {
            shredding = false;
            elapsedTime = 0;
            handler.removeCallbacksAndMessages(null);
            ElvavoServiceExecutor.postToMainThread(() -> bubble.eventListener.copyMessage(bubble.message));
        }
    }
}
