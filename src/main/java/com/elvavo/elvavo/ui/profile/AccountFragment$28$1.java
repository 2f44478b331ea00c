package com.elvavo.elvavo.ui.profile;

class AccountFragment$28$1 implements Runnable {
   final AccountFragment$28 parent;
   final int visibility;

   AccountFragment$28$1(AccountFragment$28 parent, int visibility) {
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
