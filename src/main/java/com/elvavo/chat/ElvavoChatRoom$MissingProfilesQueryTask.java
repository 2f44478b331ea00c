/*
 * Finds participants of a room that have no stored user profile, can queue profile fetches for
 * them, and reports their ids to an optional callback. The query left-joins the room's participant
 * rows with the profile table and keeps only rows without a match.
 */
package com.elvavo.chat;

import android.database.Cursor;

import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

class ElvavoChatRoom$MissingProfilesQueryTask
  implements Runnable
{
  final ElvavoChatRoom room;
  final String roomId;
  final boolean fetchMissing;
  final UserProfileManager.Priority priority;
  final ElvavoChatRoom$QueryMissingUserProfilesCallback callback;
  
  ElvavoChatRoom$MissingProfilesQueryTask(ElvavoChatRoom room, String roomId, boolean fetchMissing, UserProfileManager.Priority priority, ElvavoChatRoom$QueryMissingUserProfilesCallback callback)
  {
    this.room = room;
    this.roomId = roomId;
    this.fetchMissing = fetchMissing;
    this.priority = priority;
    this.callback = callback;
  }
  
  // Collects the participants of the room that have no stored user profile.
  @Override
  public void run()
  {
    UserProfileManager manager = UserProfileManager.getInstance();
    List list = new ArrayList();
    Object sql = "";
    sql = (String)sql + "SELECT ParticipantProfile.jid FROM ";
    sql = (String)sql + "(";
    // hasProfile is 1 when the left join found a profile row, and 0 when the profile _id is null.
    sql = (String)sql + "SELECT Participant.jid AS jid, (" + ElvavoTable.UserProfile.getTableName() + "._id IS NOT NULL) AS hasProfile ";
    sql = (String)sql + "FROM ";
    sql = (String)sql + "(";
    sql = (String)sql + "SELECT jid FROM " + ElvavoTable.ChatParticipant.getTableName() + " ";
    // The room id is bound as a query parameter in rawQuery rather than joined into the text.
    sql = (String)sql + "WHERE roomId = ?";
    sql = (String)sql + ") ";
    sql = (String)sql + "AS Participant LEFT JOIN " + ElvavoTable.UserProfile.getTableName() + " ON Participant.jid = " + ElvavoTable.UserProfile.getTableName() + ".jid ";
    sql = (String)sql + ") ";
    // GROUP BY makes each jid appear once, e.g. a jid listed twice for the room is reported once.
    sql = (String)sql + "AS ParticipantProfile WHERE ParticipantProfile.hasProfile = 0 GROUP BY ParticipantProfile.jid";
    Cursor cursor = ElvavoCursorFactory.rawQuery((String)sql, new String[] { this.roomId });
    // A null or closed cursor leaves the list empty, which is still reported as success.
    if ((cursor != null) && (!cursor.isClosed()))
    {
      // moveToFirst runs only when rows exist, so the do-while never reads an empty cursor.
      if (cursor.getCount() > 0)
      {
        cursor.moveToFirst();
        do
        {
          String jid = cursor.getString(0);
          // With fetchMissing set, each jid is queued at the given priority as it is collected.
          if (this.fetchMissing) {
            manager.enqueue(jid, this.priority);
          }
          list.add(jid);
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    if (this.callback != null) {
      // Success is always true here, even when the array is empty.
      this.callback.onResult(true, (String[])list.toArray(new String[list.size()]));
    }
  }
}
