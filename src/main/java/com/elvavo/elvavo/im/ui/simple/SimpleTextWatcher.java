package com.elvavo.elvavo.im.ui.simple;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing by default, so a listener overrides only the callback it needs
 * (usually afterTextChanged or onTextChanged).
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
