/*
 * Shows the name from a freshly loaded profile on the main thread, reaching the fragment through
 * the loading runnable and its receiver. It does nothing once the fragment is no longer visible.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.type.UserProfile;

class AccountFragment$NameUpdatedReceiver$NameLoadRunnable$SetUsernameRunnable implements Runnable {
   final AccountFragment$NameUpdatedReceiver$NameLoadRunnable parent;
   final UserProfile profile;

   AccountFragment$NameUpdatedReceiver$NameLoadRunnable$SetUsernameRunnable(AccountFragment$NameUpdatedReceiver$NameLoadRunnable parent, UserProfile profile) {
      this.parent = parent;
      this.profile = profile;
   }

   @Override
   public void run() {
      if(this.parent.receiver.fragment.isVisible()) {
         this.parent.receiver.fragment.setUsername(this.profile.getName());
      }

   }
}
