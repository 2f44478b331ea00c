package com.elvavo.connect.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvavo.elvavo.testsupport.StandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The client the app created, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ElvavoConnectImplTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Job 143: the client connects and logs in, drops the connection a while after going to the
    // background and connects again when it comes back to the foreground.
    @Test
    public void clientConnectsLeavesInBackgroundAndReconnectsInForeground() {
        StandIn.connect(server, "+85291230001", "Carol");
        ElvavoConnectMassMarketImpl client = StandIn.client();

        client.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ApplicationDaemon.BACKGROUND_DISCONNECT_DELAY_MS));
        assertTrue("disconnected in the background", StandIn.waitFor(() -> !client.isConnected(), 10_000));
        // The channel keeps its connect lock a moment after a disconnect.
        StandIn.waitFor(() -> !client.getChannel().isConnecting(), 5_000);

        client.onResume(RuntimeEnvironment.getApplication());
        assertTrue("reconnected in the foreground", StandIn.waitFor(client::isConnected, 20_000));
    }
}
