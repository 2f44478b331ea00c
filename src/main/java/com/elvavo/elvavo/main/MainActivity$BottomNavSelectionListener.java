/*
 * Maps a tapped bottom navigation item to one of four screens and swaps the matching fragment in
 * through the activity's navigation manager. Choosing the social tab also clears its badge.
 */
package com.elvavo.elvavo.main;

import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.welvetra.wispiapp.R;

class MainActivity$BottomNavSelectionListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    final MainActivity activity;

    MainActivity$BottomNavSelectionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        FragmentInfo fragmentInfo;
        // An unknown item id returns false, so the view does not mark the item as selected and no
        // fragment transaction is started.
        switch (menuItem.getItemId()) {
            case R.id.action_social:
                fragmentInfo = FragmentInfo.SOCIAL;
                this.activity.bottomNavigationView.showSocialBadge(false);
                break;
            case R.id.action_call_history:
                fragmentInfo = FragmentInfo.CALLS;
                break;
            case R.id.action_chats:
                fragmentInfo = FragmentInfo.CHATS;
                break;
            case R.id.action_contacts:
                fragmentInfo = FragmentInfo.CONTACTS;
                break;
            default:
                return false;
        }
        // The replacement is committed at once; this line is reached only for the four known
        // items.
        this.activity.navigationManager.beginTransaction().replace(fragmentInfo).commit();
        return true;
    }
}
