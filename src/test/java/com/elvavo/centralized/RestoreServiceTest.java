package com.elvavo.centralized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elvavo.database.DBCallLogItem;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase$MultiDevice;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.DeviceContacts;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RestoreServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private StandIn.Account alice;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        alice = StandIn.signUp(server, "+85291230141", "Alice", "HK");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new device signs up and starts the app (its background service with it); the client logs in and gets the server's provisioning. */
    private AppCompatActivity newDeviceLogsIn(String centralizedStorage) throws Exception {
        server.provision(ElvavoDatabase$System.csPreferencesEnabled.getKey(), centralizedStorage);
        AppCompatActivity main = (AppCompatActivity) StandIn.launch();
        assertTrue("provisioned", StandIn.waitFor(() -> centralizedStorage.equals(ElvavoDatabase$System.csPreferencesEnabled.getString()), 20_000));
        return main;
    }

    /** The restore service the app asked for, created as the device creates a started service. */
    private RestoreService restoreStarted() {
        Intent[] started = new Intent[1];
        assertTrue("restore started", StandIn.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && RestoreService.class.getName().equals(started[0].getComponent().getClassName()), 10_000));
        return Robolectric.buildService(RestoreService.class, started[0]).create().get();
    }

    private static String first(String sql, String... args) {
        Cursor c = ElvavoCursorFactory.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // Alice chatted with Bob and Carol and Bob called her on her old device. Centralized
    // storage switched on by the server's provisioning has ElvavoService ask for a restore
    // (BROADCAST_REQUIRED_RESTORE), which starts RestoreService: the new device restores both
    // rooms, their messages and the call log from the server's history, dated as they happened,
    // and the Chats tab lists the two chats, named after Bob and Carol, once the user comes back to it.
    @Test
    public void newDeviceRestoresRoomsMessagesAndCallLog() throws Exception {
        long before = System.currentTimeMillis();
        ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230142", "Bob");
        ChatSupport.Peer carol = ChatSupport.peer(server, "+85291230143", "Carol");
        try (ChatSupport.Peer oldDevice = ChatSupport.device(server, alice)) {
            oldDevice.sendText(bob.jid, "old-1", "Hi Bob");
            oldDevice.sendText(carol.jid, "old-2", "Hi Carol");
            assertTrue(StandIn.waitFor(() -> bob.received().contains("Hi Bob") && carol.received().contains("Hi Carol"), 10_000));
        }
        server.addCall(bob.jid, alice.jid, false, 42);
        AppCompatActivity main = newDeviceLogsIn("true");
        // The device's sync manager runs the contact sync the app asked for at login.
        DeviceContacts.performRequestedSync();

        RestoreService service = restoreStarted();
        assertNotNull("rooms being restored", service.restoreTask);
        assertTrue("restore done", StandIn.waitFor(() -> ElvavoDatabase$MultiDevice.restoreSetting.getInt() == 2, 30_000));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BROADCAST_RESTORE_DONE".equals(i.getAction())));
        // It runs the one the restore asked for too, after which the app asks for the parties' profiles.
        DeviceContacts.performRequestedSync();
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory$UserProfile.exists(bob.jid) && ManagedObjectFactory$UserProfile.exists(carol.jid), 10_000));
        for (String[] room : new String[][] {{bob.jid, "Hi Bob"}, {carol.jid, "Hi Carol"}}) {
            assertNotNull(room[0], first("SELECT roomId FROM " + DBChatRoom.table + " WHERE roomId=?", room[0]));
            assertEquals(room[1], first("SELECT content FROM " + DBChatMessage.table + " WHERE roomId=?", room[0]));
        }
        assertEquals("42", first("SELECT duration FROM " + DBCallLogItem.table + " WHERE caller=? AND callee=?", bob.jid, alice.jid));
        for (String date : new String[] {"SELECT MIN(date) FROM " + DBChatMessage.table, "SELECT MIN(lastUpdate) FROM " + DBChatRoom.table,
                "SELECT MIN(created) FROM " + DBCallLogItem.table}) {
            assertTrue(date, Long.parseLong(first(date)) >= before);
        }
        // The user goes to the call log and back to the Chats tab.
        main.findViewById(R.id.action_call_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.action_chats).performClick();
        View screen = main.getWindow().getDecorView();
        // Both chats are listed under their parties' names.
        for (String[] chat : new String[][] {{"Hi Bob", "Bob"}, {"Hi Carol", "Carol"}}) {
            assertTrue(chat[1], StandIn.waitFor(() -> MainSupport.shown(screen, chat[0]) != null && chat[1].equals(((TextView)
                    ((View) MainSupport.shown(screen, chat[0]).getParent()).findViewById(R.id.room_name)).getText().toString()), 10_000));
        }
        bob.close();
        carol.close();
    }

    // A history the server refuses (an sso token it does not know) is asked again twice,
    // then the restore ends as failed.
    @Test
    public void refusedHistoryEndsTheRestoreAsFailed() throws Exception {
        newDeviceLogsIn("true");
        ElvavoDatabase$User.setToken("unknown-token");

        restoreStarted();
        assertTrue("restore failed", StandIn.waitFor(() -> ElvavoDatabase$MultiDevice.restoreSetting.getInt() == 1, 30_000));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BROADCAST_RESTORE_FAILURE".equals(i.getAction())));
    }

    // With the setting off no restore is asked for, and a restore service started anyway
    // restores nothing.
    @Test
    public void restoreWithTheSettingOffDoesNotRun() throws Exception {
        newDeviceLogsIn("false");

        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(i -> RestoreService.class.getName().equals(i.getComponent().getClassName())));
        assertNull(Robolectric.buildService(RestoreService.class, new Intent(app, RestoreService.class)).create().get().restoreTask);
    }

    // A restore service started with the setting off tells its listeners the restore
    // ended (as failed) and stops itself.
    @Test
    public void restoreWithTheSettingOffEndsAndStops() throws Exception {
        newDeviceLogsIn("false");

        RestoreService service = Robolectric.buildService(RestoreService.class, new Intent(app, RestoreService.class)).create().get();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BROADCAST_RESTORE_FAILURE".equals(i.getAction())));
        assertTrue("stopped", shadowOf(service).isStoppedBySelf());
    }
}
