package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.content.DialogInterface;

/**
 * Re-validating after the error dialog closes lets Done be enabled again if the id is still free.
 */
class CreateChannelLinkFragment$4$1 implements DialogInterface.OnDismissListener {
   final CreateChannelLinkFragment$4 owner;

   CreateChannelLinkFragment$4$1(CreateChannelLinkFragment$4 owner) {
      this.owner = owner;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      this.owner.fragment.updateValidationState();
   }
}
