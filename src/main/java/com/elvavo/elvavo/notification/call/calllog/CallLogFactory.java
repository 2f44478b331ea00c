/*
 * Builds the missed-call notification item from a CallLogHolder whose entries are newest first. A
 * holder with one caller gets a single item with call-back and chat actions. A holder with several
 * callers gets a grouped inbox item that lists each caller with a count and does not pop up. Both
 * kinds use id 49, the CALLS channel, the call-log effect and a content intent that opens call
 * history. Both also get a delete intent that carries the newest call's timestamp under the key
 * CallLogTask uses to filter out calls the user has already dismissed.
 */
package com.elvavo.elvavo.notification.call.calllog;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Joiner;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.call.calllog.CallLogHolder.CallInfo;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.utils.NotificationsPrefStore.PopupOptions;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

public class CallLogFactory {

    private static CallLogFactory instance;

    public static CallLogFactory getInstance() {
        if (instance == null) {
            instance = new CallLogFactory();
        }

        return instance;
    }

    /**
     * Needs a non-empty callInfos and reads only entry 0; a count of 1 gives the singular title,
     * and a count of 3 formats MISSED_CALLS with "3".
     */
    public NotificationItem createSingleItem(CallLogHolder holder) {
        Context context = ApplicationClass.getInstance().getApplicationContext();
        CallInfo callInfo = holder.callInfos.get(0);
        String title = callInfo.count == 1 ? context.getString(R.string.ss_missed_call)
                : context.getString(R.string.MISSED_CALLS, String.valueOf(callInfo.count));
        // The same value serves as the shown time and the delete intent's timestamp, so dismissing
        // records exactly the newest call shown.
        long timestamp = getLastTimestamp(holder);
        PendingIntent contentIntent = createContentIntent();

        return new NotificationItem.Builder(49, callInfo.name, title, contentIntent)
                .setChannelItem(new NotificationChannelItem(NotificationChannelType.CALLS))
                .setActions(createCallActions(callInfo.number, callInfo.callMedia))
                .setEffects(new NotificationCallLogEffect())
                .setDeleteIntent(NotificationUtils.createDismissPendingIntent(49, "com.elvavo.call.last.cancelled.timestamp", timestamp))
                .setTimestamp(timestamp)
                .build();
    }

    /**
     * The title counts every matching row, not callers: two calls from A and one from B give a
     * count of 3, the text "A, B" and the inbox lines "A" plus its counter and "B".
     */
    public NotificationItem createGroupItem(CallLogHolder holder) {
        Context context = ApplicationClass.getInstance().getApplicationContext();
        String title = context.getString(R.string.MISSED_CALLS, String.valueOf(holder.callCount));
        List<CallInfo> callInfos = holder.callInfos;
        String text = joinNames(holder.callInfos);
        PendingIntent contentIntent = createContentIntent();
        long timestamp = getLastTimestamp(holder);

        return new NotificationItem.Builder(49, title, text, contentIntent)
                .setChannelItem(new NotificationChannelItem(NotificationChannelType.CALLS))
                .setInboxLines(buildNames(context, callInfos))
                .setPopupOption(PopupOptions.NO_POPUP)
                .setEffects(new NotificationCallLogEffect())
                .setDeleteIntent(NotificationUtils.createDismissPendingIntent(49, "com.elvavo.call.last.cancelled.timestamp", timestamp))
                .setTimestamp(timestamp)
                .build();
    }

    /**
     * Names keep list order, so the newest caller comes first, separated by a comma and a space.
     */
    private String joinNames(List<CallInfo> callInfos) {
        List<String> callers = new ArrayList<>();
        for (CallInfo callInfo : callInfos) {
            callers.add(callInfo.name);
        }

        Joiner joiner = Joiner.on("," + StringUtil.space);
        return joiner.join(callers);
    }

    private PendingIntent createContentIntent() {
        return NotificationUtils.createContentPendingIntent(49, MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CALL_HISTORY);
    }

    /**
     * A null number gives no buttons; otherwise call-back comes first, then chat.
     */
    private List<NotificationCompat.Action> createCallActions(String number, CallMedia callMedia) {
        if (number == null) return Collections.emptyList();

        List<NotificationCompat.Action> actions = new ArrayList<>();
        Context context = ApplicationClass.getInstance().getApplicationContext();

        actions.add(NotificationUtils.createActionBuilder(
                android.R.drawable.ic_menu_call,
                NotificationUtils.createMissedCallPendingIntent(number, callMedia),
                context.getString(R.string.call_back)).build());
        actions.add(NotificationUtils.createActionBuilder(
                android.R.drawable.ic_menu_send,
                NotificationUtils.createMissedChatPendingIntent(number),
                context.getString(R.string.CHAT_INPUT_TEXT_PLACEHOLDER)).build());

        return actions;
    }

    /**
     * With no entries, the stored dismissal time is reused, so dismissing this item writes back
     * the same value instead of moving it.
     */
    private long getLastTimestamp(CallLogHolder holder) {
        // get the top of the list, which should be latest timestamp
        if (holder != null && holder.callInfos != null && !holder.callInfos.isEmpty()) {
            return holder.callInfos.get(0).timestamp;
        } else {
            return PrefStore.getLong2("com.elvavo.call.last.cancelled.timestamp");
        }
    }

    /**
     * A caller with one call shows only the name; a caller with more shows the name, a space and
     * the counter string built from their count.
     */
    private List<String> buildNames(Context context, List<CallInfo> callInfos) {
        List<String> names = new ArrayList<>();
        for (CallInfo callInfo : callInfos) {
            if (callInfo.count == 1) {
                names.add(callInfo.name);
            } else {
                names.add(callInfo.name.concat(StringUtil.space)
                        .concat(context.getString(R.string.missed_calls_counter, callInfo.count)));
            }
        }

        return names;
    }

}
