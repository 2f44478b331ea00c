package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportUserHelperTest {

    private StandInServer server;
    private MainActivity main;
    private String bob;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
        bob = server.createAccount("+85291234568", "Bob", "bob-device")[0] + "@" + server.domain();
    }

    @After
    public void tearDown() {
        // The server stays null if signing up fails in setUp, so it is stopped only when it was
        // set.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Bob is the single user to report, with his JID as the subtitle.
     */
    private List<UserInfo> bob() {
        UserInfo info = new UserInfo();
        info.setDisplayName("Bob");
        info.setSubtitle(bob);
        return Collections.singletonList(info);
    }

    private static void confirm() {
        // The main looper is idled first so the confirmation dialog is showing before its positive
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // A reported user is reported to the server, which the app confirms
    @Test
    public void reportIsSubmitted() {
        Fragment current = main.getCurrentFragment();
        new ReportUserHelper(current).reportUsers(bob(), "Bob");
        confirm();
        String submitted = main.getString(R.string.report_submitted);
        assertTrue(StandIn.waitFor(() -> {
            // The latest dialog is read again on each poll, since the confirmation dialog may
            // still be the latest one before the result dialog appears.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog.isShowing() && StoreSupport.shows(dialog.getWindow().getDecorView(), submitted);
        }, 10_000));
    }
}
