package com.elvavo.elvavo.ui.addfriends;

import android.database.Cursor;

/**
 * Merged cursor plus per-section counts; -1 marks an empty section.
 */
class SuggestedFriendsFragment$RecommendationDataSet {

    Cursor cursor;
    int otherCount;
    int recommendationCount;

    SuggestedFriendsFragment$RecommendationDataSet(Cursor cursor, int recCount, int otherCount) {
        this.cursor = cursor;
        this.otherCount = otherCount;
        this.recommendationCount = recCount;
    }
}
