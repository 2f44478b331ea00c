/*
 * Shows each number-check result on the keypad as a free-call or charged-call label under the
 * number.
 */
package com.elvavo.elvavo.ui.call;

import android.text.TextUtils;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

class FreeCallLabelListener implements CheckNumberCallTask.OnCheckCallListener {
    final KeyPadFragment keyPadFragment;

    FreeCallLabelListener(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onCheckResult(String originalNumber, String freeCallNumber) {
        // Results can arrive after the view is gone.
        if (!keyPadFragment.isVisible()) return;

        TextView textView = (TextView) keyPadFragment.callTextSwitcher.getCurrentView();
        // A non-empty free-call number means the call is free.
        boolean isFreeCall = !TextUtils.isEmpty(freeCallNumber);
        String text;

        String current = textView.getText().toString();
        if (isFreeCall) {
            text = keyPadFragment.getString(R.string.ss_free_call);
        } else {
            text = keyPadFragment.getString(R.string.charged_call);
        }

        // The label changes only when the text differs, so the flip animation doesn't replay for
        // the same label. The colour goes on the view that setText has just brought in, which is
        // the current view afterwards.
        if (!TextUtils.equals(current, text)) {
            keyPadFragment.callTextSwitcher.setText(text);
            ((TextView) keyPadFragment.callTextSwitcher.getCurrentView()).
                    setTextColor(isFreeCall ? keyPadFragment.getResources().getColor(R.color.primary) : keyPadFragment.getResources().getColor(R.color.conf_primary_text_color));
        }
    }
}
