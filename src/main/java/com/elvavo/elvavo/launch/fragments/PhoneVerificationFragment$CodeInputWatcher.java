package com.elvavo.elvavo.launch.fragments;

import android.text.Editable;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.utils.ElvavoNetworkUtil;

class PhoneVerificationFragment$CodeInputWatcher extends SimpleTextWatcher {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$CodeInputWatcher(PhoneVerificationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made while the fragment is hidden never send a request.
        if (fragment.isVisible()) {
            // Submits only when the length is exactly 3. A fourth character does not submit again,
            // but deleting one and retyping it does.
            if (s.length() == 3) {
                if (ElvavoNetworkUtil.isNetworkConnected()) {
                    fragment.submitCode();
                } else {
                    fragment.showNoNetworkDialog();
                }
            }
        }
    }
}
