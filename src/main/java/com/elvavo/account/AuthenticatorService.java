/*
 * Exposes the account authenticator to the system. onCreate builds one Authenticator bound to this
 * service's context, and onBind returns that authenticator's binder for every bind request. onBind
 * relies on onCreate having run first, which the Android service lifecycle ensures.
 */
package com.elvavo.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthenticatorService extends Service {
    private static final String TAG = AuthenticatorService.class.getSimpleName();

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        Log.d(TAG, "SampleSyncAdapter Authentication Service started.");
        authenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "SampleSyncAdapter Authentication Service stopped.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "getBinder() returning AccountAuthenticator binder for intent "
                + intent);
        return authenticator.getIBinder();
    }
}
