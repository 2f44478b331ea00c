package com.elvavo.elvavo.ui.profile;

import com.elvavo.type.UserProfile;

class AccountFragment$1$1$1 implements Runnable {
   final AccountFragment$1$1 parent;
   final UserProfile profile;

   AccountFragment$1$1$1(AccountFragment$1$1 parent, UserProfile profile) {
      this.parent = parent;
      this.profile = profile;
   }

   @Override
   public void run() {
      // Posted from a background load; the fragment may have been hidden since, so check first.
      if(this.parent.receiver.fragment.isVisible()) {
         this.parent.receiver.fragment.setUsername(this.profile.getName());
      }

   }
}
