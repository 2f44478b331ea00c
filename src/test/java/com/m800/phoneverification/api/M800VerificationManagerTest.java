package com.m800.phoneverification.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elvavo.elvavo.testsupport.StandIn;
import com.m800.phoneverification.impl.connect.ConnectConfig;
import com.m800.phoneverification.impl.controller.MobileTerminatedController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class M800VerificationManagerTest {

    private final List<M800VerificationRecord> results = new ArrayList<>();
    private StandInServer server;

    private final M800VerificationProgressCallback callback = new M800VerificationProgressCallback() {
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void onProgress(M800FlowMode mode, String phoneNumber, int attemptCount) { }
        public void onComplete(M800VerificationRecord record) { synchronized (results) { results.add(record); } }
        public void onMessage(String message) { }
    };

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private Application device(String... permissions) {
        // Robolectric keeps statics from test to test: the SDK starts as in a new process.
        ReflectionHelpers.setStaticField(M800VerificationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ConnectConfig.class, "initialized", false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperator("45400");
        M800VerificationManager.getInstance().initialize("app-key", "dev-key", "secret", "caller", "model", null);
        return app;
    }

    private boolean resultsReach(int count) {
        return StandIn.waitFor(() -> { synchronized (results) { return results.size() >= count; } }, 20_000);
    }

    /**
     * The verification through its public start, with the phone-state part: an MT verification of +852 91234567 signed
     * with the app's keys; the stand-in IVS server places its call, and the device rings from the number given
     * (as the device delivers it: PHONE_STATE broadcasts RINGING with the incoming number, then IDLE, a missed call).
     */
    private M800VerificationRecord verifyRingingFrom(boolean serversCaller) throws Exception {
        server = StandIn.startServer();
        server.addVerificationKeys("app-key", "secret");
        Application app = device(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        // The SDK's address is the host's strings (scheme, then m800_sdk_service_ip: the server's usual HTTPS port),
        // filled into ConnectConfig's template at the first session; this server has a free port.
        ReflectionHelpers.setStaticField(ConnectConfig.class, "baseUrl", "%s://127.0.0.1:" + server.httpsPort());
        M800VerificationManager manager = M800VerificationManager.getInstance();

        assertNull(manager.startVerification(app, "91234567", "HK", "852", callback));
        assertEquals(M800VerificationError.VerificationInProgress, manager.startVerification(app, "91234567", "HK", "852", callback));
        // The phone rings once the SDK holds the server's answer that the call is placed (a call takes seconds to ring).
        assertTrue(StandIn.waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(MobileTerminatedController.class, "isInvokeSuccess"), 20_000));
        String caller = serversCaller ? server.verificationCaller("+85291234567") : "+85290000000";
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(resultsReach(1));
        return results.get(0);
    }

    @Test
    public void incomingCallFromTheServersCallerVerifiesTheNumber() throws Exception {
        assertTrue(verifyRingingFrom(true).isSuccess());
    }

    // Another call ringing first is reported instead (once per session), and the server refuses it.
    @Test
    public void incomingCallFromAnotherNumberFails() throws Exception {
        M800VerificationRecord record = verifyRingingFrom(false);
        assertFalse(record.isSuccess());
        assertEquals("the call reported was not the one placed", record.getPhoneNumber());
    }

    // A 200 reply with no Content-Type header fails the verification at once instead of leaving it hanging.
    @Test
    public void replyWithoutContentTypeFailsTheVerification() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        plain.start();
        try {
            Application app = device(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
            ReflectionHelpers.setStaticField(ConnectConfig.class, "baseUrl", "http://127.0.0.1:" + plain.getAddress().getPort());

            assertNull(M800VerificationManager.getInstance().startVerification(app, "91234567", "HK", "852", callback));
            assertTrue(resultsReach(1));
            assertFalse(results.get(0).isSuccess());
            assertEquals("{}", results.get(0).getPhoneNumber());
        } finally {
            plain.stop(0);
        }
    }

    // Input and permissions are checked before anything is sent.
    @Test
    public void startVerificationRefusesBadInputAndAMissingCallPermission() throws Exception {
        Application app = device(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE);
        M800VerificationManager manager = M800VerificationManager.getInstance();

        assertEquals(M800VerificationError.PhoneNumberLengthInvalid, manager.startVerification(app, "1234", "HK", "852", callback));
        assertEquals(M800VerificationError.InvalidCountryCodeCallCode, manager.startVerification(app, "91234567", "HK", "+852", callback));
        assertEquals(M800VerificationError.PermissionMissing_CallPhone, manager.startVerification(app, "91234567", "HK", "852", callback));
        assertTrue(results.isEmpty());
    }
}
