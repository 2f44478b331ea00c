/*
 * Handles the result of deleting the profile or cover photo. Success broadcasts the update and
 * then posts a reset of the shown image to the main thread. Failure shows an error dialog, and
 * start and progress events are ignored.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.Log;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Map;

/**
 * Listener for deleting the profile or cover photo. isProfileImage picks which ProfileItem is
 * passed to broadcastProfileUpdate on success.
 */
class AccountFragment$DeleteImageListener implements ProgressListener {
    final AccountFragment fragment;
    /**
     * True for the profile photo and false for the cover. The reset runnable also reads it to
     * choose between loadAvatar and loadCover.
     */
    final boolean isProfileImage;

    AccountFragment$DeleteImageListener(AccountFragment fragment, boolean isProfileImage) {
        this.fragment = fragment;
        this.isProfileImage = isProfileImage;
    }

    @Override
    public void onError(final int errorCode, String errorMessage) {
        Log.error(AccountFragment.TAG, "Error deleting Profile Photo/Cover.");
        // The error code is forwarded to showErrorDialog unchanged.
        fragment.showErrorDialog(errorCode);
    }

    @Override
    public void onComplete(int avatarUpdateStatus, String avatarUrl, String avatarThumbnailUrl, Map<String, String> serverResponse) {
        Log.info(AccountFragment.TAG, "Successful deleting Profile Photo/Cover.");
        fragment.broadcastProfileUpdate(
                isProfileImage ? AccountFragment$ProfileItem.ProfileImage : AccountFragment$ProfileItem.CoverImage);
        // Posted after the broadcast so the view reset runs on the main thread, where the runnable
        // also checks that the fragment is visible.
        ElvavoServiceExecutor.postToMainThread(new AccountFragment$DeleteImageListener$ResetImageRunnable(this));
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onStart(String uuid, long totalSize) {
    }
}
