/*
 * Shows a debug dialog that fills a chat room with generated messages. The user enters a contact,
 * a count, content and a percentage, and picks a status from a radio group (read by default). On
 * create, the contact becomes a messaging id. The room is looked up by that member's id, then by
 * member. ElvavoMessage.generateFakeMessages then runs with the room's first recipient as sender.
 * The text fields are bound in onResume, and the create button gets a listener only when
 * Log.isLogLevelSet() is true.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.welvetra.wispiapp.R;

import java.util.List;

public class DebugCreateMessageFragment extends ElvavoDebugDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String logTag = DebugCreateMessageFragment.class.getSimpleName();
    private EditText contactEditText;
    private EditText numberEditText;
    private EditText contentEditText;
    private EditText percentageEditText;
    /**
     * This default matches the read button that onResume checks.
     */
    private MessageStatus messageStatus = MessageStatus.INCOMING_READ;

    @Override
    protected void handleAction(int actionId) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.debug_create_message_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Without a log level the create button gets no listener, so tapping it does nothing.
        if (!Log.isLogLevelSet()) {
            return;
        }

        view.findViewById(R.id.btn_create).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(logTag, "onResume");
        View root = getView();

        if (root == null) {
            Log.error(logTag, "view is null! How come?!");
        } else {
            RadioGroup messageStatusGroup = (RadioGroup) root.findViewById(R.id.message_status);
            RadioButton defaultBtn = (RadioButton) messageStatusGroup.findViewById(R.id.read_radioButton);
            // The read button is checked again on every resume.
            defaultBtn.setChecked(true);
            messageStatusGroup.setOnCheckedChangeListener(this);

            // onClick and createMessage read these fields, so they depend on onResume having run
            // first.
            contactEditText = (EditText) root.findViewById(R.id.create_message_contact);
            numberEditText = (EditText) root.findViewById(R.id.create_message_number);
            contentEditText = (EditText) root.findViewById(R.id.create_message_content);
            percentageEditText = (EditText) root.findViewById(R.id.create_message_percentage);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id outside these three buttons leaves messageStatus unchanged.
        if (group.getId() == R.id.message_status) {
            if (checkedId == R.id.read_radioButton) {
                messageStatus = MessageStatus.INCOMING_READ;
            } else if (checkedId == R.id.unread_radioButton) {
                messageStatus = MessageStatus.INCOMING_UNREAD;
            } else if (checkedId == R.id.received_radioButton) {
                messageStatus = MessageStatus.OUTGOING_SERVER_RECEIVED;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        Log.debug(logTag, "onClick");
        if (v.getId() == R.id.btn_create) {
            String contact = contactEditText.getText().toString();
            Log.debug(logTag, "mContactEditText " + contact);
            // An empty contact only shows a toast; no room lookup or message creation happens.
            if (!TextUtils.isEmpty(contact)) {
                String jid = contact + "@messaging.example";
                ElvavoChatMember target = new ElvavoChatMember(jid);
                // The room is looked up by the member's describe() id first, then by member.
                ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomById(target.describe());
                if (chatRoom == null) {
                    chatRoom = ElvavoChatRoom.getRoomByMember(target);
                }
                createMessage(chatRoom.getRoomId());
            } else {
                Toast.makeText(ApplicationClass.getInstance(), "There is no corresponding room in chat room list", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void createMessage(String roomId) {

        // If any of the three fields is empty, a toast is shown and no messages are generated.
        if (TextUtils.isEmpty(numberEditText.getText().toString())
                || TextUtils.isEmpty(contentEditText.getText().toString())
                || TextUtils.isEmpty(percentageEditText.getText().toString())) {
            Toast.makeText(ApplicationClass.getInstance(), "Please input the correspond value", Toast.LENGTH_SHORT).show();
        } else {
            List<ElvavoChatMember> members = ElvavoChatRoom.getRoomById(roomId).getRecipients();
            // The room's first recipient is used as the sender of the generated messages.
            ElvavoChatMember senderMember = members.get(0);
            String senderJid = senderMember.getJid();
            int number = Integer.valueOf(numberEditText.getText().toString());
            String contents = contentEditText.getText().toString();
            // A trailing percent sign is dropped before parsing: "40%" becomes "40" and then 40,
            // and "40" also gives 40.
            int percentage = Integer.valueOf(percentageEditText.getText().toString().split("%")[0]);
            ElvavoMessage.generateFakeMessages(roomId, senderJid, number, contents, percentage, messageStatus);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

}
