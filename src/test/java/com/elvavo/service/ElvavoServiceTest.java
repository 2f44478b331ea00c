package com.elvavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.elvavo.channel.ElvavoChannel;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.testsupport.StandIn;

import java.lang.reflect.Field;
import java.net.Socket;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.StandInServer;

/** The app's background service, as the app's start runs it for a signed-up user. */
@RunWith(RobolectricTestRunner.class)
public class ElvavoServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startApp() throws Exception {
        server = StandIn.startServer();
        StandIn.signUp(server, "+85291230121", "Alice", "HK");
        StandIn.launch();
        assertTrue("connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private long heartbeats() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.google.android.intent.action.GTALK_HEARTBEAT".equals(i.getAction())).count();
    }

    // The service the app's start runs sends a heartbeat and wakes itself by alarm to send
    // the next, with the app's client kept connected.
    @Test
    public void serviceKeepsSendingHeartbeatsWithTheAppsClient() throws Exception {
        StandIn.runStarted(ElvavoService.class);
        assertEquals(1, heartbeats());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm keepAlive = alarms.getScheduledAlarms().stream().filter(a -> a.operation != null
                && ElvavoService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
        assertNotNull("keep-alive alarm", keepAlive);
        alarms.fireAlarm(keepAlive);
        StandIn.runStarted(ElvavoService.class);
        assertEquals(2, heartbeats());
        assertSame(StandIn.client(), ElvavoConnectImpl.getInstance().asMassMarket());
        assertTrue(StandIn.client().isConnected());
    }

    // With the service running, a connection dropped while the app is in front (the
    // network up) comes back by itself, also when it drops again right after that login.
    @Test
    public void droppedConnectionReconnectsInTheForeground() throws Exception {
        dropAndReconnect();
        dropAndReconnect();
    }

    /** The app's socket drops (its connection closes with an error); the client logs in again. */
    private static void dropAndReconnect() throws Exception {
        Field connection = ElvavoChannel.class.getDeclaredField("connection");
        connection.setAccessible(true);
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ElvavoChannel channel = StandIn.client().getChannel();
        Object dropped = connection.get(channel);
        ((Socket) socket.get(dropped)).close();

        assertTrue("reconnected", StandIn.waitFor(() -> {
            try {
                return connection.get(channel) != dropped && StandIn.client().isConnected();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10_000));
    }
}
