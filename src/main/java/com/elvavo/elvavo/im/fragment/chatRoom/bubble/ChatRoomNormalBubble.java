/*
 * Shows a text chat message, which may instead be a JSON rich message rendered as spans with
 * images. The touch, long-click and click listeners share the longPressed and linkTouched flags.
 * In highlight mode these flags turn text touches into bubble clicks, and outside it they keep
 * taps on links or JSON content from also counting as bubble clicks. onBind may reclassify a
 * message as JSON and persist that change. setMessageText then sends JSON bodies to openUrl, which
 * builds spans, caches them per message id and rebuilds them once embedded images finish loading.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.TagLinkMovementMethod;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class ChatRoomNormalBubble extends ChatRoomBubble {

    private static final String TAG = ChatRoomNormalBubble.class.getSimpleName();

    protected static final int layoutIds[] = {R.layout.chat_room_bubble_text_right, R.layout.chat_room_bubble_text_left};
    /**
     * Shared by all instances and keyed by message id. Weak references let built spans be
     * collected, after which openUrl rebuilds them.
     */
    private static final Map<String, WeakReference<Spanned>> spannedCache = Maps.e();

    /**
     * Set by openUrl on each JSON text bind; while it is non-null, the sender name and preview
     * text come from it.
     */
    private ElvavoJsonMessage jsonMessage;
    private boolean longPressed = false;
    private boolean linkTouched = false;
    private android.view.View displayView;

    ChatRoomNormalBubble(final android.view.View view, MainActivity activity) {
        super(view, activity);
        messageText = (TextView)itemView.findViewById(R.id.msg_body);
        messageText.setOnClickListener(this);
        messageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In highlight mode every touch on the text is consumed: DOWN clears longPressed,
                // and UP clicks the bubble unless a long press fired in between. Otherwise nothing
                // is consumed, and linkTouched is recorded before the click is dispatched so that
                // onItemClick can drop text clicks on JSON content or on a link.
                boolean consume = false;
                if (mCallback.isHighlightMode()) {
                    consume = true;
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        longPressed = false;
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!longPressed)
                            displayView.performClick();
                    }
                } else {
                    linkTouched = message.getContentType() == MessageContentType.json || TagLinkMovementMethod.isTouchingLink((TextView) v, event);
                }
                return consume;
            }
        });
        messageText.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                // Set before forwarding so that the UP ending this press in highlight mode doesn't
                // also click the bubble.
                longPressed = true;
                displayView.performLongClick();
                return true;
            }
        });
        // Assigned after the listeners that reference it; they only read it when events arrive.
        displayView = itemView.findViewById(R.id.msg_display);
        displayView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(android.view.View v, int pos) {
        // Clicks from the text view pass on only when the touch wasn't on a link or on JSON
        // content. Clicks on the bubble pass on unless the callback ignores them.
        if(!mCallback.shouldIgnoreClick(messageView)) {
            if (v instanceof TextView) {
                if (!linkTouched) {
                    super.onItemClick(v, pos);
                }
            } else {
                super.onItemClick(v, pos);
            }
        }
    }

    @Override
    protected String getSenderName() {
        return jsonMessage != null ? getJsonMessageText(jsonMessage) : message.getText();
    }

    @Override
    protected String getPreviewText() {
        return jsonMessage != null ? getJsonMessageHref(jsonMessage) : null;
    }

    @Override
    protected void onBind(final List<MessageHolder> holders) {

        String text = message.getText();
        // A non-JSON message passes this check when its view allows conversion and the factory
        // recognizes its body as JSON. It is then switched to the JSON type and saved, so later
        // binds and setMessageText treat it as JSON.
        if(MessageContentType.json != message.getContentType() &&
                messageView.isJsonConvertible() &&
                ElvavoJsonMessageFactory.isElvavoJsonBody(text)) {
            //fix the message type
            message.setContentType(MessageContentType.json);
            ManagedObjectContext context = new ManagedObjectContext();
            context.addManagedObject(message);
            context.saveContext();
        }

        displayView.setBackgroundResource(getBackgroundRes(holders));
        applyDefaultStyle();
    }

    @Override
    protected void setMessageText(String text) {
        if (message.getContentType() == MessageContentType.json)
            openUrl(text);
        else
            super.setMessageText(text);
    }

    @Override
    protected void updateUserIcon(List<MessageHolder> holders) {
        // For a message with no text that isn't of the unsupported type, the icon update is
        // skipped entirely.
        if (message.getText() != null || message.getContentType() == MessageContentType.unsupport) {
            // Show user image
            super.updateUserIcon(holders);
        }
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_display;
    }

    @Override
    public void linkify(Spannable text) {
        // JSON messages get their spans from the parsed message, so plain linkifying is skipped.
        if (message.getContentType() != MessageContentType.json)
            super.linkify(text);
    }

    @Override
    protected void initLinkMovement() {
        // The base link movement is set up when there is no message yet, or for a non-JSON message
        // without a body preview.
        if (message == null || (
                message.getContentType() != MessageContentType.json &&
                TextUtils.isEmpty(message.getBodyPreview())))
            super.initLinkMovement();
    }

    private void openUrl(String text) {
        String processedText;
        if (forwardPostInfo != null)
            processedText = forwardPostInfo.processText(text);
        else
            processedText = text;

        final WeakReference<Spanned> weakSpanned = spannedCache.get(messageId);
        Spanned spanned = (weakSpanned == null) ? null : weakSpanned.get();

        // Parsed on every call, even when spans are cached, so jsonMessage matches the current
        // text. Empty text or a failed parse leaves the text unapplied.
        jsonMessage = ElvavoJsonMessageFactory.parseJson(processedText);
        if (!TextUtils.isEmpty(processedText) && jsonMessage != null) {
            if (spanned != null) {
                // The cast requires the cached spans to be Spannable.
                applyText((Spannable)spanned, true);
            } else {
                final int maxDimension = getMaxBubbleDimension();
                spanned = jsonMessage.createSpanned(activity, maxDimension, messageReplacer);
                final Spanned finalSpanned = spanned;

                applyText((Spannable)finalSpanned, true);
                // The first spans are shown at once. While images are still loading they are not
                // cached; instead a background thread waits for the images and then rebuilds the
                // spans on the UI thread.
                if (jsonMessage.isLoadingImage()) {
                    final String requestMessageId = messageId;
                    final ElvavoJsonMessage requestJsonMessage = jsonMessage;
                    ElvavoServiceExecutor.submitToBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                requestJsonMessage.waitForImageLoadFinished();
                            } catch (Exception e) {
                                Log.d(TAG, "Who would interrupt message image load =,,=?", e);
                            }

                            ElvavoServiceExecutor.submitToUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    Spanned localSpanned = requestJsonMessage.createSpanned(activity, maxDimension, messageReplacer);
                                    // The bubble may have been rebound during the wait, so the new
                                    // spans are applied only if it still shows the requested
                                    // message. They are cached either way.
                                    if (TextUtils.equals(requestMessageId, messageId))
                                        applyText((Spannable)localSpanned, true);

                                    spannedCache.put(requestMessageId, new WeakReference<>(localSpanned));
                                }
                            });
                        }
                    });
                } else
                    spannedCache.put(messageId, new WeakReference<>(spanned));
            }
        }
    }

    private int getMaxBubbleDimension() {
        // The dimension in pixels is rounded to an int; for example, 240.6 becomes 241.
        return Math.round(activity.getResources().getDimension(R.dimen.bubble_max_dim));
    }
}
