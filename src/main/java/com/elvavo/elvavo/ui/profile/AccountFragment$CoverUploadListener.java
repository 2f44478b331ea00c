/*
 * Reports a cover image upload to the account screen. On completion it broadcasts a CoverImage
 * update, stores the returned path and refreshes the header. On failure it shows an error dialog
 * for the code. Start and progress are ignored, so unlike the avatar upload no progress indicator
 * is shown.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.Log;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Map;

class AccountFragment$CoverUploadListener implements ProgressListener {
   final AccountFragment fragment;

   AccountFragment$CoverUploadListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onComplete(int responseCode, String transferId, String storedPath, Map<String, String> headers) {
      Log.debug(AccountFragment.TAG, "Transfer finished for Cover Image! ");
      this.fragment.broadcastProfileUpdate(AccountFragment$ProfileItem.CoverImage);
      this.fragment.setPath(storedPath);
      // The header refresh is posted rather than run here so it touches views on the main thread,
      // where the runnable also checks visibility.
      ElvavoServiceExecutor.postToMainThread(new AccountFragment$CoverUploadListener$RefreshHeaderRunnable(this));
   }

   @Override
   public void onError(int error, String message) {
      Log.error(AccountFragment.TAG, "Transfer failed for Cover Image: " + message);
      this.fragment.showErrorDialog(error);
   }

   @Override
   public void onProgress(long totalTransferred) {
   }

   @Override
   public void onStart(String transferId, long totalSize) {
   }
}
