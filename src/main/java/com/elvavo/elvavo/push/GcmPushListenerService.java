/*
 * Receives push messages and passes their payload as extras to GCMIntentService, but only when
 * either of two kept preferences is set; when both are false the message is logged and dropped.
 */
package com.elvavo.elvavo.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.elvavo.Log;
import com.elvavo.elvavo.GCMIntentService;
import com.elvavo.elvavo.utils.PrefStore;

public class GcmPushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        boolean encryption = PrefStore.getKeepBoolean("com.elvavo.elvavo.pref.database.encryption", false);
        boolean encryptionIm = PrefStore.getKeepBoolean("com.elvavo.elvavo.pref.database.im.encryption", false);

        Log.info("received GCM " + encryption + " " + encryptionIm);
        // Each key defaults to false when absent, so a message that arrives before either key is
        // written is not forwarded.
        if(encryption || encryptionIm) {
            Intent gcmIntent = new Intent(this, GCMIntentService.class);
            gcmIntent.putExtras(data);
            this.startService(gcmIntent);
        }
    }
}
