/*
 * Handles taps on the channel chat room's attachments panel. Web video and music open share
 * fragments through the main activity's navigation manager, each with a processor that links the
 * new fragment back to the chat room. Camera, gallery and document start a permission request
 * instead. These five actions then close the panel and log an analytics event named after the
 * attachment kind.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

class ChannelChatRoomFragment$AttachmentsPanelDelegate implements AttachmentsPanel.AttachmentsPanelActionDelegate {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$AttachmentsPanelDelegate(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onYoutubeClicked() {
    // A true result means a call restricts the action, so nothing opens, the panel stays open and
    // no event is logged.
    if (!CallUtils.restrictIfCallActive(this.fragment.getActivity()))
    {
      ((MainActivity) this.fragment.getActivity()).getNavigationManager().beginTransaction().add(FragmentInfo.YOUTUBE_SHARE)
          .setFragmentProcessor(new ChannelChatRoomFragment$AttachmentsPanelDelegate$YoutubeShareArgumentsProcessor(this)).commit();
      // The panel is closed only after the commit, and only on the allowed path.
      this.fragment.attachmentsPanel.close();
      Analytics.logEvent(EventCategories.AttachmentsPanel.Single.webVideo);
    }
  }
  
  @Override
  public void onITunesClicked()
  {
    if (!CallUtils.restrictIfCallActive(this.fragment.getActivity()))
    {
      ((MainActivity) this.fragment.getActivity()).getNavigationManager().beginTransaction().add(FragmentInfo.ITUNES_SHARE)
          .setFragmentProcessor(new ChannelChatRoomFragment$AttachmentsPanelDelegate$ITunesCallbackProcessor(this)).commit();
      this.fragment.attachmentsPanel.close();
      Analytics.logEvent(EventCategories.AttachmentsPanel.Single.music);
    }
  }
  
  @Override
  public void onCameraClicked() {
    // The panel closes at once, whatever the result of the permission request.
    this.fragment.shareMediaController.requestCameraPermission();
    this.fragment.attachmentsPanel.close();
    Analytics.logEvent(EventCategories.AttachmentsPanel.Single.camera);
  }
  
  @Override
  public void onGalleryClicked() {
    this.fragment.shareMediaController.requestReadExternalPermission();
    this.fragment.attachmentsPanel.close();
    Analytics.logEvent(EventCategories.AttachmentsPanel.Single.gallery);
  }
  
  /**
   * Opening and layout changes need nothing. Close and video only dismiss the panel.
   */
  @Override
  public void onOpened() {}
  
  @Override
  public void onLayoutChanged() {}
  
  @Override
  public void onCloseClicked()
  {
    // Unlike the share actions, this passes the attach button to close.
    this.fragment.attachmentsPanel.close(this.fragment.getAttachButton());
  }
  
  @Override
  public void onVideoClicked()
  {
    this.fragment.attachmentsPanel.close(this.fragment.getAttachButton());
  }
  
  @Override
  public void onDocumentClicked()
  {
    ((MainActivity) this.fragment.getActivity()).requestPermissionAction(PermissionRequestAction.ReadExternal, 110);
    // The document action goes through the main activity's permission request, not the share media
    // controller.
    this.fragment.attachmentsPanel.close();
    Analytics.logEvent(EventCategories.AttachmentsPanel.Single.file);
  }
}
