/*
 * Called by the navigation manager after a fragment switch. It shows drawer content 1 and defers
 * the content-change report and selection sync to the main thread. It then broadcasts a local
 * content-switched event and lets the activity show deep link progress.
 */
package com.elvavo.elvavo.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.utils.ElvavoServiceExecutor;

class MainActivity$FragmentChangeProcessor implements FragmentNavigationManager.FragmentProcessor {
    final MainActivity activity;

    MainActivity$FragmentChangeProcessor(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
        this.activity.showDrawerContent(1);
        ElvavoServiceExecutor.postToMainThread(new MainActivity$FragmentChangeProcessor$ContentChangedRunnable(this, fragment, fragmentInfo));
        // Sent through LocalBroadcastManager, so only receivers in this app's process get it.
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("com.elvavo.elvavo.event.center_content_switched"));
        this.activity.showDeepLinkProgress();
    }
}
