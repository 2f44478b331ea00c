/*
 * Receives push broadcasts and acts on them only when either database-encryption preference is
 * set. In that case it retargets the intent to GCMIntentService, starts that service as a wakeful
 * service and reports RESULT_OK. Otherwise the method does nothing beyond logging.
 */
package com.elvavo.elvavo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;
import com.elvavo.Log;
import com.elvavo.elvavo.utils.PrefStore;

import proguard.annotation.KeepPublicClassMembers;

/**
 * Handles Google Cloud Messaging intents.
 */
@KeepPublicClassMembers
public class GCMBroadcastReceiver extends GcmReceiver {
    private static final String tag = GCMBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(tag, "Received a GCM Broadcast : " + intent);

        boolean encryptedDB = PrefStore.getKeepBoolean("com.elvavo.elvavo.pref.database.encryption", false);
        boolean encryptedIMDB = PrefStore.getKeepBoolean("com.elvavo.elvavo.pref.database.im.encryption", false);
        if (encryptedDB || encryptedIMDB) {
            // setComponent changes the incoming intent itself and returns it, so the service gets
            // the same extras. The service later calls completeWakefulIntent on this intent to
            // release the wake lock.
            Intent serviceIntent = intent.setComponent(new ComponentName(context.getPackageName(),
                    GCMIntentService.class.getName()));
            startWakefulService(context, serviceIntent);

            setResultCode(Activity.RESULT_OK);
        }
    }
}
