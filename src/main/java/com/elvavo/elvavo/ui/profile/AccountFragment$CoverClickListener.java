/*
 * Starts picking a new cover image when the cover is tapped, passing the profile_cover image type
 * to the fragment. Unlike the row listeners, it ignores edit mode.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.View;

import com.elvavo.type.UserProfile;

class AccountFragment$CoverClickListener implements View.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$CoverClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      this.fragment.pickProfileImage(UserProfile.ProfileImageType.profile_cover);
   }
}
