/*
 * Tests of the cold start, each with a server from StandIn. The first test signs up a user, saves
 * an outgoing message that is still processing, launches the app and waits for that message to be
 * marked as failed. The second clears the stored flag for call-log encryption and launches. It
 * then checks that the database is encrypted and that ApplicationClass holds a new connect object.
 */
package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.testsupport.StandIn;
import com.m800.sdk.IM800Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchSplashActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A signed-up user's cold start reaches MainActivity and stale outgoing messages become failed.
    @Test
    public void coldStartOpensMainScreenAndFailsStaleOutgoingMessages() throws Exception {
        StandIn.signUp(server, "+85291234567", "Ann", "HK");
        ManagedObjectContext context = new ManagedObjectContext();
        DBChatMessage stale = ManagedObjectFactory$ChatMessage.findOrCreateMessage("m-stale", true, context);
        stale.setRoomId("room-1");
        stale.setStatus(IM800Message.MessageStatus.OUTGOING_PROCESSING);
        // The row must be saved through its context before launch, so the start-up work can find
        // it in storage.
        context.save();

        // StandIn.launch returns the activity the start reaches, and the asserts below check it by
        // type.
        Activity reached = StandIn.launch();

        assertTrue(reached instanceof MainActivity);
        // The status change may come after launch returns. It is polled for up to 5000 ms, each
        // time through a new context, so the stored row is read rather than the object saved
        // above.
        assertTrue(StandIn.waitFor(() -> IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED == ManagedObjectFactory$ChatMessage
                .findOrCreateMessage("m-stale", false, false, new ManagedObjectContext()).getStatus(), 5000));
    }

    // On upgrade with a plain call-log database the splash encrypts it, then the client restarts and the flow goes on.
    @Test
    public void upgradeEncryptsCallLogDatabaseThenStartsClient() throws Exception {
        IElvavoConnect before = ApplicationClass.getInstance().getElvavoConnect();
        // Storing false marks the call-log database as not yet encrypted, as it is before the
        // upgrade step runs.
        PrefStore.putKeepBoolean("com.elvavo.elvavo.pref.database.call.encryption", false);
        assertFalse(ApplicationClass.isDatabaseEncrypted());

        Activity reached = StandIn.launch();

        assertTrue(ApplicationClass.isDatabaseEncrypted());
        // assertNotSame checks that the connect object was replaced, which shows the client was
        // restarted after encryption.
        assertNotSame(before, ApplicationClass.getInstance().getElvavoConnect());
        // With no sign-up in this test, the start ends on SplashScreen rather than MainActivity.
        assertTrue(reached instanceof SplashScreen);
    }
}
