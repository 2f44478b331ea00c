/*
 * Handles the server's reply to a user-status update. An error packet does not stop the rest:
 * while the fragment is visible it refreshes its profile, and then it calls broadcastProfileUpdate
 * with the Status item.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.Log;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;

class AccountFragment$StatusUpdatePacketListener implements IElvavoPacketListener {
   final AccountFragment fragment;

   AccountFragment$StatusUpdatePacketListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onPacketReceived(String requestId, IElvavoPacket packet) {
      // An error is only logged; the refresh runs only while visible, the broadcast always.
      if(packet.getPacketError() != null) {
         Log.error(AccountFragment.TAG, "Error packet updating User Status!");
      }

      if(this.fragment.isVisible()) {
         this.fragment.refreshProfileAsync();
      }

      this.fragment.broadcastProfileUpdate(AccountFragment$ProfileItem.Status);
   }
}
