// Stand-in for GCM's GcmListenerService (play-services-gcm, not served by any registry): push delivery is a service
// not rebuilt here. A RECEIVE intent started on the service (GcmReceiver starts it) hands the
// message to the app's onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            handle(intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Bundle extras) {
        Bundle data = extras != null ? new Bundle(extras) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        if ("deleted_messages".equals(data.getString("message_type"))) {
            onDeletedMessages();
        } else {
            onMessageReceived(from, data);
        }
    }
}
