/*
 * Shows a dialog with one button that records audio while held and sends it to a chat room on
 * release. The constructor turns the given JID, name and type into a chat member and looks up the
 * room by the member's description, then by the member itself. Both the touch handler and onStop
 * send through finishAndSend.
 */
package com.elvavo.elvavo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.utils.audio.AudioRecorder;
import com.elvavo.elvavo.utils.audio.AudioSyncRecorderAcc;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.Locale;

public class AudioRecordDialog extends Dialog {

  private final ElvavoChatRoom chatRoom;

  private boolean recording;

  private final AudioSyncRecorderAcc recorder;

  public AudioRecordDialog(Context context, String userJID, String userName, String userType) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    ElvavoChatType chatType = null;
    try {
      // An unknown or null type lands in the catch and leaves chatType null, which selects the
      // JID-only member below.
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

    // Held like the room's record button: the recording is sent to the chat as a voice mail on
    // release, and the dialog closes.
    recorder = new AudioSyncRecorderAcc();
    Button button = new Button(context);
    button.setText(R.string.hold_to_record);
    button.setOnTouchListener((view, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN && !recording) {
        // recording becomes true only when the recorder reports success, so after a failed start a
        // release sends nothing and the dialog stays open.
        recording = recorder.startRecording() == AudioRecorder.AudioErrorCode.SUCCESS;
      }
      else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && recording) {
        // The flag is cleared before sending, so the onStop that follows dismiss does not send a
        // second time.
        recording = false;
        finishAndSend();
        dismiss();
      }
      return true;
    });
    setContentView(button);
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (recording) {
      recording = false;
      finishAndSend();
    }
  }

  private void finishAndSend() {
    // The finish-and-send work is handed to ElvavoServiceExecutor rather than done in the touch
    // handler or onStop.
    ElvavoServiceExecutor.submit(() -> {
      Pair<File, Long> audio = recorder.finishAndGetFileAndDuration();
      // The second element is divided by 1000 with integer division, so 4500 becomes 4.
      this.chatRoom.sendAudioWithMime(audio.first, audio.second / 1000, true, null, "", null, null, null, null);
    });
  }

}
