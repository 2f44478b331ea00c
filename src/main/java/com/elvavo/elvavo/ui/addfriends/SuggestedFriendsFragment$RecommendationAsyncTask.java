package com.elvavo.elvavo.ui.addfriends;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;

import com.elvavo.Log;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;

import java.lang.ref.WeakReference;
import com.elvavo.database.ElvavoDatabase$FriendRecommendation;

/**
 * Reads promoted, then non-promoted profiles off the main thread. Holds the fragment weakly so a
 * pending load does not keep it alive.
 */
class SuggestedFriendsFragment$RecommendationAsyncTask extends AsyncTask<Void, Void, SuggestedFriendsFragment$RecommendationDataSet> {

    private final WeakReference<SuggestedFriendsFragment> fragmentRef;

    SuggestedFriendsFragment$RecommendationAsyncTask(final SuggestedFriendsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected SuggestedFriendsFragment$RecommendationDataSet doInBackground(Void... params) {
        Log.debug("Starting Recommendation Friend Request!");

        Cursor promotedCursor = ElvavoCursorFactory.queryPromotedProfiles(null);
        Cursor nonPromotedCursor = ElvavoCursorFactory.queryNonPromotedProfiles(null);

        // A count of 0 becomes -1. For example, 3 promoted and none other gives header counts (3,
        // -1).
        int promotedCount = promotedCursor.getCount();
        if (promotedCount == 0) {
            promotedCount = -1;
        }

        int nonPromotedCount = nonPromotedCursor.getCount();
        if (nonPromotedCount == 0) {
            nonPromotedCount = -1;
        }

        // Promoted rows come first in the merged cursor.
        MergeCursor merged = new MergeCursor(new Cursor[]{promotedCursor, nonPromotedCursor});

        return new SuggestedFriendsFragment$RecommendationDataSet(merged, promotedCount, nonPromotedCount);
    }

    @Override
    protected void onPostExecute(SuggestedFriendsFragment$RecommendationDataSet dataSet) {
        super.onPostExecute(dataSet);
        Log.debug(String.format("Recommendation Friend Response!  Response: %s", dataSet));

        SuggestedFriendsFragment fragment = fragmentRef.get();

        if (fragment == null) {
            Log.verbose("The fragment has been released.");
            dataSet.cursor.close();
            return;
        }

        // The previous cursor is closed and the new one kept even if the fragment is not added, so
        // onDestroy can close it.
        if (fragment.recommendationCursor != null && !fragment.recommendationCursor.isClosed()) {
            fragment.recommendationCursor.close();
        }

        fragment.recommendationCursor = dataSet.cursor;

        if (!fragment.isAdded()) {
            Log.verbose("The fragment has not been added yet.");
            return;
        }

        if (!fragment.applyRecommendations(dataSet)) {
            return;
        }

        // Recorded only when the data was applied with the switch on.
        ElvavoDatabase$FriendRecommendation.lastUpdate.setLong(System.currentTimeMillis());
    }
}
