package com.elvavo.elvavo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$GeoLocation;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.task.restore.RestoreTask;
import com.elvavo.elvavo.backup.utils.RestoreHolder;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.launch.RestoreChatActivity;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    /** Each test's friend is new: the app's room cache outlives a test's database. */
    private static int friends;

    private StandInServer server;
    private String friend;

    @Before
    public void signedUpWithChat() throws Exception {
        // The device has 400 MB free (the backup needs 50 MB).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, 100_000, 100_000);
        server = StandIn.startServer();
        StandIn.Account me = StandIn.signUp(server, "+85291230041", "Alice", "HK");
        // Signed in: the backup key is kept with the account's preferences on the server.
        StandIn.launch();
        assertTrue("signed in", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        friend = server.createAccount("+8529124" + (1000 + friends++), "Bob", "bob-device")[0] + "@" + server.domain();
        NotificationSupport.receive(me.jid, friend, "msg-backup-" + friends, "Keep this one");
        assertTrue(StandIn.waitFor(() -> count("Keep this one") == 1, 10_000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // "back up now" writes the chat history into the encrypted local backup zip.
    @Test
    public void backupNowWritesEncryptedZip() throws Exception {
        assertEquals(OperationResult.EXECUTED, run(new Intent().setAction("com.elvavo.elvavo.backup")));

        File zip = new BackupFolderManager().getZipFile();
        assertTrue("backup zip written: " + zip, zip.isFile() && zip.length() > 0);
        byte[] bytes = Files.readAllBytes(zip.toPath());
        assertFalse("message text not readable in the archive", new String(bytes, "ISO-8859-1").contains("Keep this one"));
    }

    // Restoring the local backup puts the backed-up messages back into the database, and
    // the next backup takes them again.
    @Test
    public void localRestoreBringsBackMessages() throws Exception {
        assertEquals(OperationResult.EXECUTED, run(new Intent().setAction("com.elvavo.elvavo.backup")));
        // The user deletes the chat.
        ElvavoChatRoom.deleteRoom(friend + "(NATIVE)");
        assertEquals(0, count("Keep this one"));

        Intent restore = new Intent().setAction("com.elvavo.elvavo.backup.restore")
                .putExtra("com.elvavo.elvavo.restore.extra", new RestoreHolder(RestoreOption.LOCAL, new BackupFolderManager()));
        assertEquals(OperationResult.EXECUTED, run(restore));
        assertEquals(1, count("Keep this one"));
        assertEquals(OperationResult.EXECUTED, run(new Intent().setAction("com.elvavo.elvavo.backup")));
    }

    // A Google Drive backup runs under the "Back up" notification, not the "Restore" one.
    @Test
    public void driveBackupShowsBackUpNotification() throws Exception {
        Intent intent = new Intent().setAction("com.elvavo.elvavo.backup.google.drive")
                .setClass(RuntimeEnvironment.getApplication(), BackupService.class);
        BackupService service = Robolectric.buildService(BackupService.class, intent).create().get();
        AtomicReference<Notification> shown = new AtomicReference<>();
        AtomicReference<OperationResult> result = new AtomicReference<>();
        service.addListenerSilently(new IFileTransferProgressListener() {
            @Override
            public void onStateChanged(UpdateType updateType) {
            }

            @Override
            public void onTransferFinished(OperationResult operationResult) {
                // Listeners are told before the service leaves the foreground.
                shown.set(shadowOf(service).getLastForegroundNotification());
                result.set(operationResult);
            }
        });
        service.onStartCommand(intent, 0, 1);
        assertTrue(StandIn.waitFor(() -> result.get() != null, 30_000));

        assertNotNull("foreground notification shown", shown.get());
        assertEquals("Back up", String.valueOf(shown.get().extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    // A location shared in the chat (south and west of 0°, with its address) is in the
    // backup and comes back with its address when the backup is restored.
    @Test
    public void localRestoreBringsBackLocationWithAddress() throws Exception {
        Cursor c = ElvavoCursorFactory.rawQuery("SELECT messageId FROM ChatMessage WHERE content=?", new String[]{"Keep this one"});
        assertTrue(c.moveToFirst());
        String messageId = c.getString(0);
        c.close();
        ManagedObjectContext context = new ManagedObjectContext();
        DBGeoLocation location = ManagedObjectFactory$GeoLocation.getOrCreateGeoLocation(messageId, true, context);
        location.setLatitude("-23.5614");
        location.setLongitude("-46.6559");
        location.setAccuracy(20);
        location.setArea("place-paulista");
        location.setDescription("Av. Paulista 1578, Sao Paulo");
        context.attach(location);
        assertTrue(context.save());

        assertEquals(OperationResult.EXECUTED, run(new Intent().setAction("com.elvavo.elvavo.backup")));
        ElvavoChatRoom.deleteRoom(friend + "(NATIVE)");
        Intent restore = new Intent().setAction("com.elvavo.elvavo.backup.restore")
                .putExtra("com.elvavo.elvavo.restore.extra", new RestoreHolder(RestoreOption.LOCAL, new BackupFolderManager()));
        assertEquals(OperationResult.EXECUTED, run(restore));

        c = ElvavoCursorFactory.rawQuery("SELECT latitude, longitude, description FROM GeoLocation WHERE messageId=?", new String[]{messageId});
        try {
            assertTrue("location restored", c.moveToFirst());
            assertEquals(-23.5614, Double.parseDouble(c.getString(0)), 1e-6);
            assertEquals(-46.6559, Double.parseDouble(c.getString(1)), 1e-6);
            assertEquals("Av. Paulista 1578, Sao Paulo", c.getString(2));
        } finally {
            c.close();
        }
    }

    // A restore from a chosen backup file that can't be read fails, and afterwards no
    // restore counts as running (calls and chat sounds are no longer held back).
    @Test
    public void failedFileRestoreEndsRestoring() throws Exception {
        Uri missing = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Download/old-backup.zip"));
        Intent restore = new Intent().setAction("com.elvavo.elvavo.backup.restore")
                .putExtra("com.elvavo.elvavo.restore.extra", new RestoreHolder(RestoreOption.EXTERNAL_FILE, new BackupFolderManager(), missing));
        assertEquals(OperationResult.FAILED_UNKNOWN, run(restore));
        assertFalse("still restoring", RestoreTask.isRestoring());
    }

    // The restore screen, once closed, hears nothing of a restore the running service ends
    // afterwards: no retry dialog comes up from the closed screen.
    @Test
    public void closedRestoreScreenIsNotToldOfLaterRestore() throws Exception {
        ActivityController<RestoreChatActivity> screen = Robolectric.buildActivity(RestoreChatActivity.class).setup();
        // Robolectric lists the screen's bind among the started services; no restore was started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        BackupService service = StandIn.runStarted(BackupService.class);
        screen.pause().stop().destroy();
        Uri missing = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Download/old-backup.zip"));
        assertEquals(OperationResult.FAILED_UNKNOWN, run(service, new Intent().setAction("com.elvavo.elvavo.backup.restore")
                .putExtra("com.elvavo.elvavo.restore.extra", new RestoreHolder(RestoreOption.EXTERNAL_FILE, new BackupFolderManager(), missing))));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Starts BackupService with the intent as the host does and waits for the transfer's result. */
    private static OperationResult run(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), BackupService.class);
        return run(Robolectric.buildService(BackupService.class, intent).create().get(), intent);
    }

    private static OperationResult run(BackupService service, Intent intent) {
        AtomicReference<OperationResult> result = new AtomicReference<>();
        service.addListenerSilently(new IFileTransferProgressListener() {
            @Override
            public void onStateChanged(UpdateType updateType) {
            }

            @Override
            public void onTransferFinished(OperationResult operationResult) {
                result.set(operationResult);
            }
        });
        service.onStartCommand(intent, 0, 1);
        StandIn.waitFor(() -> result.get() != null, 30_000);
        return result.get();
    }

    private static int count(String body) {
        Cursor c = ElvavoCursorFactory.rawQuery("SELECT _id FROM ChatMessage WHERE content=? AND IFNULL(removed, 0)=0", new String[]{body});
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
