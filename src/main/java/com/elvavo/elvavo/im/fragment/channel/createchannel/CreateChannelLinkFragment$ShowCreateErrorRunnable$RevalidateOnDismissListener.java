package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.content.DialogInterface;

/**
 * Re-validating after the error dialog closes lets Done be enabled again if the id is still free.
 */
class CreateChannelLinkFragment$ShowCreateErrorRunnable$RevalidateOnDismissListener implements DialogInterface.OnDismissListener {
   final CreateChannelLinkFragment$ShowCreateErrorRunnable owner;

   CreateChannelLinkFragment$ShowCreateErrorRunnable$RevalidateOnDismissListener(CreateChannelLinkFragment$ShowCreateErrorRunnable owner) {
      this.owner = owner;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      this.owner.fragment.updateValidationState();
   }
}
