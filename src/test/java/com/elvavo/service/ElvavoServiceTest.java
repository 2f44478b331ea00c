package com.elvavo.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoServiceTest {

    // Job 124: the background service, started for a signed-up user, sends the keep-alive heartbeats.
    @Test
    public void startedServiceSendsHeartbeats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.startServer();
        try {
            StandIn.signUp(server, "+85291230121", "Alice", "HK");
            Intent start = new Intent(app, ElvavoService.class);
            Robolectric.buildService(ElvavoService.class, start).create().startCommand(0, 1);

            assertTrue("heartbeat sent", shadowOf(app).getBroadcastIntents().stream().anyMatch(
                    i -> "com.google.android.intent.action.GTALK_HEARTBEAT".equals(i.getAction())));
        } finally {
            server.stop();
        }
    }

    // Job 124: the service starts with its own client, which drops the app's connection; a
    // connectivity change then connects the service's client.
    @Test
    public void connectivityChangeReconnectsTheServiceClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.startServer();
        try {
            StandIn.connect(server, "+85291230122", "Alice");
            Robolectric.buildService(ElvavoService.class, new Intent(app, ElvavoService.class)).create().startCommand(0, 1);
            ElvavoConnectImpl client = ElvavoConnectImpl.getInstance();
            assertFalse(client.isConnected());

            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue("reconnected", StandIn.waitFor(client::isConnected, 20_000));
        } finally {
            server.stop();
        }
    }
}
