/*
 * Reacts to the provisional-information broadcast by storing the country derived from it as the
 * rate table origin code. It then starts a rate table update when RateTableManager says one is
 * required. ApplicationClass.initApplication registers it with LocalBroadcastManager using the
 * filter from getIntentFilter.
 */
package com.elvavo.elvavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.elvavo.database.ElvavoDatabase$RateTable;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.utils.RateTableManager;

public class ApplicationClass$ElvavoEventReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.elvavo.elvavo.broadcast.provisional.information.notification")) {
            String country = RateTableManager.getResourceCountry(ElvavoDatabase$System.getProvisionalInformation());
            // A null or empty country leaves the stored origin code as it was; the update check
            // below still runs either way.
            if (!TextUtils.isEmpty(country)) {
                ElvavoDatabase$RateTable.originCountryCode.setString(country);
            }
            if (RateTableManager.isRateUpdateRequired()) {
                RateTableManager.startUpdate(context);
            }
        }
    }

    /**
     * The filter holds the single action tested in onReceive, so no other intent reaches it.
     */
    static IntentFilter getIntentFilter() {
        return new IntentFilter("com.elvavo.elvavo.broadcast.provisional.information.notification");
    }
}
