package com.elvavo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoContentProviderTest {

    // A reader of the provider's content URIs gets every row with the usual moveToNext
    // loop (here the two messages Bob sent the signed-up user); writes through it do nothing.
    @Test
    public void tablesReadableThroughContentUrisAndWritesIgnored() throws Exception {
        StandInServer server = StandIn.startServer();
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230131", "Bob")) {
            String me = StandIn.connect(server, "+85291230132", "Alice").jid;
            bob.sendText(me, "cp-1", "First from Bob");
            bob.sendText(me, "cp-2", "Second from Bob");
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            List<String> read = new ArrayList<>();
            // The query runs again on every poll, with read cleared first, so a partial result
            // from an earlier round is not kept; the wait ends once both rows come back.
            assertTrue("both messages stored", StandIn.waitFor(() -> {
                read.clear();
                // Ordering by _id returns the rows in insertion order, which the exact list
                // comparison below depends on.
                try (Cursor cursor = resolver.query(ElvavoTable.ChatMessage.getContentUri(), new String[]{"content"},
                        "messageId IN (?, ?)", new String[]{"cp-1", "cp-2"}, "_id")) {
                    while (cursor.moveToNext()) {
                        read.add(cursor.getString(0));
                    }
                }
                return read.size() == 2;
            }, 10_000));
            assertEquals(Arrays.asList("First from Bob", "Second from Bob"), read);

            ContentValues values = new ContentValues();
            values.put("content", "changed");
            // An update through the provider must report 0 rows changed.
            assertEquals(0, resolver.update(ElvavoTable.ChatMessage.getContentUri(), values, null, null));
        } finally {
            server.stop();
        }
    }

    // A reader asking for one row by its item URI, with a selection of its own, gets
    // that row only.
    @Test
    public void itemUriWithOwnSelectionReadsOnlyThatRow() {
        // A fresh database and an empty settings cache, so the two settings written here are the
        // only ones present.
        ElvavoDB.reopen(RuntimeEnvironment.getApplication());
        DBSetting.cache.clear();
        DBSetting.saveSetting("com.elvavo.test.first", "one");
        // saveSetting returns the row id, which is used to build the item URI.
        long second = DBSetting.saveSetting("com.elvavo.test.second", "two");

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> read = new ArrayList<>();
        // The selection matches both rows, yet only the row named by the URI's id may come back,
        // so the provider must combine the id with the caller's selection.
        try (Cursor cursor = resolver.query(ElvavoTable.Setting.getContentUriForId(second), new String[]{"value"},
                "key=? OR key=?", new String[]{"com.elvavo.test.first", "com.elvavo.test.second"}, "_id")) {
            while (cursor.moveToNext()) {
                read.add(cursor.getString(0));
            }
        }
        assertEquals(Arrays.asList("two"), read);
    }
}
