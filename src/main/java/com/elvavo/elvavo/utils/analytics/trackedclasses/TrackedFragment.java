/*
 * Sends a Google Analytics app-view hit each time the fragment starts, naming the screen after its
 * runtime class.
 */
package com.elvavo.elvavo.utils.analytics.trackedclasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class TrackedFragment extends Fragment {
    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        EasyTracker tracker = EasyTracker.getInstance(activity);
        // Set screen name.

        tracker.set("&cd", getClass().getName());

        // Send a screen view.
        tracker.send(MapBuilder.createAppView().build());
    }
}
