/*
 * Resets the deleted image on the main thread: loadAvatar or loadCover receives null according to
 * the parent's isProfileImage flag. Nothing happens once the fragment is not visible.
 */
package com.elvavo.elvavo.ui.profile;

class AccountFragment$DeleteImageListener$ResetImageRunnable implements Runnable {
   final AccountFragment$DeleteImageListener parent;

   AccountFragment$DeleteImageListener$ResetImageRunnable(AccountFragment$DeleteImageListener parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      if(this.parent.fragment.isVisible()) {
         if(this.parent.isProfileImage) {
            this.parent.fragment.loadAvatar(null);
         } else {
            this.parent.fragment.loadCover(null);
         }
      }

   }
}
