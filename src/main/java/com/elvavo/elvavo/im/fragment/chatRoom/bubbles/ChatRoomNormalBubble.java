/*
 * Renders text messages, drawing JSON-typed content as rich Spanned text built by
 * ElvavoJsonMessage. Built spans are kept in a static map from message id to a weak reference, so
 * rebinding a recycled bubble to the same message can reuse the text while it is still reachable.
 * When the parsed message is still loading images, the text is shown at once, and a background
 * task waits for the images. A main-thread task then rebuilds and caches the text. Taps on an
 * in-app contacts message recall it through the event listener instead of running the base click
 * handling.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.json.EmbeddedJsonElement;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

public class ChatRoomNormalBubble extends ChatRoomBubble {

    protected final static int[] layoutIds = {
            R.layout.chat_room_bubble_text_right,
            R.layout.chat_room_bubble_text_left,
    };

    /**
     * Weak values let cached text be collected when no view holds it, so a lookup can miss even
     * for a message rendered earlier.
     */
    private static final Map<String, WeakReference<Spanned>> spannedCache = Maps.newConcurrentMap();

    private View displayView;
    private ElvavoJsonMessage jsonMessage;

    ChatRoomNormalBubble(View view, Context context) {
        super(view, context);

        // The body text and the display view both send clicks to onClick below.
        bodyText = (TextView) view.findViewById(R.id.msg_body);
        bodyText.setOnClickListener(this);
        bodyText.setOnLongClickListener(this);

        displayView = view.findViewById(R.id.msg_display);
        displayView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (ChatRoomUtil.isInAppContactsMessage((RoomMessage)message)) {
            eventListener.recallMessage(message);
            Log.debug("OnClick for Joiner!");
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        // Does not call the base bindMessage; only the background and the time color are set here.
        displayView.setBackgroundResource(getBubbleBackground());
        bindTimeColor(message);
    }

    @Override
    protected void bindText(String text) {
        // Only the json content type takes the rich path; every other type uses the base text
        // binding.
        if (message.contentType == IM800Message.MessageContentType.json) {
            renderJsonMessage(text);
        } else {
            super.bindText(text);
        }
    }

    private void renderJsonMessage(String messageText) {

        ForwardPostInfo forwardInfo = message.getForwardInfo();
        if (forwardInfo != null) {
            // The forward header is stripped before parsing, so the parser sees only the message
            // body.
            messageText = forwardInfo.removeHeader(messageText);
        }

        jsonMessage = ElvavoJsonMessageFactory.parseJson(messageText);
        // Empty text or an unparsable body logs and returns without setting text or caching.
        if (TextUtils.isEmpty(messageText) || jsonMessage == null) {
            Log.error("Json Message empty!");
            return;
        }

        WeakReference<Spanned> ref = spannedCache.get(message.messageId);
        // A cleared weak reference counts as a miss, and the text is rebuilt from the freshly
        // parsed message.
        Spanned spanned =  ref == null ? null : ref.get();

        if (spanned != null) {
            setSpannableText((Spannable) spanned, true);
        } else {
            if (ChatRoomUtil.isInAppContactsMessage((RoomMessage)message)) {
                // an in-app contacts message drops its first link element
                for (Iterator<EmbeddedJsonElement> it = jsonMessage.getContents().iterator(); it.hasNext();) {
                    EmbeddedJsonElement element = it.next();
                    if (EmbeddedJsonElement.Type.link == element.getType()) {
                        // Removal goes through the iterator, so the contents list changes without
                        // a concurrent modification error; break limits it to one element.
                        it.remove();
                        break;
                    }
                }
                // From here on, this branch does what the general branch below does: render at the
                // maximum dimension, show the text and cache it.
                spanned = jsonMessage.createSpanned(context, onFailure(), REPLACER);
                setSpannableText((Spannable) spanned, true);
                cacheSpanned(spanned);
                return;
            }

            spanned = jsonMessage.createSpanned(context, onFailure(), REPLACER);
            setSpannableText((Spannable) spanned, true);
            cacheSpanned(spanned);
        }
    }

    private void cacheSpanned(Spanned spanned) {
        // While images are still loading, the just-built text stays shown and the final version is
        // cached later; otherwise the given spanned is cached at once.
        if (jsonMessage == null || jsonMessage.isLoadingImage()) {
            // The id and the JSON object are captured now because the bubble may be rebound to
            // another message before the background wait ends.
            final String messageId = message.messageId;
            final ElvavoJsonMessage requestJsonMessage = jsonMessage;

            ElvavoServiceExecutor.submitIo(() -> {
                try {
                    requestJsonMessage.waitForImageLoadFinished();
                } catch (Exception ex) {
                    Log.error("Message Image Loading Error!", ex);
                }

                // The maximum dimension is read on the IO thread and passed into the main-thread
                // rebuild.
                int maxDim = onFailure();
                ElvavoServiceExecutor.postToMainThread(() -> {
                    Spanned loadedSpanned = requestJsonMessage.createSpanned(context, maxDim, REPLACER);

                    // Shows the rebuilt text only if this holder still displays the same message
                    // id, but caches it either way so a later bind can reuse it.
                    if (TextUtils.equals(messageId, message.messageId)) {
                        setSpannableText((Spannable) loadedSpanned, true);
                    }
                    spannedCache.put(messageId, new WeakReference<>(loadedSpanned));
                });
            });
        } else {
            spannedCache.put(message.messageId, new WeakReference<>(spanned));
        }
    }

    private int onFailure() {
        // Maximum embedded content size in pixels, rounded from the bubble_max_dim dimension; a
        // resolved 200.6px gives 201.
        return Math.round(context.getResources().getDimension(R.dimen.bubble_max_dim));
    }
}
