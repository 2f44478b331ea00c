/*
 * Builds the TextViews for the rate label switcher, in primary colour with a pixel size from the
 * rate row dimension rounded by getDimensionPixelSize. The TextSwitcher alternates between the
 * views it makes as labels flip.
 */
package com.elvavo.elvavo.ui.call;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvetra.wispiapp.R;

class RateSwitcherViewFactory implements ViewSwitcher.ViewFactory {
    final KeyPadFragment keyPadFragment;

    RateSwitcherViewFactory(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(keyPadFragment.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyPadFragment.getResources().getDimensionPixelSize(R.dimen.keypad_country_rates_size));
        textView.setTextColor(keyPadFragment.getResources().getColor(R.color.primary));
        return textView;
    }
}
