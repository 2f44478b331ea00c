package com.elvavo.elvavo.ui.profile;

class AccountFragment$30$1 implements Runnable {
   final AccountFragment$30 parent;

   AccountFragment$30$1(AccountFragment$30 parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      if(this.parent.fragment.isVisible()) {
         // Skipped if hidden; isProfileImage picks whether the avatar or the cover is reset by
         // loading null.
         if(this.parent.isProfileImage) {
            this.parent.fragment.loadAvatar(null);
         } else {
            this.parent.fragment.loadCover(null);
         }
      }

   }
}
