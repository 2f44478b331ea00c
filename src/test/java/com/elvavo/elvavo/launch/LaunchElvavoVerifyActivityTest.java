package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elvavo.elvavo.testsupport.AppCoreSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SettingUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchElvavoVerifyActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        AppCoreSupport.manifestPointsAt(server);
        // The device trusts the stand-in's HTTPS certificate, as it would a CA it installed.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @After
    public void tearDown() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        server.stop();
    }

    // Job 10: the SMS code the server sent completes sign-up; the account is stored and sign-up goes on to restore/setup.
    @Test
    public void smsCodeCompletesSignUpAndStoresAccount() {
        LaunchElvavoSignupActivity signup = Robolectric.buildActivity(LaunchElvavoSignupActivity.class).setup().get();
        signup.setUsername("Ann");
        signup.setPhoneNumber("91234567");
        signup.setCountryCode("852");
        signup.setRegionCode("HK");
        signup.submitSignup();
        Intent verifyIntent = shadowOf(signup).getNextStartedActivity();

        int smsLeft = SettingUtil.getRemainingSmsRequests();
        Activity verify = Robolectric.buildActivity(LaunchElvavoVerifyActivity.class, verifyIntent).setup().get();
        assertTrue(StandIn.waitFor(() -> SettingUtil.getRemainingSmsRequests() < smsLeft, 15000));
        String[] code = {server.validationCode("+85291234567")};
        ((EditText) verify.findViewById(R.id.edit_input_code)).setText(code[0]);

        assertTrue(StandIn.waitFor(verify::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertNotNull(PrefStore.getStringOrDefault("username", null));
        shadowOf(signup).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        assertEquals(RestoreChatActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }
}
