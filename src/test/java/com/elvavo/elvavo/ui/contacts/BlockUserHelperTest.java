package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.DeviceContacts;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.select.SelectElvavoContactFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BlockUserHelperTest {

    private StandInServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // Block on a contact's profile blocks them, and the profile's menu follows (Unblock there
    // unblocks them), and the block list under Settings > Privacy shows them; unblocking from the list takes their row away, and its "+" screen blocks them again
    @Test
    public void blockFromProfileThenUnblockAndBlockFromBlockList() throws Exception {
        server = StandIn.startServer();
        String bob = server.createAccount("+85291234568", "Bob", "bob-device")[0] + "@" + server.domain();
        DeviceContacts.add("Bob Lee", "+852 9123 4568");
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        DeviceContacts.performRequestedSync();
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory$UserProfile.exists(bob), 20_000));

        // Contacts tab > Bob Lee > Block: the app asks to block him, and his profile's menu then
        // offers Unblock and no free call; Unblock asks to unblock him, and the menu offers Block
        // and the free call again; Block blocks him again.
        MainSupport.openContactProfile(main, "Bob Lee");
        View[] row = new View[1];
        assertTrue(StandIn.waitFor(() -> offers(ExtraUserControlHelper.Action.FREE_CALL), 10_000));
        menu(Menu.FIRST + ExtraUserControlHelper.Action.BLOCK.ordinal());
        assertEquals(main.getString(R.string.block_user_confirm), confirm());
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory.BlockedUser.isBlocked(bob) && offers(ExtraUserControlHelper.Action.UNBLOCK)
                && !offers(ExtraUserControlHelper.Action.BLOCK) && !offers(ExtraUserControlHelper.Action.FREE_CALL), 10_000));
        menu(Menu.FIRST + ExtraUserControlHelper.Action.UNBLOCK.ordinal());
        assertEquals(main.getString(R.string.unblock_user_confirm), confirm());
        assertTrue(StandIn.waitFor(() -> !ManagedObjectFactory.BlockedUser.isBlocked(bob) && offers(ExtraUserControlHelper.Action.BLOCK)
                && !offers(ExtraUserControlHelper.Action.UNBLOCK) && offers(ExtraUserControlHelper.Action.FREE_CALL), 10_000));
        menu(Menu.FIRST + ExtraUserControlHelper.Action.BLOCK.ordinal());
        assertEquals(main.getString(R.string.block_user_confirm), confirm());
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory.BlockedUser.isBlocked(bob), 10_000));

        // Settings > Privacy > Blocked users shows Bob's row.
        Fragment settings = MainSupport.openFromDrawer(main, R.id.settings_row);
        MainSupport.tap(settings.getView().findViewWithTag("com.elvavo.elvavo.ui.setting.SettingPrivacyFragment"));
        RecyclerView privacy = main.getCurrentFragment().getView().findViewById(R.id.privacy_settings_chat_list);
        MainSupport.tap(privacy.findViewHolderForAdapterPosition(0).itemView);
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        assertTrue(StandIn.waitFor(() -> (row[0] = MainSupport.rowShowing(list, "Bob")) != null, 10_000));

        // A long press unblocks him, and his row goes.
        row[0].performLongClick();
        assertEquals(main.getString(R.string.unblock_user_confirm), confirm());
        assertTrue(StandIn.waitFor(() -> !ManagedObjectFactory.BlockedUser.isBlocked(bob), 10_000));
        assertTrue("Bob still listed", StandIn.waitFor(() -> MainSupport.rowShowing(list, "Bob") == null, 10_000));

        // "+" opens the app users; picking Bob blocks him, and the list shows him again.
        menu(R.id.menu_add);
        assertTrue(main.getCurrentFragment() instanceof SelectElvavoContactFragment);
        RecyclerView users = main.getCurrentFragment().getView().findViewById(R.id.select_user_list);
        assertTrue(StandIn.waitFor(() -> (row[0] = MainSupport.rowShowing(users, "Bob")) != null, 10_000));
        MainSupport.tap(row[0]);
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory.BlockedUser.isBlocked(bob), 10_000));
        RecyclerView again = main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        assertTrue(StandIn.waitFor(() -> MainSupport.rowShowing(again, "Bob") != null, 10_000));
    }

    /** Taps the item in the toolbar's menu, as the user does. */
    private void menu(int itemId) {
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        assertTrue(itemId + " offered", menu.performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the toolbar's menu, as the app last built it, offers the profile action. */
    private boolean offers(ExtraUserControlHelper.Action action) {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(Menu.FIRST + action.ordinal()) != null;
    }

    /** Confirms the dialog the app shows; returns the question it asked. */
    private static String confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return question;
    }
}
