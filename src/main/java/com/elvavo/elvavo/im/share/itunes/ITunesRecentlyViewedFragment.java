/*
 * Shows the most recently played tracks from the local iTunes history table when no search is
 * active, and hands off to the inherited search handling otherwise. It stops the shared preview
 * player whenever the page is paused or hidden, so a preview started here does not keep playing
 * off screen.
 */
package com.elvavo.elvavo.im.share.itunes;

import android.view.View;

import com.elvavo.Log;
import com.elvavo.database.DBiTunesHistory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ITunesRecentlyViewedFragment extends ITunesShareFragment {

    private static final String TAG = ITunesRecentlyViewedFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Recent Music screen", TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        ITunesListItemViewHolder.audioPlayer.stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Swiping to the other page makes this one invisible without pausing it, so the player is
        // stopped here as well.
        if (!isVisibleToUser) {
            ITunesListItemViewHolder.audioPlayer.stop();
        }
    }

    @Override
    public void onResult(String searchQuery) {
        progressBar.setVisibility(View.GONE);
        if (!isSearchActive()) {
            items.clear();
            ManagedObjectContext context = new ManagedObjectContext();
            // Newest first by lastViewTime, with paging arguments 0 and 10.
            Collection<ManagedObject> histories = context.queryPage(ElvavoTable.iTunesHistory, "lastViewTime DESC", 0, 10);
            for (ManagedObject managedObject : histories) {
                DBiTunesHistory dbiTunesHistory = (DBiTunesHistory) managedObject;
                // Each history row holds one thumbnail URL, wrapped in a single-element list so
                // the row can show it and saveToHistory's get(0) succeeds when the track is played
                // again.
                List<String> thumbnailUrls = new ArrayList<>();
                thumbnailUrls.add(dbiTunesHistory.getThumbnailUrl());
                items.add(new ITunesItem(dbiTunesHistory.getTrackLink(), dbiTunesHistory.getTitle(), dbiTunesHistory.getArtistName(), thumbnailUrls, dbiTunesHistory.getPreviewUrl()));
            }
            adapter.notifyDataSetChanged();
            Log.debug(TAG, TAG + " list populated");
        } else {
            super.onResult(searchQuery);
        }
    }
}
