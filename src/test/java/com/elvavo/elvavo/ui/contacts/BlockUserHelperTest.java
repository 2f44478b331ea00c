package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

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

    // Job 85: blocking a user writes its blocked-user row from the server's push and lists it under
    // Settings > Privacy > Blocked users; unblocking removes it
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
        // Settings > Privacy > Blocked users shows Bob's row.
        Fragment settings = MainSupport.openFromDrawer(main, R.id.settings_row);
        MainSupport.tap(settings.getView().findViewWithTag("com.elvavo.elvavo.ui.setting.SettingPrivacyFragment"));
        RecyclerView privacy = main.getCurrentFragment().getView().findViewById(R.id.privacy_settings_chat_list);
        MainSupport.tap(privacy.findViewHolderForAdapterPosition(0).itemView);
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        assertTrue(StandIn.waitFor(() -> list.getChildCount() > 0
                && bob.equals(((BaseContactsListAdapter) list.getAdapter()).getContactItem(0).jid), 10_000));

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
