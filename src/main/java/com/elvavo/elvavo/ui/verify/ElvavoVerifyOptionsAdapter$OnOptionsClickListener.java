package com.elvavo.elvavo.ui.verify;

import android.view.View;

import com.elvavo.management.messages.enums.ValidationType;

/**
 * Each bound row gets its own instance, holding that row's type.
 */
class ElvavoVerifyOptionsAdapter$OnOptionsClickListener implements View.OnClickListener {

    final ElvavoVerifyOptionsAdapter adapter;
    private ValidationType type;

    public ElvavoVerifyOptionsAdapter$OnOptionsClickListener(ElvavoVerifyOptionsAdapter adapter, ValidationType type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // With no type or no callback the click is dropped and does not restart the 500 ms window.
        if (type != null && adapter.callback != null) {
            // This is wall-clock time. If the clock is set back, the difference can be negative,
            // and clicks stay blocked until the clock catches up.
            long now = System.currentTimeMillis();

            // Ignore clicks that come within 500 ms of the last accepted one
            if (now - adapter.lastClickTime >= 500L) {
                adapter.lastClickTime = now;
                adapter.callback.onOptionSelected(type);
            }
        }
    }
}
