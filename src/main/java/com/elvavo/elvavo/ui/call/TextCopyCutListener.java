/*
 * Keeps inputNumber in step with clipboard actions on the number field; cut does nothing.
 */
package com.elvavo.elvavo.ui.call;

import com.elvavo.elvavo.widget.AutoResizeEditText;

class TextCopyCutListener implements AutoResizeEditText.OnCutCopyPasteListener {
    final KeyPadFragment keyPadFragment;

    TextCopyCutListener(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onCut() {
    }

    @Override
    public void onCopy() {
        // Syncs the atomic without emitting, so no rate lookup follows.
        keyPadFragment.inputNumber.set(keyPadFragment.numberEditText.getText().toString());
    }

    @Override
    public void onPaste() {
        CharSequence chars = keyPadFragment.numberEditText.getText();
        String text = chars.toString();
        keyPadFragment.numberEditText.setText("");
        keyPadFragment.inputNumber.set("");
        // The whole field is rebuilt through appendText, so pasted text is stripped and a leading
        // 00 becomes +.
        keyPadFragment.appendText(text);
    }
}
