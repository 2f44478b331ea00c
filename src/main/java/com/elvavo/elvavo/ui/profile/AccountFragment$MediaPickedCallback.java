/*
 * Turns a choice in the pick-media dialog into an intent for the account fragment, carrying both
 * the choice and the preview target.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.Intent;

import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.elvavo.elvavo.imageeditor.PickMediaDialog;

class AccountFragment$MediaPickedCallback implements PickMediaDialog.CallBack {
   final AccountFragment fragment;
   final ProfileImagePreviewActivity.PreviewTarget target;

   AccountFragment$MediaPickedCallback(AccountFragment fragment, ProfileImagePreviewActivity.PreviewTarget target) {
      this.fragment = fragment;
      this.target = target;
   }

   @Override
   public void onSelect(PickMediaDialog.DialogSelect selected) {
      // Both extras hold enum names as strings rather than the enum values themselves, so the
      // receiving side gets text it must map back to those enums.
      Intent intent = (new Intent()).putExtra("USER_CHOOSE", selected.name()).putExtra("PREVIEW_FROM", this.target.name());
      // Hand the choice to the fragment's own result handling as a successful result
      this.fragment.onActivityResult(8910, -1, intent);
   }
}
