package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BlockUserHelperTest {

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // Job 85: blocking a user writes its blocked-user row from the server's push; unblocking removes it
    @Test
    public void blockThenUnblockUpdatesBlockList() throws Exception {
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();
        String bob = server.createAccount("+85291234568", "Bob", "bob-device")[0] + "@" + server.domain();
        UserInfo info = new UserInfo();
        info.setDisplayName("Bob");
        info.setSubtitle(bob);

        new BlockUserHelper(main.getCurrentFragment()).selectUsers(Collections.singletonList(info), "Bob");
        confirm();
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory.BlockedUser.isBlocked(bob), 10_000));

        info.setVideoCall(true); // the blocked flag, as UnknownUserInfoFragment sets it
        new BlockUserHelper(main.getCurrentFragment()).selectUsers(Collections.singletonList(info), "Bob");
        confirm();
        assertTrue(StandIn.waitFor(() -> !ManagedObjectFactory.BlockedUser.isBlocked(bob), 10_000));
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
