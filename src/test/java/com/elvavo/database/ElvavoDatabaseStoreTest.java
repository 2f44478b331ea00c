/*
 * Exercises the ManagedObjectContext store on a database that is reopened before each test, with
 * the settings cache cleared. Objects are created or found through a context, changed, and written
 * with save. A failed save leaves every object in the context unsaved, and the same context can
 * save once the conflict is gone. Listeners registered for a table are told about saved objects.
 * The last test encrypts the database file and opens it with ElvavoDB.databaseKey to check that
 * the version and a stored setting survive.
 */
package com.elvavo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.sqlcipher.database.SQLiteDatabase;

@RunWith(RobolectricTestRunner.class)
public class ElvavoDatabaseStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test gets its own database file; the helper and the shared settings must follow.
        ElvavoDB.reopen(context);
        DBSetting.cache.clear();
    }

    @Test
    public void savedObjectIsFoundAndListenersAreTold() throws Exception {
        // A capacity of 4 leaves room for more than one notification before add would throw.
        final BlockingQueue<ManagedObject> changes = new ArrayBlockingQueue<>(4);
        ManagedObjectContext.ManagedObjectListener listener = new ManagedObjectContext.ManagedObjectListener() {
            @Override
            public void onChanged(ManagedObject managedObject) {
                changes.add(managedObject);
            }
        };
        // The listener is per table and is removed in finally, so it does not outlive this test.
        ManagedObjectContext.addListener(ElvavoTable.SmsMessage, listener);
        try {
            ManagedObjectContext context = new ManagedObjectContext();
            DBSmsMessage receipt = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage("m1", true, context);
            receipt.setSmsCount(3);
            assertTrue(context.save());

            // A new context is used so the rows come from the database, not from the first
            // context's objects.
            List<DBSmsMessage> found = new ManagedObjectContext().query(ElvavoTable.SmsMessage, "messageId=?",
                    new String[]{"m1"});
            assertEquals(1, found.size());
            assertEquals(receipt.getId(), found.get(0).getId());
            assertEquals(3, found.get(0).getSmsCount());
            // The error keeps its NotYetResponse value because only the count was set.
            assertSame(DBSmsMessage.SmsError.NotYetResponse, found.get(0).getSmsError());

            assertTrue(StandIn.waitFor(() -> !changes.isEmpty(), 5_000));
            ManagedObject change = changes.poll();
            // The listener receives the changed count as the string "3".
            assertEquals("3", ((DBSmsMessage) change).getChangedString("smsCount"));
        } finally {
            ManagedObjectContext.removeListenerEverywhere(listener);
        }
    }

    @Test
    public void failedSaveRollsBackTheWholeContext() {
        ManagedObjectContext context = new ManagedObjectContext();
        DBSmsMessage first = context.create(ElvavoTable.SmsMessage);
        first.setMessageId("same");
        DBSmsMessage second = context.create(ElvavoTable.SmsMessage);
        second.setMessageId("same");

        // Both objects share one messageId, so the save fails and neither is written: the first
        // object is still new and the table stays empty.
        assertFalse(context.save());
        assertTrue(first.isNew());
        assertEquals(0, ManagedObjectContext.count(ElvavoTable.SmsMessage, null, null));

        // With the clash removed, the same context saves both objects.
        second.setMessageId("other");
        assertTrue(context.save());
        assertEquals(2, ManagedObjectContext.count(ElvavoTable.SmsMessage, null, null));
    }

    @Test
    public void encryptDatabaseKeepsTablesRowsAndVersion() throws Exception {
        ElvavoSettingStore store = new ElvavoSettingStore("com.elvavo.test.kept");
        store.setString("value");
        // The version is read before encryption so it can be compared afterwards.
        int version = ElvavoDB.openWritableDatabase().getVersion();
        ElvavoDB.reopen(context);

        ElvavoDB.encryptDatabase(context);

        File dbFile = context.getDatabasePath("app.db");
        // Opening with databaseKey checks the file after encryption; its version must equal the
        // one read before.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), ElvavoDB.databaseKey, null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            assertEquals(version, db.getVersion());
        } finally {
            db.close();
        }
        // Reopening and clearing the cache makes the setting come from the encrypted file, not
        // from memory.
        ElvavoDB.reopen(context);
        DBSetting.cache.clear();
        assertEquals("value", store.getString());
    }
}
