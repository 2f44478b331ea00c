package com.elvavo.elvavo.ui.profile;

class AccountFragment$29$1 implements Runnable {
   final AccountFragment$29 parent;

   AccountFragment$29$1(AccountFragment$29 parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      // The header refresh is skipped once the fragment is no longer visible.
      if(this.parent.fragment.isVisible()) {
         this.parent.fragment.refreshHeader();
      }

   }
}
