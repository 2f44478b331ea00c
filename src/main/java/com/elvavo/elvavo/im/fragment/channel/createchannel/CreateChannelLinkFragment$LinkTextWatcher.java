package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.text.Editable;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;

/**
 * Keeps the prefix in the field and starts validation after each user edit.
 */
class CreateChannelLinkFragment$LinkTextWatcher extends SimpleTextWatcher {
   final CreateChannelLinkFragment fragment;

   CreateChannelLinkFragment$LinkTextWatcher(CreateChannelLinkFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void afterTextChanged(Editable s) {
      if(this.fragment.autoPrefix) {
         this.fragment.enforcePrefix();
      }

      if(this.fragment.suppressWatcher) {
         this.fragment.suppressWatcher = false;
         this.fragment.linkEditText.setSelection(this.fragment.linkEditText.getText().length());
      } else {
         String text = s.toString();
         boolean focus = this.fragment.linkEditText.hasFocus();
         // Any user edit disables Done until a new check reports the id available. 4 is
         // View.INVISIBLE.
         this.fragment.disableDone();
         this.fragment.validationProgress.setVisibility(4);
         if(!text.startsWith(this.fragment.channelUrlPrefix)) {
            // The prefix was damaged. With focus, the bare prefix comes back; without focus, the
            // hint does.
            CreateChannelLinkFragment.accessSetChannelLinkText(this.fragment, focus?this.fragment.channelUrlPrefix:this.fragment.prefixedHint);
            this.fragment.linkEditText.setSelection(this.fragment.linkEditText.getText().length());
         } else {
            this.fragment.updateValidationState();
         }
      }

   }
}
