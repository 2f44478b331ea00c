/*
 * Receives Firebase Cloud Messaging events. A new token is stored locally and a token upload job
 * is scheduled. Each incoming message is turned into an intent, and its extras are handed to
 * FcmJobService for background handling rather than handled here.
 */
package com.elvavo.elvavo.push;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvavo.elvavo.FcmJobService;

/**
 * Inbound FCM handler service.
 */
public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = FcmMessagingService.class.getSimpleName();

    public FcmMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken()");

        // Saved as the device's token, it differs from the uploaded one, so the job uploads it.
        new FcmTokenHandler().saveToken(token);

        UploadFcmTokenTask task = new UploadFcmTokenTask(getApplicationContext());
        task.scheduleTokenUpload();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "onMessageReceived: RemoteMessage = " + remoteMessage);

        // toIntent packs the message data into intent extras; only those extras are passed on to
        // the job.
        Intent intentData = remoteMessage.toIntent();
        FcmJobService.enqueue(getApplicationContext(), intentData.getExtras());
    }
}
