/*
 * Sets the avatar upload spinner's visibility on the main thread. AvatarUploadListener posts it
 * with a fixed value: 0 when a transfer starts, and 8 when the transfer completes or fails.
 */
package com.elvavo.elvavo.ui.profile;

class AccountFragment$AvatarUploadListener$ProgressVisibilityRunnable implements Runnable {
   final AccountFragment$AvatarUploadListener parent;
   /**
    * The value is an Android View visibility constant and is applied unchanged.
    */
   final int visibility;

   AccountFragment$AvatarUploadListener$ProgressVisibilityRunnable(AccountFragment$AvatarUploadListener parent, int visibility) {
      this.parent = parent;
      this.visibility = visibility;
   }

   @Override
   public void run() {
      // Posted from the transfer callback; skipped if the fragment was hidden meanwhile.
      if(this.parent.fragment.isVisible()) {
         this.parent.fragment.avatarProgress.setVisibility(this.visibility);
      }

   }
}
