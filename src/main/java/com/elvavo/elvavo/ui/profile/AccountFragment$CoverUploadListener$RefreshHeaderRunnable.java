/*
 * Redraws the account header on the main thread after a cover upload finishes. The refresh is
 * skipped when the fragment is no longer visible.
 */
package com.elvavo.elvavo.ui.profile;

class AccountFragment$CoverUploadListener$RefreshHeaderRunnable implements Runnable {
   final AccountFragment$CoverUploadListener parent;

   AccountFragment$CoverUploadListener$RefreshHeaderRunnable(AccountFragment$CoverUploadListener parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      if(this.parent.fragment.isVisible()) {
         this.parent.fragment.refreshHeader();
      }

   }
}
