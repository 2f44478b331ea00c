/*
 * Reports a profile image upload back to the account screen. onStart shows a progress indicator.
 * onComplete hides it, stores the returned path and broadcasts a ProfileImage update. onError
 * hides it and shows an error dialog for the code, and progress ticks are ignored.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.Log;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Map;

class AccountFragment$AvatarUploadListener implements ProgressListener {
   final AccountFragment fragment;

   AccountFragment$AvatarUploadListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onComplete(int responseCode, String transferId, String storedPath, Map<String, String> headers) {
      Log.debug(AccountFragment.TAG, "Transfer finished for Profile Image! ");
      // 8 is View.GONE, so the indicator is hidden whether the transfer ends in onComplete or
      // onError.
      this.setProgressVisibility(8);
      this.fragment.setPath(storedPath);
      this.fragment.broadcastProfileUpdate(AccountFragment$ProfileItem.ProfileImage);
   }

   @Override
   public void onError(int error, String message) {
      Log.error(AccountFragment.TAG, "Transfer failed for Profile Image: " + message);
      this.setProgressVisibility(8);
      this.fragment.showErrorDialog(error);
   }

   @Override
   public void onProgress(long totalTransferred) {
   }

   @Override
   public void onStart(String transferId, long totalSize) {
      this.setProgressVisibility(0);
   }

   private void setProgressVisibility(int visibility) {
      // Posts the change as a runnable to the main thread instead of touching the view from the
      // calling thread.
      ElvavoServiceExecutor.postToMainThread(new AccountFragment$AvatarUploadListener$ProgressVisibilityRunnable(this, visibility));
   }
}
