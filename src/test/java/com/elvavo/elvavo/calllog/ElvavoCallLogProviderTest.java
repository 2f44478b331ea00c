/*
 * Checks the call-history content provider from two sides. In the first test, a call recorded
 * through ElvavoCallLogHelper.logCall is read back by a query on the provider's content URI. In
 * the second, a row inserted directly through the application's ContentResolver is read, updated
 * and deleted through the row URI that the insert returned.
 */
package com.elvavo.elvavo.calllog;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElvavoCallLogProviderTest {

    // A logged call is stored in the encrypted call history and read back through the provider.
    @Test
    public void loggedCallStoredAndQueriedThroughProvider() {
        // One timestamp serves both logCall calls, so the second call falls within the same day as
        // the first and counts as a repeat of call-1.
        long now = System.currentTimeMillis();
        ElvavoCallLogHelper.logCall("call-1", "Bob", "85290000001", null, now, 0, CallResult.Missed, true,
                null, null, 0, null, CallMedia.AUDIO);
        // The same call logged again within a day updates the row instead of adding one.
        ElvavoCallLogHelper.logCall("call-1", "Bob", "85290000001", null, now, 0, CallResult.Missed, true,
                null, null, 0, null, CallMedia.AUDIO);

        // The projection lists contactName, callResult and isNew in that order, so index 0 is the
        // name and index 1 is the result. The selection keeps only rows for call-1.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(),
                new String[]{"contactName", "callResult", "isNew"}, "callId=?", new String[]{"call-1"}, null);
        // A count of 1 rather than 2 shows that the repeated logCall merged into the existing row.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Bob", cursor.getString(0));
        // The result reads back as the text of the enum constant's name, "Missed".
        assertEquals("Missed", cursor.getString(1));
        cursor.close();
        // One missed call, not two, because the duplicate was merged rather than added.
        assertEquals(1, ElvavoCallLogHelper.getMissedCallCount());
    }

    // The row URI the provider returns for a stored call reads, updates and deletes that row.
    @Test
    public void storedCallIsReachedThroughItsRowUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("callId", "call-2");
        values.put("contactName", "Carol");
        values.put("contactPhone", "85290000002");
        values.put("callResult", CallResult.Normal.name());
        values.put("callDate", System.currentTimeMillis());
        values.put("isNew", 0);
        // insert returns the URI of the new row, and the rest of the test addresses the row by
        // that URI instead of by a selection.
        Uri row = resolver.insert(ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(), values);

        Cursor cursor = resolver.query(row, new String[]{"contactName"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Carol", cursor.getString(0));
        cursor.close();

        ContentValues rename = new ContentValues();
        rename.put("contactName", "Carol B");
        // Update and delete through the row URI each report exactly one affected row, so the URI
        // reaches only the inserted call.
        assertEquals(1, resolver.update(row, rename, null, null));
        assertEquals(1, resolver.delete(row, null, null));
    }
}
