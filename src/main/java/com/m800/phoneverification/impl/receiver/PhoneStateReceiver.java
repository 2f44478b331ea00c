/*
 * Turns phone-state broadcasts into TelephonyManager call-state constants and passes them, with
 * the incoming-number extra, to the owning CallStateReceiver, which tracks transitions and chooses
 * the callback. On a ringing state it first asks the owner to end the call, then still reports
 * RINGING. Broadcasts without a state extra, or with no owner set, are ignored.
 */
package com.m800.phoneverification.impl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.m800.phoneverification.impl.CommonLog;

/**
 * Receiver for phone state broadcasts.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = "MTMO " + PhoneStateReceiver.class.getSimpleName();
    private CallStateReceiver callStateReceiver;

    public PhoneStateReceiver(CallStateReceiver callStateReceiver) {
        this.callStateReceiver = callStateReceiver;
    }

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (null != callStateReceiver) {
            String phoneState;
            String phoneNumber;
            int state;

            // -1 is the default when the broadcast has no simId extra, so only values that are
            // present get logged.
            int simId = bundle.getInt("simId", -1);
            if (simId > -1) {
                CommonLog.info(TAG, "simId " + simId);
            }

            // Get the phone's state
            phoneState = bundle.getString(TelephonyManager.EXTRA_STATE);

            if (phoneState != null) {
                phoneNumber = bundle
                        .getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    state = TelephonyManager.CALL_STATE_IDLE;
                } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    state = TelephonyManager.CALL_STATE_RINGING;
                    // The boolean result of endCall is ignored, and RINGING is forwarded whether
                    // or not the call was ended.
                    callStateReceiver.endCall();
                } else {
                    // Any unrecognized state string is reported as idle.
                    state = TelephonyManager.CALL_STATE_IDLE;
                }

                callStateReceiver.onCallStateChanged(state, phoneNumber);
            }
        }
    }
}
