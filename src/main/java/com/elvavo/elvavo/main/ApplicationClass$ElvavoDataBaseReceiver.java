package com.elvavo.elvavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles the call and IM encryption broadcasts, both sent locally.
 */
class ApplicationClass$ElvavoDataBaseReceiver extends BroadcastReceiver {
    final ApplicationClass app;

    ApplicationClass$ElvavoDataBaseReceiver(ApplicationClass app) {
        super();
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the client only if the flags now count as encrypted. Listeners below are notified
        // either way.
        if (ApplicationClass.isDatabaseEncrypted()) {
            this.app.initDatabaseAndClient();
        }

        // Iteration must hold the list lock, because the list is only a synchronized wrapper. It
        // runs over a copy, because a listener may remove itself when it is called.
        synchronized (this.app.dataBaseListeners) {
            Iterator localIterator = new ArrayList<>(this.app.dataBaseListeners).iterator();
            while (localIterator.hasNext()) {
                ApplicationClass$IElvavoDataBaseListener listener = (ApplicationClass$IElvavoDataBaseListener) localIterator.next();
                listener.onDataBaseChanged(context, intent);
            }
        }
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvavo.elvavo.pref.database.call.encrypted");
        filter.addAction("com.elvavo.elvavo.pref.database.im.encrypted");
        return filter;
    }
}
