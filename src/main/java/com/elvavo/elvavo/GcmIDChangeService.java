package com.elvavo.elvavo;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.elvavo.elvavo.push.ElvavoPushService;

/**
 * Service to update GCM ID when token is changed.
 */
public class GcmIDChangeService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Starts ElvavoPushService after the base handler each time the token is refreshed.
        startService(new Intent(this, ElvavoPushService.class));
    }
}
