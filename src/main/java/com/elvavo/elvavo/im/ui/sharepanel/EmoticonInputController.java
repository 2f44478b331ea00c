package com.elvavo.elvavo.im.ui.sharepanel;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Puts emoticons picked in the share panel into a text field. An emoticon is written as its code
 * (for example "[happy]") at the cursor, replacing any selection; the emoji library then shows the
 * code's image. A DeleteAsset action works like the delete key.
 */
public class EmoticonInputController {

    public interface Listener {
        /**
         * The field's text was changed by an emoticon or a delete.
         */
        void onEmoticonInput(EmoticonInputController controller);
    }

    private final EditText editText;
    private final Listener listener;

    public EmoticonInputController(EditText editText, Listener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    public void insertEmoticon(String code, int resourceId, SharePanelActionType action) {
        if (action == SharePanelActionType.DeleteAsset) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else {
            if (TextUtils.isEmpty(code)) {
                return;
            }
            Editable text = editText.getText();
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            text.replace(Math.min(start, end), Math.max(start, end), code);
        }
        if (listener != null) {
            listener.onEmoticonInput(this);
        }
    }

    public void onSharePanelItemClick(SharePanelItemClickEvent event) {
        insertEmoticon(event.text, event.index, event.actionType);
    }
}
