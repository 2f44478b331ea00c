/*
 * Builds on HeaderInputAction for replying to a message. Activation shows the keyboard if it is
 * hidden, puts the cursor at the end of the text and sets the reply icon in the header.
 * showMessages builds the subtitle from the first message only, using the file name for file
 * messages that have media and the message text otherwise.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ReplyInputAction extends HeaderInputAction {

    private EditText editField;

    @Override
    public void activate() {
        super.activate();
        // The base activate runs first, then the cursor is placed before the header icon is set.
        placeCursor();
        headerIcon.setImageDrawable(ContextCompat.getDrawable(headerIcon.getContext(), R.drawable.chat_room_reply));
    }

    @Override
    public void setInputText(String text) {
        editField.setText(text);
    }

    @Override
    public void showMessages(List<RoomStateMessage> messages) {
        super.showMessages(messages);

        // messages must not be empty: get(0) throws on an empty list.
        RoomStateMessage item = messages.get(0);
        String content = item.contentType == IM800Message.MessageContentType.file && item.hasMediaContent()
                ? item.getMediaInfo().fileName : item.content;
        subtitleText.setText(ChatRoomUtil.getReplyTitle(subtitleText.getContext(), item.contentType, content));
    }

    @Override
    void bindViews(View parent) {
        super.bindViews(parent);
        // Looked up after super.bindViews, so the header views are bound first.
        editField = (ExEditText) parent.findViewById(R.id.input_edit_field);
    }

    private void placeCursor() {
        if (!UiUtils.isKeyboardVisible(editField)) {
            UiUtils.showKeyboard(editField.getContext(), editField);
        }

        String text = editField.getText().toString();
        // Puts the cursor after the last character; for "abc" the selection is 3.
        editField.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
    }
}
