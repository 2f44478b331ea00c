/*
 * Tests of the phone-state permission request made by the onboarding start button. startAndAnswer
 * builds SplashScreen, taps the start button and checks that READ_PHONE_STATE was requested. It
 * grants the permission in the application's shadow when the answer is a grant, passes the answer
 * to onRequestPermissionsResult, and returns the first started intent that is not a permission
 * request. A grant must lead to sign-up, and a denial must start nothing.
 */
package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent startAndAnswer(int result) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.findViewById(R.id.start_chatting_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The permission is granted before the callback runs, so any permission check made
            // there sees it as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Skips intents that carry the permission-request action; a null result means no other
        // activity was started.
        do {
            next = shadowOf(splash).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    // The onboarding start button asks for the phone-state permission, then opens sign-up.
    @Test
    public void startButtonAsksPhoneStateThenOpensSignUp() throws Exception {
        Intent next = startAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(LaunchElvavoSignupActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A denial starts no activity besides permission requests, so the user stays on the onboarding
     * screen.
     */
    @Test
    public void deniedPhoneStateStaysOnOnboarding() throws Exception {
        assertNull(startAndAnswer(PackageManager.PERMISSION_DENIED));
    }
}
