package com.elvavo.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
}
