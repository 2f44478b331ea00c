/*
 * Routes the input bar's events to the fragment. A finished recording becomes an audio post.
 * Submitted text becomes either a new text post or an edit of the post being edited. The two panel
 * toggles switch between the keyboard and a panel. Opening a panel hides the keyboard at once and
 * opens the panel from a runnable posted 200 ms later on the fragment's uiHandler, while closing a
 * panel returns straight to text input. Recording start, pause and cancel, GIF clicks and search
 * are ignored.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.text.TextUtils;
import android.view.View;

import com.elvavo.elvavo.im.ui.inputbar.RecordListener;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.AudioComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.TextComposeData;

import java.io.File;

class ChannelChatRoomFragment$InputBarRecordListener implements RecordListener {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$InputBarRecordListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onRecordingStarted() {}
  
  @Override
  public void onPanelHidden() {
    // If the attachments panel is closed, the keyboard is hidden now and
    // ShowAttachmentsPanelRunnable opens the panel after 200 ms. If the panel is open, it is
    // closed and focus returns to the text field when one exists.
    if (!this.fragment.attachmentsPanel.isOpened())
    {
      this.fragment.setKeyboardVisible(Boolean.valueOf(false));
      this.fragment.uiHandler.postDelayed(new ChannelChatRoomFragment$InputBarRecordListener$ShowAttachmentsPanelRunnable(this), 200L);
    }
    else
    {
      this.fragment.attachmentsPanel.close(this.fragment.getAttachButton());
      if (this.fragment.inputEditText != null) {
        this.fragment.inputEditText.requestFocus();
      }
      this.fragment.inputBar.setEmojiSelected(false);
    }
    // getView() is null when the fragment has no view, so the layout pass is requested only when a
    // view exists.
    if (this.fragment.getView() != null) {
      this.fragment.getView().requestLayout();
    }
  }
  
  @Override
  public void onRecordingCancelled() {}
  
  @Override
  public void onRecordingFinished(File file, long duration) {
    if (file != null) {
      // A null file sends nothing, and the duration is not used. The audio post gets a new File
      // built from the same path.
      AudioComposeData composeData = new AudioComposeData(this.fragment.getChannelId(), new File(file.getPath()), null);
      this.fragment.sendComposeData(composeData);
    }
  }
  
  @Override
  public void onRecordingPaused() {}

  @Override
  public void onGifClicked() {}
  
  @Override
  public void onPanelShown() {
    // If the share panel is hidden, the keyboard is hidden and ShowSharePanelRunnable shows the
    // panel 200 ms later. If the panel is shown, it is hidden and the keyboard comes back.
    if (!this.fragment.sharePanelHost.isTabHostVisible())
    {
      this.fragment.setKeyboardVisible(Boolean.valueOf(false));
      this.fragment.uiHandler.postDelayed(new ChannelChatRoomFragment$InputBarRecordListener$ShowSharePanelRunnable(this), 200L);
    }
    else
    {
      this.fragment.hideSharePanel();
      this.fragment.setKeyboardVisible(Boolean.valueOf(true));
      this.fragment.inputBar.setEmojiSelected(false);
    }
    View view = this.fragment.getView();
    if (view != null)
    {
      view.invalidate();
      view.requestLayout();
    }
  }
  
  @Override
  public void onSearchRequested(String query) {}
  
  @Override
  public void onTextSubmitted(String text)
  {
    // Outside edit mode, null or empty text is dropped without sending.
    if (!this.fragment.editPostMode.isEditing())
    {
      if (TextUtils.isEmpty(text)) {
        return;
      }
      TextComposeData composeData = new TextComposeData(this.fragment.getChannelId(), text);
      this.fragment.sendComposeData(composeData);
    }
    else
    {
      String original = this.fragment.editPostMode.getEditingPost().getTextContent();
      // Example: editing a post whose text is "hi", submitting "hi" just leaves edit mode. So does
      // submitting empty text when the original is null or empty. Any other text is written back
      // into the field with the cursor at its end and sent as an edit keyed by the post's key
      // value.
      if (((original != null) && (original.equals(text))) || ((TextUtils.isEmpty(text)) && (TextUtils.isEmpty(original))))
      {
        this.fragment.resetInputAfterSend();
      }
      else
      {
        this.fragment.inputEditText.setText(text);
        this.fragment.inputEditText.setSelection(text.length());
        this.fragment.updateEditedPost(this.fragment.editPostMode.getEditingPost().getPostKeyValue(), text);
      }
    }
  }
}
