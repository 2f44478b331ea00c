/*
 * A background job that brings the server's push token in line with the device. When Google Play
 * Services is available it asks needsTokenUpload and, if an upload is needed, fetches the current
 * Firebase instance token and uploads it. Without Play Services it clears the stored tokens
 * instead. Work is queued through JobIntentService under a fixed job id.
 */
package com.elvavo.elvavo.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elvavo.elvavo.utils.DeviceInfoUtil;

public class FcmTokenJobService extends JobIntentService {
    private static final String TAG = FcmTokenJobService.class.getSimpleName();
    /**
     * JobIntentService expects the same job id for every enqueue of the same service class.
     */
    private static final int JOB_ID = 74;

    private FcmTokenHandler tokenHandler = new FcmTokenHandler();

    public static void enqueue(Context context) {
        enqueueWork(context,
                FcmTokenJobService.class,
                JOB_ID, new Intent(context, FcmTokenJobService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (DeviceInfoUtil.isGooglePlayServicesAvailable()) {
            updateTokenIfNeeded();
        } else {
            tokenHandler.deleteToken();
        }
    }

    private void updateTokenIfNeeded() {
        boolean needToUpdateToken = tokenHandler.needsTokenUpload();

        Log.d(TAG, "needToUpdateToken = " + needToUpdateToken);

        if (needToUpdateToken) {
            // The listener runs later, after onHandleWork may have returned; no failure listener
            // is attached, so a failed token fetch uploads nothing.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result ->  {
                String token = result.getToken();
                tokenHandler.uploadToken(token);
            });
        }
    }
}
