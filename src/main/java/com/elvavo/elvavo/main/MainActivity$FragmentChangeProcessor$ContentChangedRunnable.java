/*
 * Carries a fragment and its screen info to the main thread. There it first reports the centre
 * content change for that fragment, then syncs the activity's selected navigation entry to the
 * screen.
 */
package com.elvavo.elvavo.main;

import android.support.v4.app.Fragment;

class MainActivity$FragmentChangeProcessor$ContentChangedRunnable implements Runnable {
    final Fragment fragment;
    final FragmentInfo fragmentInfo;
    final MainActivity$FragmentChangeProcessor processor;

    MainActivity$FragmentChangeProcessor$ContentChangedRunnable(MainActivity$FragmentChangeProcessor processor, Fragment fragment, FragmentInfo fragmentInfo) {
        this.processor = processor;
        this.fragment = fragment;
        this.fragmentInfo = fragmentInfo;
    }

    @Override
    public void run() {
        MainActivity.onCenterContentChanged(this.processor.activity, this.fragment);
        this.processor.activity.syncFragmentSelection(this.fragmentInfo);
    }
}
