/*
 * Listens to the device's telephony call state and tells CallManager whether the app's call screen
 * should minimize, with any state other than idle treated as a native call in progress. It
 * registers itself in the constructor, so callbacks can start right away, and isInCall runs the
 * same idle test on demand.
 */
package com.elvavo.elvavo.call;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvavo.Log;

class NativePhoneManager extends PhoneStateListener {

    private final static String TAG = NativePhoneManager.class.getSimpleName();

    private TelephonyManager telephonyManager;

    NativePhoneManager(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Subscribes to both call-state and data-activity changes, but only onCallStateChanged is
        // overridden here.
        telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.debug(TAG, "onCallStateChanged: state = " + state + ", number = " + incomingNumber);
        // For example CALL_STATE_RINGING or CALL_STATE_OFFHOOK gives true and CALL_STATE_IDLE
        // gives false.
        boolean minimize = state != TelephonyManager.CALL_STATE_IDLE;
        // The first state can arrive during registration, while CallManager is still being built.
        CallManager callManager = CallManager.getInstance();
        if (callManager != null) {
            callManager.alertNativePhoneStateChange(minimize);
        }
    }

    boolean isInCall() {
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

}
