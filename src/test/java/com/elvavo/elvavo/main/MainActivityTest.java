package com.elvavo.elvavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.PrefStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.VersionUpgrade;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test so tearDown can stop it; it stays null if a test failed before starting a
     * server, hence the null check in tearDown.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Runs after every test, whether or not it announced a version, so each test starts from
        // the same announcement.
        VersionUpgrade.announce(null, 0, 0, false);
        // The listener is static: a finished test's activity would otherwise receive the next login's upgrade.
        ElvavoConnectImpl.registerVersionUpgradeListener(null);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Idles the main looper first, because dialogs are shown through posted work. Returns the most
     * recent dialog, which may be null or one from an earlier step.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so that handlers the click posted to the main thread run before the
     * caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // When the server rejects the session the user may postpone once; the second time only logout is offered.
    @Test
    public void rejectedSessionLeadsToLogout() throws Exception {
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();
        // The same intent is sent twice; the dialog it raises differs depending on whether the
        // user has already postponed once.
        Intent rejected = new Intent("com.elvavo.elvavo.event.channel_not_authenticated");

        LocalBroadcastManager.getInstance(main).sendBroadcast(rejected);
        // The negative button postpones, so the stored username must still be there.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PrefStore.getStringOrDefault("username", null) != null);

        LocalBroadcastManager.getInstance(main).sendBroadcast(rejected);
        AlertDialog second = latestDialog();
        // GONE on the negative button leaves only the positive button, which logs out.
        assertEquals(View.GONE, second.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(second, DialogInterface.BUTTON_POSITIVE);
        // Logout ends the activity asynchronously, so this polls for up to 15 s before checking
        // that the username was removed.
        assertTrue(StandIn.waitFor(main::isFinishing, 15000));
        assertNull(PrefStore.getStringOrDefault("username", null));
    }

    // A newer version announced at login is offered; ignoring it stores the ignored version.
    @Test
    public void announcedVersionIsOfferedAndIgnoredVersionStored() throws Exception {
        VersionUpgrade.announce(2, 1, 0, false);
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();

        // A one-element array lets the lambda hand back the dialog it found, since a lambda cannot
        // assign a local variable.
        AlertDialog[] offer = {null};
        // The offer follows the login exchange with the server rather than the launch itself, so
        // this polls until a dialog is actually showing.
        assertTrue(StandIn.waitFor(() -> (offer[0] = (AlertDialog) ShadowDialog.getLatestDialog()) != null && offer[0].isShowing(), 15000));
        click(offer[0], DialogInterface.BUTTON_NEGATIVE);

        // The -1 default separates "never stored" from a stored value; the announced 2.1.0 must be
        // stored as major 2 and minor 1.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_MAJOR", -1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_MINOR", -1));
    }

    // Rule: a critical upgrade cannot be ignored; declining it leaves the app and stores nothing.
    @Test
    public void criticalUpgradeCannotBeIgnored() throws Exception {
        // The last argument true marks this upgrade as critical.
        VersionUpgrade.announce(2, 0, 0, true);
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();

        AlertDialog[] offer = {null};
        assertTrue(StandIn.waitFor(() -> (offer[0] = (AlertDialog) ShadowDialog.getLatestDialog()) != null && offer[0].isShowing(), 15000));
        click(offer[0], DialogInterface.BUTTON_NEGATIVE);

        // Declining finishes the activity right away, so there is no wait here; the -1 result
        // shows that no ignored version was written.
        assertTrue(main.isFinishing());
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(main).getInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_MAJOR", -1));
    }

    // Rule: the version the app runs (its manifest's com.elvavo.sdk.application.version) is
    // not offered as an upgrade; without it the app counted itself 0.0.0.
    @Test
    public void runningVersionIsNotOffered() throws Exception {
        // Announces 1.0.0. The test passes if no dialog was shown, if the dialog is hidden, or if
        // its message does not mention 1.0.0.
        VersionUpgrade.announce(1, 0, 0, false);
        server = MainSupport.signedUp();
        MainSupport.launchMain();

        AlertDialog offer = latestDialog();
        assertTrue(offer == null || !offer.isShowing()
                || !((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("1.0.0"));
    }
}
