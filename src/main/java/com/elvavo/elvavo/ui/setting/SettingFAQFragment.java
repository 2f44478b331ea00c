/*
 * Shows the FAQ page in the in-app browser base class, supplying its address from a string
 * resource through getUrl.
 */
package com.elvavo.elvavo.ui.setting;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.InAppBrowserFragment;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

@Keep
public class SettingFAQFragment extends InAppBrowserFragment {
    private static final String TAG = SettingFAQFragment.class.getSimpleName();

    @Override
    public String getUrl() {
        return getString(R.string.conf_faq_url);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        Log.debug(TAG, "onPrepareOptionsMenu");
        // While this is the current fragment, it clears the menu and sets a titled action bar with
        // a back arrow, so other screens' items and titles do not linger.
        if (isCurrentFragment()) {
            menu.clear();
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.ss_faq);
        }
    }
}
