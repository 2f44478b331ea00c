/*
 * Callbacks from the client: merged calls, errors and generic events with a Bundle, incoming calls
 * and merges with a StringMap, push receipt, and registration changes.
 */
package com.m800.msme.api;

import android.os.Bundle;

import com.m800.msme.jni.StringMap;

public interface M800ClientDelegate {
    void onCallMerged(M800Client m800Client, M800IncomingCall m800IncomingCall, M800OutgoingCall m800OutgoingCall, boolean flag, StringMap stringMap);

    void onClientError(M800Client m800Client, int code, Bundle bundle);

    void onClientEvent(M800Client m800Client, Bundle bundle);

    void onIncomingCall(M800Client m800Client, M800IncomingCall m800IncomingCall, StringMap stringMap);

    void onPushReceived(M800Client m800Client, Bundle bundle);

    void onRegistrationChanged(M800Client m800Client, Bundle bundle);
}
