/*
 * Shows an ephemeral message that is revealed by pressing and holding its bubble. onBind draws the
 * countdown and dims the bubble once no seconds are left. onTouch starts a timer on press and
 * stops it on release or cancel. A hold that lasts long enough makes the timer look up and decrypt
 * the stored data off the main thread, then hand it to the callback on the main thread for
 * display. Touches do nothing in selection mode or when the message is not viewable, and
 * long-click is turned off.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoSimpleCrypto;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Locale;

public class ChatRoomEphemeralBubble extends ChatRoomBubble implements View.OnTouchListener {
    protected static final int[] layoutIds = new int[]{R.layout.chat_room_bubble_ephemeral_right, R.layout.chat_room_bubble_ephemeral_left};

    /**
     * One timer per bubble; its handler uses the main looper, so counting and stopping happen on
     * the UI thread.
     */
    private SelectShredTask shredTask = new SelectShredTask();
    private final View bubbleView;
    private final TextView countDownText;
    private final TextView pressHoldText;

    private final ImageView messageImage;

    ChatRoomEphemeralBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        this.bubbleView = this.itemView.findViewById(getLongClickViewId());
        this.countDownText = (TextView) this.itemView.findViewById(R.id.ephemeral_msg_count_down);
        this.pressHoldText = (TextView) this.itemView.findViewById(R.id.press_and_hold_text);
        this.messageImage = (ImageView) this.itemView.findViewById(R.id.msg_image);

        bubbleView.setOnTouchListener(this);
        bubbleView.setOnClickListener(this);
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_ephemeral);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consume = false;
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener, so
        // the release can stop the timer.
        if (!callback.isSelectionMode() && messageView.isEphemeralViewable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    shredTask.stopShredTimer();
                    break;
                case MotionEvent.ACTION_DOWN:
                    shredTask.startShredTimer();
                    consume = true;
                    break;
                default:
                    break;
            }
        }
        return consume;
    }

    @Override
    protected void onBind(List<MessageHolder> messageHolders) {
        if (countDownText != null) {
            String text;

            int secondsBeforeExpiration = messageView.getEphemeralSecondsLeft();

            // Zero seconds means expired: text and image drop to 30% opacity and the
            // press-and-hold hint is hidden.
            if (secondsBeforeExpiration == 0) {
                text = activity.getString(R.string.expired);
                countDownText.setAlpha(0.3f);
                messageImage.setAlpha(0.3f);

                if (pressHoldText.getVisibility() != View.GONE) {
                    pressHoldText.setVisibility(View.GONE);
                }
            } else {
                // Seconds are padded to two digits with a trailing space, so 7 becomes "07 ", and
                // inserted into the localized template.
                String timeLeft = String.format(Locale.getDefault(), "%02d ", secondsBeforeExpiration);
                text = activity.getString(R.string.ephemeral_view_sec, timeLeft);
                countDownText.setAlpha(1f);
                messageImage.setAlpha(1f);

                if (pressHoldText.getVisibility() != View.VISIBLE) {
                    pressHoldText.setVisibility(View.VISIBLE);
                }
            }

            countDownText.setText(text);
        }

        bubbleView.setBackgroundResource(getBackgroundRes(messageHolders));

        updateBubbleViews();
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_display;
    }

    @Override
    public boolean canLongClick() {
        return false;
    }

    private class SelectShredTask implements Runnable {
        /**
         * Hold time in milliseconds, counted in ticks of 100 ms.
         */
        final static long DURATION_TO_SHRED = 400;
        private long elapsedMillis = 0;
        private Handler handler;

        SelectShredTask() {
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            // The first tick runs right after the post, so elapsed reads 100, 200 and 300, then
            // 400 on the tick about 300 ms after the press, which reaches the limit and shreds.
            elapsedMillis += 100;

            if (elapsedMillis < DURATION_TO_SHRED) {
                handler.postDelayed(this, 100);
            } else {
                // Reset so a later hold counts from zero again.
                elapsedMillis = 0;

                //shred after the press time has passed
                shredMessage();
            }
        }

        private void shredMessage() {
            // The bound message is captured now because the bubble may be rebound before the
            // background work finishes.
            final DBChatMessageView messageView = ChatRoomEphemeralBubble.this.messageView;
            ElvavoServiceExecutor.executeInBackground(new Runnable() {
                @Override
                public void run() {
                    ManagedObjectContext context = new ManagedObjectContext();
                    final DBMediaItem mediaItem = ManagedObjectFactory.MediaItem.findByMessageId(
                            messageView.getChatMessage().getMessageId(), context);
                    MessageElementFactory.EmbeddedData data = null;
                    if (mediaItem != null) {
                        data = mediaItem.getEmbeddedData();
                    }

                    if (data != null) {
                        // The stored data is decrypted and then Base64 decoded; a missing media
                        // item, missing data or null decrypt result ends the task with nothing
                        // shown.
                        String encryptedData = ElvavoSimpleCrypto.decrypt(data.getData());
                        if (encryptedData != null) {
                            final byte[] binaryData = Base64.decode(encryptedData, Base64.DEFAULT);
                            ElvavoServiceExecutor.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.showEphemeralMessage(messageView, binaryData);
                                }
                            });
                        }
                    }
                }
            });
        }

        private void startShredTimer() {
            // Posting with no delay runs the first tick on the next pass of the main loop.
            handler.post(this);
        }

        private void stopShredTimer() {
            elapsedMillis = 0;
            // A null token removes every pending post on this handler, which is private to this
            // timer.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
