/*
 * Handles the server reply to a single profile field update, keeping the field name for logging.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;

class AccountFragment$ProfileFieldUpdateCallback implements ElvavoIQCallback {
   final AccountFragment fragment;
   final String fieldName;

   AccountFragment$ProfileFieldUpdateCallback(AccountFragment fragment, String fieldName) {
      this.fragment = fragment;
      this.fieldName = fieldName;
   }

   @Override
   public void onResult(String requestId, ElvavoIQ iq) {
      // Success is only logged; nothing on screen changes.
      Log.info(AccountFragment.TAG, "Complete updating field: " + this.fieldName);
   }

   @Override
   public void onError(ElvavoIQ iq) {
      Log.error(AccountFragment.TAG, "Error updating field: " + this.fieldName);
      ElvavoPacketError error = iq.getPacketError();
      // When the packet has no error, the code falls back to UNKNOWN, so a dialog is still shown.
      int errorCode = error != null?error.getErrorCode():ElvavoError.UNKNOWN.getCode();
      this.fragment.showErrorDialog(errorCode);
      // The profile is reloaded after every failed update, once the error dialog has been
      // requested.
      this.fragment.loadUserProfile();
   }
}
