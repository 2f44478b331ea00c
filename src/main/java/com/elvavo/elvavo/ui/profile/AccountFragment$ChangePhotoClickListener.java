/*
 * Shows the change-photo popup menu anchored to the fragment's floating button, with the activity
 * background dimmed while the menu is open.
 */
package com.elvavo.elvavo.ui.profile;

import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

class AccountFragment$ChangePhotoClickListener implements View.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$ChangePhotoClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      // Wrapping the context with R.style.PopupMenu themes the menu without changing the
      // fragment's own theme.
      ContextThemeWrapper popupMenuContext = new ContextThemeWrapper(this.fragment.getContext(), R.style.PopupMenu);
      PopupMenu menu = new PopupMenu(popupMenuContext, this.fragment.floatingButton);
      // The dismiss listener is set before the menu is shown, so the dim applied below is lifted
      // whenever the menu closes. Item taps go to the nested menu item listener.
      menu.setOnDismissListener(new AccountFragment$ChangePhotoClickListener$MenuDismissListener(this));
      menu.inflate(R.menu.profile_change_photo);
      menu.setOnMenuItemClickListener(new AccountFragment$ChangePhotoClickListener$PhotoMenuItemClickListener(this));
      UiUtils.setBackgroundDimmed(this.fragment.getActivity(), true);
      menu.show();
   }
}
