package com.elvavo.elvavo.ui.addfriends;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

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
        server.stop();
    }

    // Job 88: the Find Friends hub opens from the drawer with its search, suggested and nearby tabs
    @Test
    public void findFriendsHubShowsTabs() {
        Fragment hub = MainSupport.openFromDrawer(main, R.id.add_friends_row);
        assertTrue(hub instanceof AddFriendsFragment);
        ViewPager pager = hub.getView().findViewById(R.id.add_friends_pager);
        assertTrue(pager.getAdapter().getCount() >= 3);
        assertTrue(hub.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SearchFriendsFragment));
    }

    // Job 89: a user found by phone number on the server opens as a profile
    @Test
    public void searchByPhoneOpensProfile() {
        server.createAccount("+85291234568", "Bob", "bob-device");
        Fragment hub = MainSupport.openFromDrawer(main, R.id.add_friends_row);
        EditText input = hub.getView().findViewById(R.id.phone_or_pin_input);
        input.setText("+85291234568");
        MainSupport.tap(hub.getView().findViewById(R.id.btn_find));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof UnknownUserInfoFragment, 10_000));
    }
}
