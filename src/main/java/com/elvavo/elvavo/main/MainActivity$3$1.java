package com.elvavo.elvavo.main;

import android.support.v4.app.Fragment;

class MainActivity$3$1 implements Runnable {
    final Fragment fragment;
    final FragmentInfo fragmentInfo;
    final MainActivity$3 processor;

    MainActivity$3$1(MainActivity$3 mainActivity$3, Fragment fragment, FragmentInfo fragmentInfo) {
        this.processor = mainActivity$3;
        this.fragment = fragment;
        this.fragmentInfo = fragmentInfo;
    }

    @Override
    public void run() {
        // The center content is updated before the selection is synced, so the sync sees the new
        // fragment.
        MainActivity.onCenterContentChanged(this.processor.activity, this.fragment);
        this.processor.activity.syncFragmentSelection(this.fragmentInfo);
    }
}
