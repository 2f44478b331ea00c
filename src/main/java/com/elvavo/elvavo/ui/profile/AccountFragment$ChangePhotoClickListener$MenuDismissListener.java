/*
 * Undims the activity background when the change-photo popup menu closes, undoing the dimming
 * applied just before the menu was shown. It reaches the fragment through the owning click
 * listener.
 */
package com.elvavo.elvavo.ui.profile;

import android.support.v7.widget.PopupMenu;

import com.elvavo.elvavo.utils.UiUtils;

class AccountFragment$ChangePhotoClickListener$MenuDismissListener implements PopupMenu.OnDismissListener {
   final AccountFragment$ChangePhotoClickListener parent;

   AccountFragment$ChangePhotoClickListener$MenuDismissListener(AccountFragment$ChangePhotoClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void onDismiss(PopupMenu menu) {
      UiUtils.setBackgroundDimmed(this.parent.fragment.getActivity(), false);
   }
}
