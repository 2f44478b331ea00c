/*
 * Runs as an IntentService, so each start request is handled by onHandleIntent on a worker thread.
 * It compares the token recorded in the System database with the one kept in PrefStore. When they
 * differ, when one is missing, or when the app version has changed, it asks InstanceID for a token
 * and hands it to UploadPushTokenTask. The task's success callback writes the token and the
 * current version code to PrefStore, and its failures retry with growing delays. Without Play
 * services, any recorded token is emptied in both stores.
 */
package com.elvavo.elvavo.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;

/**
 * Keeps the push token in step with the server: fetches a token when the stored one is missing,
 * stale or differs from the uploaded one, uploads it through ElvavoConnect, and clears it when Play
 * services are absent.
 */
public class ElvavoPushService extends IntentService {
    /**
     * Also passed to IntentService as the name of its worker thread.
     */
    private static final String logTag = ElvavoPushService.class.getSimpleName();
    private static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(1L);

    public ElvavoPushService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String uploadedToken = ElvavoDatabase$System.gcmPushToken.getString();

        if (this.isPlayServicesAvailable()) {
            boolean needToUpdateToken = this.shouldUpdateToken(uploadedToken);
            Log.info(logTag, "needToUpdateToken = " + needToUpdateToken);

            if (needToUpdateToken) {

                // Initially this call goes out to the network to retrieve the token.
                String senderID = ApplicationClass.getGcmSenderId();
                InstanceID instanceID = InstanceID.getInstance(this.getApplicationContext());
                try {
                    // This is a blocking network call, which is acceptable because onHandleIntent
                    // runs off the main thread; an IOException or SecurityException leaves both
                    // stores untouched.
                    String token = instanceID.getToken(senderID, "GCM");

                    if (TextUtils.isEmpty(token)) {
                        // No valid token available
                        this.clearToken2();
                    } else {
                        // The token is saved locally only after the server confirms the upload, in
                        // onResult.
                        new UploadPushTokenTask(token).upload();
                    }
                } catch (IOException e) {
                    Log.warn(logTag, "An Exception occur during initial the push token!", e);
                } catch (SecurityException e) {
                    Log.warn(logTag, "An Exception during requesting play service token", e);
                }
            }
        } else {
            Log.warn(logTag, "This device has no Google Play service!");
            // With nothing recorded there is nothing to clear, so the stores are left as they are.
            if (!Strings.isNullOrEmpty(uploadedToken)) {
                this.clearToken2();
            }
        }
    }

    /**
     * Carries one token through its upload attempts; retryDelay and retryCount live on the
     * instance, so each new token starts with a fresh retry budget.
     */
    private class UploadPushTokenTask implements ElvavoIQCallback {
        private final String token;
        private long retryDelay;
        private int retryCount;

        private UploadPushTokenTask(String token) {
            this.token = token;
        }

        /**
         * Only a connected ElvavoConnect receives the token; when it is not connected this just
         * starts connecting, so no callback fires and nothing is saved on that path.
         */
        private void upload() {
            ElvavoConnectMassMarketImpl connect = null;
            try {
                connect = (ElvavoConnectMassMarketImpl) ElvavoConnectImpl.getInstance();
            } catch (NullPointerException e) {
                Log.warn(logTag, "ElvavoConnect is missing!", e);
            }
            if (connect != null) {
                if (connect.isConnected()) {
                    String fullCloudId = ElvavoDatabase$User.getUserName();
                    connect.updatePushToken(fullCloudId, token, this);
                } else {
                    connect.connect();
                }
            } else {
                Log.error(logTag, "ElvavoConnect is missing!");
            }
        }

        @Override
        public void onResult(String id, ElvavoIQ response) {
            ElvavoPushService.this.saveToken2(token);
        }

        @Override
        public void onError(ElvavoIQ response) {
            ElvavoError error = response.getPacketError().getElvavoError();
            Log.error(logTag, "Update token error: " + error.name() + " " + error.getCode());
            // NETWORK_NOT_AVAILABLE stops retrying outright. Otherwise retries run while
            // retryCount is at most 8, which allows nine retries at most. The first retry is
            // immediate and sets the delay to 1000 ms; later ones sleep 1000, 2000, 4000 ms and so
            // on, up to 128000 ms, before trying again.
            if (error != ElvavoError.NETWORK_NOT_AVAILABLE) {
                if (retryCount <= 8) {
                    if (retryDelay > 0L) {
                        try {
                            // Sleeping blocks the thread that delivered onError; an interrupt
                            // skips the doubling but still retries.
                            Thread.sleep(retryDelay);
                            retryDelay *= 2L;
                        } catch (InterruptedException ex) {
                            Log.error(logTag, ex);
                        }
                    } else {
                        retryDelay = retryDelayMillis;
                    }
                    retryCount++;
                    upload();
                }
            }
        }
    }

    /**
     * Asks for an update only when a current user is stored. It returns true unless both tokens
     * are present and equal: equal values at the same version give false, while a version change
     * makes the stored value null and so gives true.
     */
    private boolean shouldUpdateToken(String uploadedToken) {
        boolean needUpdate = false;

        if (!TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
            String currentGCMToken = getStoredToken();

            Log.info(logTag, "uploadedToken present: " + (uploadedToken != null) + " currentGCMToken present: " + (currentGCMToken != null));

            if (!(uploadedToken != null && currentGCMToken != null && currentGCMToken.equals(uploadedToken))) {
                needUpdate = true;
            }
        }

        return needUpdate;
    }

    private void saveToken2(String token) {
        Log.info(logTag, "saveToken()");
        // Recording the version code lets getStoredToken discard this token after an app update.
        PrefStore.putInt("pushTokenVersion", getAppVersionCode());
        PrefStore.putString("pushToken", token);
    }

    private void clearToken2() {
        Log.info(logTag, "clearToken()");
        PrefStore.putString("pushToken", "");
        // Both stores are set to the empty string rather than removed.
        ElvavoDatabase$System.gcmPushToken.setString("");
    }

    private String getStoredToken() {
        // An empty or missing value only logs a warning; it is still returned unless the version
        // check below nulls it.
        String registrationId = PrefStore.getString("pushToken");
        if (Strings.isNullOrEmpty(registrationId)) {
            Log.warn(logTag, "GCM registration ID is not found.");
        }
        // Check if app was updated; if so, it must clear the PushToken
        // since the PushToken could be initial with a new value.
        int registeredVersion = PrefStore.getInt("pushTokenVersion", 0);
        int currentVersion = getAppVersionCode();
        if (registeredVersion != currentVersion) {
            Log.warn(logTag, "App version changed. " + registeredVersion + " to " + currentVersion);
            registrationId = null;
        }
        return registrationId;
    }

    private int getAppVersionCode() {
        try {
            // versionCode is the app's integer build number; reading it for the app's own package
            // name is expected to succeed, hence the unchecked rethrow.
            PackageInfo packageInfo = getPackageManager().
                    getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        boolean support = false;

        if (result != ConnectionResult.SUCCESS) {
            Log.warn(logTag, "This device is not supported GooglePlayServices.");
            support = false;
        } else {
            support = true;
        }
        return support;
    }
}
