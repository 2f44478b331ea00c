/*
 * Listens to the activity's drawer. On every drawer state change it hides the soft keyboard and
 * invalidates the options menu so the menu is rebuilt.
 */
package com.elvavo.elvavo.main;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class MainActivity$MDrawerListener implements DrawerLayout.DrawerListener {
    final MainActivity activity;

    MainActivity$MDrawerListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Sliding, opening and closing do nothing; only state changes trigger work.
     */
    @Override
    public void onDrawerSlide(View view, float f) {
    }

    @Override
    public void onDrawerOpened(View view) {
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerStateChanged(int i) {
        // Uses the window token of the activity's content root, so the keyboard is hidden for that
        // whole window.
        this.activity.inputMethodManager.hideSoftInputFromWindow(this.activity.findViewById(android.R.id.content).getWindowToken(), 0);
        // Runs on each state change, so the menu is rebuilt several times during one drag.
        this.activity.invalidateOptionsMenu();
    }
}
