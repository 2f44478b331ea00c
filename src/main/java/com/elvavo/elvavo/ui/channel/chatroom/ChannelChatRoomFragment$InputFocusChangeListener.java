/*
 * On each focus change of the text field, gaining focus hides the panel the fragment recorded in
 * focusedView and the share panel, and clears the emoji toggle; losing focus changes nothing.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.view.View;

class ChannelChatRoomFragment$InputFocusChangeListener implements View.OnFocusChangeListener {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$InputFocusChangeListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    View panel = this.fragment.focusedView;
    // A panel is hidden only if it is still on screen (8 is View.GONE). The emoji toggle is
    // cleared here only when that panel is the share panel host, and the fragment is then told to
    // forget it.
    if ((panel != null) && (panel.isShown()) && (hasFocus))
    {
      panel.setVisibility(8);
      if (this.fragment.sharePanelHost == panel) {
        this.fragment.inputBar.setEmojiSelected(false);
      }
      this.fragment.clearFocusedView(panel);
    }
    if (hasFocus)
    {
      this.fragment.hideSharePanel();
      this.fragment.inputBar.setEmojiSelected(false);
    }
  }
}
