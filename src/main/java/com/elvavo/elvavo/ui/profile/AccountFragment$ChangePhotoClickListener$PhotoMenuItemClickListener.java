/*
 * Handles a choice made in the change-photo popup menu. Each of its three items opens the
 * fragment's image picker with the matching preview target.
 */
package com.elvavo.elvavo.ui.profile;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.welvetra.wispiapp.R;

class AccountFragment$ChangePhotoClickListener$PhotoMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
   final AccountFragment$ChangePhotoClickListener parent;

   AccountFragment$ChangePhotoClickListener$PhotoMenuItemClickListener(AccountFragment$ChangePhotoClickListener parent) {
      this.parent = parent;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {
      // The second argument tells the picker whether a current avatar, cover or video already
      // exists.
      switch(item.getItemId()) {
      case R.id.menu_set_avatar:
         // The avatar counts as existing only when avatarFetcher holds a non-null uri. The cover
         // case below checks coverFetcher the same way.
         this.parent.fragment.showImagePicker(ProfileImagePreviewActivity.PreviewTarget.PROFILE_AVATAR, this.parent.fragment.avatarFetcher.uri != null);
         break;
      case R.id.menu_set_cover:
         this.parent.fragment.showImagePicker(ProfileImagePreviewActivity.PreviewTarget.PROFILE_COVER_IMAGE, this.parent.fragment.coverFetcher.uri != null);
         break;
      case R.id.menu_set_video_caller_id:
         // The video has no fetcher here, so whether it exists comes from hasElvavoMeVideo instead
         // of a uri check.
         this.parent.fragment.showImagePicker(ProfileImagePreviewActivity.PreviewTarget.PROFILE_COVER_VIDEO, this.parent.fragment.hasElvavoMeVideo());
         break;
      // Any other id opens no picker.
      default:
         break;
      }

      // Returns true even for unknown ids, so every click counts as handled.
      return true;
   }
}
