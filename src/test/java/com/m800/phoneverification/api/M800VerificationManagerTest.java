package com.m800.phoneverification.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M800VerificationManagerTest {

    private final List<M800VerificationRecord> results = new ArrayList<>();

    private final M800VerificationProgressCallback callback = new M800VerificationProgressCallback() {
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void onProgress(M800FlowMode mode, String phoneNumber, int attemptCount) { }
        public void onComplete(M800VerificationRecord record) { synchronized (results) { results.add(record); } }
        public void onMessage(String message) { }
    };

    private Application device(String... permissions) {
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

    // Job 155: an MT verification, called in the public API's order (number, country, call code), is checked, sent to the IVS server by the connector, and its
    // failure (no IVS server here) comes back through the result callback and frees the manager
    @Test
    public void startVerificationReachesTheServerAndReportsItsFailure() {
        Application app = device(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        M800VerificationManager manager = M800VerificationManager.getInstance();

        assertNull(manager.startVerification(app, "91234567", "HK", "852", callback));
        assertEquals(M800VerificationError.VerificationInProgress, manager.startVerification(app, "91234567", "HK", "852", callback));
        assertTrue(resultsReach(1));
        M800VerificationRecord record = results.get(0);
        assertFalse(record.isSuccess());
        assertTrue(record.getPhoneNumber().startsWith(M800VerificationError.ConnectionError.name()));
        // The finished session no longer blocks a new one.
        assertNull(manager.startVerification(app, "91234567", "HK", "852", callback));
        assertTrue(resultsReach(2));
    }

    // Input and permissions are checked before anything is sent.
    @Test
    public void startVerificationRefusesBadInputAndAMissingCallPermission() {
        Application app = device(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE);
        M800VerificationManager manager = M800VerificationManager.getInstance();

        assertEquals(M800VerificationError.PhoneNumberLengthInvalid, manager.startVerification(app, "1234", "HK", "852", callback));
        assertEquals(M800VerificationError.InvalidCountryCodeCallCode, manager.startVerification(app, "91234567", "HK", "+852", callback));
        assertEquals(M800VerificationError.PermissionMissing_CallPhone, manager.startVerification(app, "91234567", "HK", "852", callback));
        assertTrue(results.isEmpty());
    }
}
