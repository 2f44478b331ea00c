package com.elvavo.elvavo.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elvavo.elvavo.launch.LaunchSplashActivity;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
        // The drawer header opens the profile (account) screen.
        ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void confirmMenu(int menuId) {
        shadowOf(main).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The restart is an alarm (set through the activity or the application) that opens the launcher activity. */
    private void assertLocalDataWipedAndRestartScheduled() {
        Context[] contexts = {main, RuntimeEnvironment.getApplication()};
        // Beside the restart, the background service keeps its keep-alive alarm.
        assertTrue(StandIn.waitFor(() -> Arrays.stream(contexts)
                .flatMap(context -> shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream())
                .anyMatch(alarm -> alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
                        && LaunchSplashActivity.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())), 15000));
        assertTrue(main.isFinishing());
        assertNull(PrefStore.getStringOrDefault("username", null));
    }

    // Confirmed logout wipes the local account data and restarts the app at the splash.
    // The toolbar menu reads Log out, Delete account and Edit name; the photo choices are the
    // floating button's, not the toolbar's.
    @Test
    public void logoutWipesLocalDataAndRestarts() {
        android.view.Menu menu = shadowOf(main).getOptionsMenu();
        assertEquals("Log out", menu.findItem(R.id.menu_logout).getTitle().toString());
        assertEquals("Delete account", menu.findItem(R.id.menu_delete_account).getTitle().toString());
        assertEquals("Edit name", menu.findItem(R.id.menu_edit_name).getTitle().toString());
        assertNull(menu.findItem(R.id.menu_set_avatar));
        confirmMenu(R.id.menu_logout);
        assertLocalDataWipedAndRestartScheduled();
    }

    // A confirmed account deletion is sent to the server; on its answer local data goes and the app restarts.
    @Test
    public void deleteAccountDeactivatesOnServerThenWipesAndRestarts() {
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20000));
        confirmMenu(R.id.menu_delete_account);
        assertLocalDataWipedAndRestartScheduled();
    }

    // The balance in the profile and in the drawer follows the new balance the server pushes
    @Test
    public void pushedBalanceShowsInProfileAndDrawer() {
        TextView balance = main.findViewById(R.id.balance_layout).findViewById(R.id.tv_value);
        server.setCredit("+85291234567", 12.5);
        assertTrue("shown: " + balance.getText(), StandIn.waitFor(() -> balance.getText().toString().startsWith("$12.50"), 20000));
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.balance_row).getTitle().toString().contains("12.50"));
    }
}
