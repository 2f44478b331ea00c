/*
 * Turns changes in the app's call-history provider into CALL_LOG update signals for the listener
 * passed to the constructor. Each onNotificationUpdate call registers the observer for the history
 * URI and its descendants. The observer has a null Handler, so Android delivers onChange on a
 * binder thread rather than the main thread.
 */
package com.elvavo.elvavo.notification.call.calllog;

import android.database.ContentObserver;
import android.net.Uri;

import com.elvavo.elvavo.calllog.ElvavoCallLogProvider;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.notification.utils.NotificationListener;
import com.elvavo.elvavo.notification.utils.OnNotificationUpdateListener;

public class CallLogListener extends NotificationListener {

    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            notifyUpdate(NotificationType.CALL_LOG);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            notifyUpdate(NotificationType.CALL_LOG);
        }
    };

    public CallLogListener(OnNotificationUpdateListener updateListener) {
        super(updateListener);
    }

    @Override
    public void onNotificationUpdate() {
        ApplicationClass.getInstance().getContentResolver().registerContentObserver(ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(), true, observer);
    }

}
