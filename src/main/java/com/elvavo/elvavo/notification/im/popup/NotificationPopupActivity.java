/*
 * onCreate builds the views in code and fills them through loadPreview; onNewIntent swaps in the
 * new intent and fills them again. loadPreview stores the shown room in item, which openChat and
 * sendReply read later, so both act on whatever was shown last. Each of the three buttons ends in
 * finish, except a reply with empty text, which leaves the popup open.
 */
package com.elvavo.elvavo.notification.im.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

/**
 * Popup over other apps (and over the lock screen) for new messages, used where notifications
 * cannot take an inline reply. It shows the newest unread message of a room and lets the user
 * reply, open the chat or close. Started again while showing (single top), it reloads.
 */
public class NotificationPopupActivity extends Activity {

    private TextView titleView;
    private TextView messageView;
    private TextView countView;
    private EditText replyView;
    private MessagePreview.MessagePreviewItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());
        loadPreview();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadPreview();
    }

    private View buildContentView() {
        // 16 dp turned into pixels; for example density 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(this);
        titleView.setTextSize(18);
        messageView = new TextView(this);
        countView = new TextView(this);
        replyView = new EditText(this);
        // The hint reuses the reply button's label.
        replyView.setHint(R.string.ss_reply);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(createButton(android.R.string.cancel, v -> finish()));
        buttons.addView(createButton(R.string.CHAT_INPUT_TEXT_PLACEHOLDER, v -> openChat()));
        buttons.addView(createButton(R.string.ss_reply, v -> sendReply()));

        // One params object is shared by all five rows: full width, height wrapped to content.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(titleView, params);
        root.addView(messageView, params);
        root.addView(countView, params);
        root.addView(replyView, params);
        root.addView(buttons, params);
        return root;
    }

    private Button createButton(int textRes, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Shows the room with the newest unread message; with nothing unread the popup closes.
     */
    private void loadPreview() {
        // The database is read on the calling thread, which for onCreate and onNewIntent is the
        // main thread.
        MessagePreview preview = MessagePreview.loadUnread();
        if (preview.isEmpty()) {
            finish();
            return;
        }
        // Index 0 is the room whose newest unread message is the latest of all rooms.
        item = preview.getItems().get(0);
        titleView.setText(item.getDisplayName());
        messageView.setText(item.getText());
        // The count shows only above one; for example 3 unread shows "3", while 1 unread shows
        // nothing.
        countView.setText(item.getUnreadCount() > 1 ? String.valueOf(item.getUnreadCount()) : "");
    }

    private void openChat() {
        // Without a loaded item no chat opens, but the popup still closes.
        if (item != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extras choose the chats menu and the room to open; NEW_TASK is added to
            // CLEAR_TOP here.
            intent.putExtra("com.elvavo.elvavo.open_slide_menu",
                    MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
            intent.putExtra("com.elvavo.elvavo.open_room", item.getRoomId());
            startActivity(intent);
        }
        finish();
    }

    /**
     * An empty reply does nothing. Otherwise the room is marked read and the reply sent on a
     * worker thread, and the message notifications are rebuilt.
     */
    private void sendReply() {
        // Trimming makes a whitespace-only reply count as empty, which returns without closing.
        final String text = replyView.getText().toString().trim();
        if (item == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The room id is read now, because a later onNewIntent can replace item before the worker
        // runs.
        final String roomId = item.getRoomId();
        ElvavoServiceExecutor.submit(() -> {
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId);
            if (room != null) {
                // The room is marked read and the displayed receipt sent before the reply goes
                // out.
                room.markLastMessageRead();
                ElvavoChatRoom.sendDisplayedReceipt(roomId);
                room.sendComposedTextMessage(text, 0d, 0d, null, null);
            }
            // The message notifications are rebuilt even when the room is no longer found.
            NotificationManager.getInstance().update(NotificationType.MESSAGE);
        });
        // The popup clears and closes at once, without waiting for the worker to send.
        replyView.setText("");
        finish();
    }
}
