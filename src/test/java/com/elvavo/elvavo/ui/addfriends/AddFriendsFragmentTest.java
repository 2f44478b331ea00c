package com.elvavo.elvavo.ui.addfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // The Find Friends hub opens from the drawer with its search, suggested and nearby tabs
    @Test
    public void findFriendsHubShowsTabs() {
        Fragment hub = MainSupport.openFromDrawer(main, R.id.add_friends_row);
        assertTrue(hub instanceof AddFriendsFragment);
        ViewPager pager = hub.getView().findViewById(R.id.add_friends_pager);
        assertTrue(pager.getAdapter().getCount() >= 3);
        assertTrue(hub.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SearchFriendsFragment));
    }

    // A user found by phone number on the server opens as a profile
    @Test
    public void searchByPhoneOpensProfile() {
        server.createAccount("+85291234568", "Bob", "bob-device");
        search("+85291234568");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof UnknownUserInfoFragment, 10_000));
        // The profile's header shows the name; the toolbar no longer shows the search screen's title.
        assertTrue(StandIn.waitFor(() -> (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) == 0, 5000));
        // Its button reads Add; a tap adds Bob as a friend and the button goes.
        TextView add = main.getCurrentFragment().getView().findViewById(R.id.btn_add_friend);
        assertTrue(StandIn.waitFor(add::isShown, 5_000));
        assertEquals("Add", add.getText().toString());
        MainSupport.tap(add);
        assertTrue(StandIn.waitFor(() -> !add.isShown(), 10_000));
    }

    // A user found by the PIN the server handed out opens as a profile
    @Test
    public void searchByPinOpensProfile() {
        server.createAccount("+85291234568", "Bob", "bob-device");
        search(server.pin("+85291234568"));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof UnknownUserInfoFragment, 10_000));
    }

    // Rule: a number nobody has signed up with shows the not-found message
    @Test
    public void unknownNumberShowsNotFound() {
        search("+85291239999");
        String notFound = main.getString(R.string.add_friends_not_found_error);
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && notFound.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()), 10_000));
    }

    private void search(String phoneOrPin) {
        Fragment hub = MainSupport.openFromDrawer(main, R.id.add_friends_row);
        ((EditText) hub.getView().findViewById(R.id.phone_or_pin_input)).setText(phoneOrPin);
        MainSupport.tap(hub.getView().findViewById(R.id.btn_find));
    }
}
