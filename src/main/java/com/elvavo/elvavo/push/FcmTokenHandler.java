/*
 * Keeps the device's FCM token in preferences and decides when it must be sent to the server.
 * needsTokenUpload compares the saved token with the one the system database records as uploaded,
 * but only while a user is logged in. uploadToken sends a token over the connection and calls
 * saveToken on success. saveToken stores the app version with the token, so loadStoredToken treats
 * a token from another build as missing. deleteToken clears both copies.
 */
package com.elvavo.elvavo.push;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.concurrent.TimeUnit;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;

public final class FcmTokenHandler {

    final static String TAG = FcmTokenHandler.class.getSimpleName();

    /**
     * One second: the delay first set after a failed upload, doubled after each later wait.
     */
    final static long RETRY_DELAY = TimeUnit.SECONDS.toMillis(1);

    public boolean needsTokenUpload() {

        String uploadedFcmToken = ElvavoDatabase$System.gcmPushToken.getString();
        // With no current user no upload is requested, whatever the state of the tokens.
        boolean isUserValid = !TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString());

        if (!isUserValid) {
            return false;
        }

        String savedFcmToken = loadStoredToken();

        Log.debug(TAG, "uploadedToken present: " + (uploadedFcmToken != null) + " currentFcmToken present: " + (savedFcmToken != null));

        // An upload is needed when either token is absent or the two differ; a token saved under
        // another app version counts as absent here.
        return uploadedFcmToken == null ||
                savedFcmToken == null ||
                !savedFcmToken.equals(uploadedFcmToken);
    }

    public void uploadToken(String token) {
        UploadPushTokenTask uploadPushTokenTask = new UploadPushTokenTask(this, token);
        uploadPushTokenTask.upload();
    }

    final void saveToken(final String token) {
        Log.debug(TAG, "saveToken()");
        // The version code is written next to the token so that a change of version makes
        // loadStoredToken reject it.
        PrefStore.putInt("pushTokenVersion", ApplicationClass.getInstance().getVersionCode());
        PrefStore.putString("pushToken", token);
    }

    public void deleteToken() {
        Log.debug(TAG, "deleteToken()");

        // When no uploaded token is recorded, it returns early and leaves the preference copy
        // untouched as well.
        if (Strings.isNullOrEmpty(ElvavoDatabase$System.gcmPushToken.getString())) {
            return;
        }

        // An empty string counts as absent for loadStoredToken and for the check above.
        PrefStore.putString("pushToken", "");
        ElvavoDatabase$System.gcmPushToken.setString("");
    }

    /**
     * Load the stored FCM token from shared preferences.
     *
     * @return String token or null.
     */
    private String loadStoredToken() {
        String token = PrefStore.getString("pushToken");
        if (Strings.isNullOrEmpty(token)) {
            Log.warn(TAG, "FCM registration ID is not found.");
            return null;
        }

        int registeredVersion = PrefStore.getIntOrDefault("pushTokenVersion", 0);
        int currentVersion = ApplicationClass.getInstance().getVersionCode();

        // For example, a token saved at version 41 and read at version 42 gives null, so
        // needsTokenUpload returns true.
        if (registeredVersion != currentVersion) {
            Log.warn(TAG, "App version changed. " + registeredVersion + " to " + currentVersion);
            return null;
        }

        return token;
    }

    /**
     * Uploads a push token, retrying with an increasing delay on failure.
     */
    static class UploadPushTokenTask implements ElvavoIQCallback {

        private final String token;
        /**
         * Both counters start at zero and persist across retries because upload() is called again
         * on this same task.
         */
        private int retryCount;
        private long backoffMs;
        final FcmTokenHandler handler;

        UploadPushTokenTask(FcmTokenHandler handler, final String tokenToUpload) {
            this.handler = handler;
            this.token = tokenToUpload;
        }

        final void upload() {

            ElvavoConnectMassMarketImpl connect = null;
            try {
                connect = (ElvavoConnectMassMarketImpl) ElvavoConnectImpl.getInstance();
            } catch (NullPointerException e) {
                Log.warn(FcmTokenHandler.TAG, "ElvavoConnect is missing!", e);
            }

            if (connect != null) {
                if (connect.isConnected()) {
                    connect.updatePushToken(
                            ElvavoDatabase$User.getUserName(),
                            token,
                            this);
                } else {
                    // When not connected it only starts a connection; this call neither uploads
                    // nor schedules a retry.
                    connect.connect();
                }
            } else {
                Log.error(FcmTokenHandler.TAG, "ElvavoConnect is missing!");
            }
        }

        @Override
        public void onResult(String pushName, ElvavoIQ iq) {
            // Saving also records the current version code with the token.
            handler.saveToken(token);
        }

        @Override
        public void onError(ElvavoIQ iq) {
            ElvavoError error = iq.getPacketError().getElvavoError();
            Log.error(FcmTokenHandler.TAG, "Update token error: " + error.name() + " " + error.getCode());

            // A network outage ends the attempt with no retry.
            if (error == ElvavoError.NETWORK_NOT_AVAILABLE) {
                return;
            }

            // Runs for retryCount 0 through 8, so at most 9 retries. The first retry is immediate
            // and only sets the delay to 1000 ms; later ones sleep 1000, 2000, 4000 ms and so on,
            // up to 128000 ms before the ninth. The sleep blocks whichever thread delivers
            // onError, and an interrupt skips the doubling but still retries.
            if (retryCount <= 8) {
                if (backoffMs > 0) {
                    try {
                        Thread.sleep(backoffMs);
                        backoffMs *= 2;
                    } catch (InterruptedException e) {
                        Log.error(FcmTokenHandler.TAG, e);
                    }
                } else {
                    backoffMs = FcmTokenHandler.RETRY_DELAY;
                }
                ++retryCount;
                upload();
            }
        }
    }
}
