/*
 * Keeps the input bar's buttons in step with the text field after each change.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.text.TextUtils;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;

class ChannelChatRoomFragment$InputTextWatcher extends SimpleTextWatcher {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$InputTextWatcher(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    boolean disabled = false;
    boolean isEmpty;
    // Whitespace-only text counts as empty: getTrimmedLength of three spaces is 0.
    if (TextUtils.getTrimmedLength(text) == 0) {
      isEmpty = true;
    } else {
      isEmpty = false;
    }
    // In edit mode the text is copied into the edit state. The accept button is turned off only
    // when the text is empty and hasPendingLoad is false. Example: empty text with hasPendingLoad
    // true leaves the button enabled.
    if (this.fragment.editPostMode.isEditing())
    {
      this.fragment.editPostMode.updateText(text.toString());
      boolean sendEnabled;
      if (isEmpty && !this.fragment.hasPendingLoad) {
        sendEnabled = disabled;
      } else {
        sendEnabled = true;
      }
      this.fragment.inputBar.setAcceptEnabled(sendEnabled);
    }
    else
    {
      // Outside editing, the send button shows for text; empty input leaves the record button.
      this.fragment.inputBar.setSendVisible(!isEmpty);
    }
  }
}
