package com.elvavo.elvavo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.GcmIDChangeService;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.testsupport.DeviceJobScheduler;
import com.elvavo.elvavo.testsupport.DevicePlayServices;
import com.elvavo.elvavo.testsupport.StandIn;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private StandIn.Account me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        me = StandIn.connect(server, "+85291230151", "Alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host runs the work queued for FcmTokenJobService, as the device's job scheduler does. */
    private static void runTokenJob() throws Exception {
        assertTrue("work queued", DeviceJobScheduler.runWork(74) > 0);
    }

    // FCM hands the app a new token and the queued job runs. Without Play services the
    // device can have no token, so the one uploaded before is dropped; on a device with Play
    // services the token is registered at the server.
    @Test
    public void fcmTokenRegisteredAtServerWithPlayServices() throws Exception {
        ElvavoDatabase$System.gcmPushToken.setString("uploaded-earlier");
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken(token);
        runTokenJob();
        assertEquals("dropped", "", ElvavoDatabase$System.gcmPushToken.getString());

        DevicePlayServices.install();
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken(token);
        runTokenJob();
        assertTrue(StandIn.waitFor(() -> token.equals(server.pushToken(me.username))
                && token.equals(ElvavoDatabase$System.gcmPushToken.getString()), 10_000));
    }

    // FCM hands the app a refreshed token after an earlier one was uploaded and saved: the job
    // registers the new token at the server.
    @Test
    public void refreshedFcmTokenRegisteredAtServer() throws Exception {
        DevicePlayServices.install();
        new FcmTokenHandler().uploadToken("earlier-token");
        assertTrue(StandIn.waitFor(() -> "earlier-token".equals(server.pushToken(me.username))
                && !new FcmTokenHandler().needsTokenUpload(), 10_000));

        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken(token);
        runTokenJob();
        assertTrue(StandIn.waitFor(() -> token.equals(server.pushToken(me.username)), 10_000));
    }

    // A GCM token refresh starts ElvavoPushService, which registers the new token.
    @Test
    public void refreshedGcmTokenRegisteredAtServer() throws Exception {
        DevicePlayServices.install();
        Robolectric.buildService(GcmIDChangeService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ElvavoPushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ElvavoPushService.class, started).create().get().onHandleIntent(started);

        String token = InstanceID.getInstance(app).getToken(ApplicationClass.getGcmSenderId(), "GCM");
        assertTrue(StandIn.waitFor(() -> token.equals(server.pushToken(me.username)), 10_000));
    }
}
