package com.elvavo.elvavo.ui.profile;

import android.support.v7.widget.PopupMenu;

import com.elvavo.elvavo.utils.UiUtils;

class AccountFragment$15$1 implements PopupMenu.OnDismissListener {
   final AccountFragment$15 parent;

   AccountFragment$15$1(AccountFragment$15 parent) {
      this.parent = parent;
   }

   @Override
   public void onDismiss(PopupMenu menu) {
      // Undoes the dimming applied when the menu was shown, whether an item was picked or not.
      UiUtils.setBackgroundDimmed(this.parent.fragment.getActivity(), false);
   }
}
