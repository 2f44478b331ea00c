package com.elvavo.centralized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.service.ElvavoService;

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

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new device signs up and its background service runs with the app in front; the client logs in and gets the server's provisioning. */
    private void newDeviceLogsIn(String centralizedStorage) {
        server.provision(ElvavoDatabase$System.csPreferencesEnabled.getKey(), centralizedStorage);
        StandIn.signUp(server, "+85291230141", "Alice", "HK");
        Robolectric.buildService(ElvavoService.class, new Intent(app, ElvavoService.class)).create().startCommand(0, 1);
        ElvavoConnectImpl.getInstance().onResume(app);
        assertTrue("provisioned", StandIn.waitFor(() -> centralizedStorage.equals(ElvavoDatabase$System.csPreferencesEnabled.getString()), 20_000));
    }

    // Job 108: centralized storage switched on by the server's provisioning has ElvavoService ask
    // for a restore (BROADCAST_REQUIRED_RESTORE), which starts RestoreService; created, it starts
    // restoring the rooms.
    @Test
    public void centralizedStorageFromProvisioningStartsTheRestore() throws Exception {
        newDeviceLogsIn("true");

        Intent[] started = new Intent[1];
        assertTrue("restore started", StandIn.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && RestoreService.class.getName().equals(started[0].getComponent().getClassName()), 10_000));
        RestoreService service = Robolectric.buildService(RestoreService.class, started[0]).create().get();
        assertNotNull("rooms being restored", service.restoreTask);
    }

    // Job 108: with the setting off no restore is asked for, and a restore service started anyway
    // restores nothing.
    @Test
    public void restoreWithTheSettingOffDoesNotRun() throws Exception {
        newDeviceLogsIn("false");

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(Robolectric.buildService(RestoreService.class, new Intent(app, RestoreService.class)).create().get().restoreTask);
    }
}
