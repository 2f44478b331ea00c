package com.elvavo.elvavo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;

import java.util.Locale;

public class AudioRecordDialog extends Dialog {

  private final ElvavoChatRoom chatRoom;

  private boolean recording;

  public AudioRecordDialog(Context context, String userJID, String userName, String userType) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    ElvavoChatType chatType = null;
    try {
      chatType = ElvavoChatType.valueOf(userType.toUpperCase(Locale.US));
    }
    catch (Exception e) {

    }

    ElvavoChatMember member;
    if (chatType != null && userName != null) {
      member = new ElvavoChatMember(userJID, userName, chatType, "");
    }
    else {
      member = new ElvavoChatMember(userJID);
    }

    ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomById(member.describe());
    if (chatRoom == null) chatRoom = ElvavoChatRoom.getRoomByMember(member);
    this.chatRoom = chatRoom;

    recording = false;
  }

}
