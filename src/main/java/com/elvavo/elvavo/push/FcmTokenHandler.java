package com.elvavo.elvavo.push;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.concurrent.TimeUnit;

public final class FcmTokenHandler {

    final static String TAG = FcmTokenHandler.class.getSimpleName();

    final static long RETRY_DELAY = TimeUnit.SECONDS.toMillis(1);

    /**
     * Returns false while no user is signed in. Otherwise it returns true when either token is
     * missing or the two differ.
     */
    public boolean needsTokenUpload() {

        String uploadedFcmToken = ElvavoDatabase$System.gcmPushToken.getString();
        boolean isUserValid = !TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString());

        if (!isUserValid) {
            return false;
        }

        // Yields null both when nothing is stored and when the token was saved by another app
        // version. Either way an upload follows.
        String savedFcmToken = loadStoredToken();

        Log.debug(TAG, "uploadedToken present: " + (uploadedFcmToken != null) + " currentFcmToken present: " + (savedFcmToken != null));

        return uploadedFcmToken == null ||
                savedFcmToken == null ||
                !savedFcmToken.equals(uploadedFcmToken);
    }

    public void uploadToken(String token) {
        FcmTokenHandler$UploadPushTokenTask uploadPushTokenTask = new FcmTokenHandler$UploadPushTokenTask(this, token);
        uploadPushTokenTask.upload();
    }

    final void saveToken(final String token) {
        Log.debug(TAG, "saveToken()");
        // The version code is stored with the token so that loadStoredToken treats a token saved
        // before an app update as missing.
        PrefStore.putInt("pushTokenVersion", ApplicationClass.getInstance().getVersionCode());
        PrefStore.putString("pushToken", token);
    }

    public void deleteToken() {
        Log.debug(TAG, "deleteToken()");

        // If no token has been uploaded, there is nothing to clear.
        if (Strings.isNullOrEmpty(ElvavoDatabase$System.gcmPushToken.getString())) {
            return;
        }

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

        // A token saved with no version defaults to 0, which never equals a real version code, so
        // it is treated as stale.
        int registeredVersion = PrefStore.getIntOrDefault("pushTokenVersion", 0);
        int currentVersion = ApplicationClass.getInstance().getVersionCode();

        if (registeredVersion != currentVersion) {
            Log.warn(TAG, "App version changed. " + registeredVersion + " to " + currentVersion);
            return null;
        }

        return token;
    }
}
