// Stand-in for Firebase Messaging's FirebaseMessagingService (firebase-messaging is served only AndroidX-based,
// which clashes with the support library): push delivery is a service not rebuilt here. A MESSAGING_EVENT intent
// started on the service, or deliver() from a test, hands the message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.gcm.ServiceFinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages();
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Delivers a data message to the app's FirebaseMessagingService registered in its manifest for
     * com.google.firebase.MESSAGING_EVENT, as FCM would: a new service instance is created, gets
     * onMessageReceived on the calling thread, and is destroyed. Returns false when the app has none.
     */
    public static boolean deliver(Context context, Bundle message) {
        FirebaseMessagingService service =
                ServiceFinder.instantiate(context, ACTION_MESSAGING_EVENT, FirebaseMessagingService.class);
        if (service == null) {
            return false;
        }
        service.attachBaseContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        service.onCreate();
        try {
            service.onMessageReceived(new RemoteMessage(message));
        } finally {
            service.onDestroy();
        }
        return true;
    }
}
