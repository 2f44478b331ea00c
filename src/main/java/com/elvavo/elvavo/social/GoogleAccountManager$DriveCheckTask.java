package com.elvavo.elvavo.social;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.IOException;

/**
 * Checks that drive works with the credential it was built from.
 */
class GoogleAccountManager$DriveCheckTask implements Runnable {
    final GoogleAccountManager manager;

    GoogleAccountManager$DriveCheckTask(GoogleAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // minimal request to check that the drive service is usable
            this.manager.drive.files().list().setMaxResults(1).execute();
            Log.debug(GoogleAccountManager.TAG, "drive service initialized");
            postResult(new GoogleAccountManager$GoogleAuthResult(this.manager, true, null));
        } catch (UserRecoverableAuthIOException e) {
            Log.error(GoogleAccountManager.TAG, "drive service initialization failed: " + e.getLocalizedMessage());
            postResult(new GoogleAccountManager$GoogleAuthResult(this.manager, false, e.getIntent()));
        } catch (IOException | NullPointerException e2) {
            Log.error(GoogleAccountManager.TAG, "drive service initialization failed: " + e2.getLocalizedMessage());
            postResult(new GoogleAccountManager$GoogleAuthResult(this.manager, false, null));
        }
    }

    private void postResult(final GoogleAccountManager$GoogleAuthResult result) {
        ElvavoServiceExecutor.postToMainThread(new GoogleAccountManager$DriveCheckTask$CheckResultApplier(this, result));
    }
}
