/*
 * Builds the missed-call notification container from new, missed rows in the app's call history.
 * The query returns rows newest first, and buildHolder groups them by number into one CallInfo per
 * caller with a repeat count. That holder becomes a single item through CallLogFactory. The
 * tracking base class works out a content state from each caller's id and timestamp. The item is
 * dropped if its timestamp is not newer than the last dismissal, which leaves an empty container
 * under the same group key and id 49.
 */
package com.elvavo.elvavo.notification.call.calllog;

import android.content.ContentResolver;
import android.database.Cursor;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBUserProfile;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.calllog.ElvavoCallLogProvider;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.call.calllog.CallLogHolder.CallInfo;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainer.ContentState;
import com.elvavo.elvavo.notification.utils.NotificationTrackingContainerTask;
import com.elvavo.elvavo.notification.utils.NotificationTrackingContainerTask.TrackingData;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogTask extends NotificationTrackingContainerTask {

    /**
     * Bound in order to "callResult =? AND isNew=?": the missed result, then 1.
     */
    private static final String selectionArgs[] = {
            String.valueOf(CallResult.Missed),
            String.valueOf(1)};

    private static final String TAG = "CallLogTask";

    public CallLogTask() {
        // The tracking key differs from the dismissal key read in filterUnread.
        super("com.elvavo.call.last.timestamp");
    }

    @Override
    public NotificationContainer createContainer() {
        // Returned unchanged when there is nothing to show, so an empty container carries no items
        // and no state.
        NotificationContainer.Builder builder = new NotificationContainer.Builder("GROUP_KEY_CALL_LOG", 49);
        CallLogHolder callLogHolder = queryCallLogs();
        if (callLogHolder == null || callLogHolder.isEmpty()) {
            return builder.build();
        }

        // The state is computed before filtering, from one entry per caller rather than per row.
        ContentState state = getContentState(toTrackingData(callLogHolder.callInfos));
        List<NotificationItem> items = Collections.singletonList(buildItem(callLogHolder));
        items = filterUnread(items);
        if (items.isEmpty()) {
            return builder.build();
        } else {
            return builder.setNotificationItems(items)
                    .setContentState(state)
                    .build();
        }
    }

    private List<TrackingData> toTrackingData(List<CallInfo> callInfos) {
        List<TrackingData> trackingDatas = new ArrayList<>(callInfos.size());
        for (CallInfo callInfo : callInfos) {
            trackingDatas.add(new TrackingData(callInfo.callId, callInfo.timestamp));
        }

        return trackingDatas;
    }

    private CallLogHolder queryCallLogs() {
        ContentResolver resolver = ApplicationClass.getInstance().getContentResolver();
        Cursor cursor = resolver.query(
                ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                null,
                "callResult =? AND isNew=?",
                selectionArgs,
                "callDate DESC");

        // A null result makes createContainer return the empty container.
        if (cursor == null || cursor.isClosed()) return null;

        return buildHolder(cursor);
    }

    private List<NotificationItem> filterUnread(List<NotificationItem> items) {
        List<NotificationItem> notificationItems = new ArrayList<>();

        // With nothing stored, -1 lets every item with a non-negative timestamp through.
        long lastCancelledCallTimeStamp = PrefStore.getLongOrDefault("com.elvavo.call.last.cancelled.timestamp", -1L);
        Log.debug(TAG, "filterUnreadMessages: filterUnreadMessages -> " + lastCancelledCallTimeStamp);

        for (NotificationItem notificationItem : items) {
            // The comparison is strict: with a dismissal at 1000, a newest call at 1000 is hidden
            // and one at 1005 is shown.
            if (notificationItem.getTimestamp() > lastCancelledCallTimeStamp) {
                notificationItems.add(notificationItem);
            }
        }

        return notificationItems;
    }

    /**
     * The rows arrive callDate DESC, so the first row seen for a number is its newest; later rows
     * only raise count, and CallInfo keeps the newest timestamp, id and media. Each row's id is
     * added before the map update, and the list size becomes the holder's total call count.
     */
    private CallLogHolder buildHolder(Cursor cursor) {
        Map<String, CallInfo> callLogItemMap = new HashMap<>();
        List<String> callIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                String number = ElvavoCallLogHelper.getNumberFromCursor(cursor);
                long timestamp = cursor.getLong(cursor.getColumnIndex("callDate"));
                String callId = getCallId(cursor);
                callIds.add(callId);

                CallInfo existingInfo = callLogItemMap.get(number);
                if (existingInfo != null) {
                    existingInfo.count += 1;
                } else {
                    CallMedia callMedia = getCallMedia(cursor);
                    callLogItemMap.put(number, new CallInfo(number, resolveDisplayName(number), callMedia, timestamp, callId));
                }
            } catch (Exception e) {
                Log.error("Error gathering CallLogItem! ", e);
            }
        }
        // The per-row catch lets the loop run to its end, so the cursor is closed here.
        cursor.close();

        // HashMap order is arbitrary, so the callers are sorted again.
        ArrayList<CallInfo> callInfos = new ArrayList<>(callLogItemMap.values());
        // Newest first, so index 0 is the latest call that CallLogFactory reads.
        Collections.sort(callInfos, (lhs, rhs) -> compareDates(lhs.timestamp, rhs.timestamp));

        return new CallLogHolder(callInfos, callIds.size());
    }

    private String getCallId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("_id"));
    }

    private CallMedia getCallMedia(Cursor cursor) {
        return CallMedia.fromString(cursor.getString(cursor.getColumnIndex("callMedia")));
    }

    /**
     * Tries the user view's display name, then the profile name, then the number cut at '@', so
     * "user@host" becomes "user".
     */
    private String resolveDisplayName(String number) {
        DBElvavoUserView elvavoUserView = ElvavoCallLogHelper.getElvavoUserView(number);
        if (elvavoUserView != null) {
            return elvavoUserView.getDisplayName();
        } else {
            DBUserProfile userProfile = ElvavoCallLogHelper.getUserProfile(number);
            if (userProfile != null) {
                return userProfile.getName();
            } else {
                return number.contains("@") ? number.split("@")[0] : number;
            }
        }
    }

    /**
     * The choice is by caller count: one caller with five calls still gets the single item, titled
     * with its count.
     */
    public static NotificationItem buildItem(CallLogHolder callLogHolder) {
        if (callLogHolder.callInfos.size() == 1) {
            return CallLogFactory.getInstance().createSingleItem(callLogHolder);
        } else {
            return CallLogFactory.getInstance().createGroupItem(callLogHolder);
        }
    }

    /**
     * Reversed order: lhs 200 against rhs 100 returns -1, so the larger timestamp sorts first.
     */
    private int compareDates(long lhs, long rhs) {
        if (rhs < lhs) {
            return -1;
        } else if (rhs == lhs) {
            return 0;
        } else {
            return 1;
        }
    }
}
