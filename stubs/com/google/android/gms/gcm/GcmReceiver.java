// Stand-in for GCM's GcmReceiver (play-services-gcm, not served by any registry): hands a received push intent on
// to the app's GcmListenerService, holding a wake lock while it starts.
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction() != null ? intent.getAction() : GcmListenerService.ACTION_RECEIVE;
        String service = ServiceFinder.find(context, action);
        if (service == null) {
            return;
        }
        Intent serviceIntent = new Intent(intent).setComponent(new ComponentName(context.getPackageName(), service));
        startWakefulService(context, serviceIntent);
        if (isOrderedBroadcast()) {
            setResultCode(-1);
        }
    }
}
