/*
 * Builds the TextViews that the call-type TextSwitcher flips between. Text size is in pixels and
 * comes from the same dimension as the flip distance; FreeCallLabelListener sets the colour later.
 */
package com.elvavo.elvavo.ui.call;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvetra.wispiapp.R;

class CallTextViewFactory implements ViewSwitcher.ViewFactory {
    final KeyPadFragment keyPadFragment;

    CallTextViewFactory(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(keyPadFragment.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyPadFragment.getResources().getDimension(R.dimen.keypad_country_rates_size));
        return textView;
    }
}
