/*
 * Displays the layout resource id given in the "layout_id" intent extra, and leaves the screen
 * empty when that extra is absent.
 */
package com.elvavo.elvavo.testing;

import android.app.Activity;
import android.os.Bundle;

public final class InflateActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("layout_id")) {
            setContentView(getIntent().getIntExtra("layout_id", 0));
        }
    }
}
