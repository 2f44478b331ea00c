package com.elvavo.chat;

import android.database.Cursor;

import com.elvavo.Log;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the room's participants that have no stored user profile. It can queue them for fetching,
 * then reports their jids.
 */
final class ElvavoCCC$QueryMissingUserProfilesRunnable implements Runnable {
    final String roomId;
    final boolean enqueue;
    final UserProfileManager.Priority priority;
    final ElvavoCCC$QueryMissingUserProfilesCallback callback;

    ElvavoCCC$QueryMissingUserProfilesRunnable(final String roomId, final boolean enqueue, final UserProfileManager.Priority priority, final ElvavoCCC$QueryMissingUserProfilesCallback callback) {
        this.roomId = roomId;
        this.enqueue = enqueue;
        this.priority = priority;
        this.callback = callback;
    }

    @Override
    public void run() {
        final UserProfileManager instance = UserProfileManager.getInstance();
        final List list = new ArrayList();
        Cursor rawQuery = null;
        // Selects the jids of the room's participants that have no user profile stored yet
        String query = "";
        query = query + "SELECT ParticipantProfile.jid FROM ";
        query = query + "(";
        // hasProfile is 1 when the left join found a profile row for the jid, and 0 otherwise.
        query = query + "SELECT Participant.jid AS jid, (" + ElvavoTable.UserProfile.getTableName() + "._id IS NOT NULL) AS hasProfile ";
        query = query + "FROM ";
        query = query + "(";
        query = query + "SELECT jid FROM " + ElvavoTable.ChatParticipant.getTableName() + " ";
        query = query + "WHERE roomId = ?";
        query = query + ") ";
        query = query + "AS Participant LEFT JOIN " + ElvavoTable.UserProfile.getTableName() + " ON Participant.jid = " + ElvavoTable.UserProfile.getTableName() + ".jid ";
        query = query + ") ";
        // GROUP BY collapses a jid listed more than once in the room into one row.
        query = query + "AS ParticipantProfile WHERE ParticipantProfile.hasProfile = 0 GROUP BY ParticipantProfile.jid";
        final String queryString = query;
        try {
            // roomId is bound as a query parameter rather than concatenated into the SQL.
            rawQuery = ElvavoCursorFactory.rawQuery(queryString, new String[]{roomId});
            if (rawQuery != null && !rawQuery.isClosed() && rawQuery.moveToFirst()) {
                while (true) {
                    final String string = rawQuery.getString(0);
                    // When enqueue is false, the jids are only collected and nothing is queued.
                    if (enqueue) {
                        instance.enqueue(string, priority);
                    }
                    list.add(string);
                    if (!rawQuery.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // A failed query is logged, and any jids already read stay in the list.
            Log.error(ElvavoCCC.TAG, ex.toString(), ex);
        }
        // The cursor is closed outside the try, so it is released whether or not the query threw.
        if (rawQuery != null && !rawQuery.isClosed()) {
            try {
                rawQuery.close();
            } catch (Exception closeException) {
                Log.error(ElvavoCCC.TAG, closeException.toString(), closeException);
            }
        }
        if (callback != null) {
            // The first argument is always true. The array is empty when no rows matched or the
            // query failed before any row was read.
            callback.onProfilesQueried(true, (String[]) list.toArray(new String[list.size()]));
        }
    }
}
