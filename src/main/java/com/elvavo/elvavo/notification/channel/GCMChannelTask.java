/*
 * Keeps its own copy of the push payloads and, in createContainer, walks them once from the end of
 * the list to the start. That single pass collects the distinct channel ids in the order first
 * seen, the newest send time with its channel, and up to five text lines. No payloads give an
 * empty container. Otherwise one inbox-style item is built under id 52 in the channel group, with
 * content state NEW. Whether exactly one channel id was seen decides where a tap leads.
 */
package com.elvavo.elvavo.notification.channel;

import android.app.PendingIntent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainerTask;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The channel summary notification built from channel push payloads while the chat connection is
 * down. Each payload names its channel under "c", carries its text under "message" (or the
 * preview under "p") and its time under "ts" (or the push's sent time).
 */
public class GCMChannelTask extends NotificationContainerTask {

    private final List<Bundle> bundles;

    public GCMChannelTask(List<Bundle> bundles) {
        // The copy keeps later changes to the caller's list out of what createContainer reads.
        this.bundles = new ArrayList<>(bundles);
    }

    /**
     * A missing or non-numeric value yields the fallback; for example "ts" = "abc" with a push
     * sent time of 1000 gives 1000, while a numeric "ts" always wins over the push sent time.
     */
    private static long parseTimestamp(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public NotificationContainer createContainer() {
        // Id 52 is used for the container, the tap intent and the single item alike.
        NotificationContainer.Builder builder = new NotificationContainer.Builder("GROUP_KEY_CHANNELS", 52);
        if (bundles.isEmpty()) {
            return builder.build();
        }

        Set<String> channelIds = new LinkedHashSet<>();
        List<String> lines = new ArrayList<>();
        // Starting at -1 lets any real time, including 0, be taken. Because the test is strictly
        // greater, a tie keeps the payload nearer the end of the list. The recorded channel id may
        // be null when that payload had no "c".
        long latestTimestamp = -1;
        String latestChannelId = null;
        // Newest payloads last in the list, so they are read backwards for the inbox lines.
        for (int i = bundles.size() - 1; i >= 0; i--) {
            Bundle bundle = bundles.get(i);
            String channelId = bundle.getString("c");
            if (!TextUtils.isEmpty(channelId)) {
                channelIds.add(channelId);
            }
            // A missing "google.sent_time" reads as 0L, which later counts as no time.
            long sentTime = parseTimestamp(bundle.getString("ts"), bundle.getLong("google.sent_time", 0L));
            if (sentTime > latestTimestamp) {
                latestTimestamp = sentTime;
                latestChannelId = channelId;
            }
            String message = bundle.getString("message");
            if (TextUtils.isEmpty(message)) {
                message = bundle.getString("p");
            }
            // Only the first five texts met going backwards are kept, so the five newest. Payloads
            // without text still add their channel and count toward the total.
            if (!TextUtils.isEmpty(message) && lines.size() < 5) {
                lines.add(message);
            }
        }
        // When no payload had a positive time, the item is stamped with the current time instead.
        if (latestTimestamp <= 0) {
            latestTimestamp = System.currentTimeMillis();
        }

        String title = StringUtil.getStringRes(R.string.CHANNELS);
        // The count is every payload, including those that contributed no line or channel.
        String text = ChannelNotificationUtils.buildNewPostsText(bundles.size());
        // A tap opens the channel when all payloads came from one channel, else the chat list.
        PendingIntent intent = NotificationUtils.createOpenChatOrChannelPendingIntent(52,
                channelIds.size() == 1 ? channelIds.iterator().next() : null);
        // The summary text repeats the main text. Popup and preview screen are both turned off,
        // and the effect is keyed by the newest payload's channel, which can be null.
        NotificationItem item = new NotificationItem.Builder(52, title, text, intent)
                .setChannelItem(new NotificationChannelItem(NotificationChannelType.CHANNELS))
                .setInboxLines(lines)
                .setSummaryText(text)
                .setTimestamp(latestTimestamp)
                .setPopupOption(NotificationsPrefStore.PopupOptions.NO_POPUP)
                .setPreviewScreen(NotificationItem.PreviewScreen.NEVER)
                .setEffects(new ChannelNotificationEffect(latestChannelId))
                .build();
        return builder.setNotificationItems(Collections.singletonList(item))
                .setContentState(NotificationContainer.ContentState.NEW)
                .build();
    }
}
