package com.elvavo.elvavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.design.widget.NavigationView;

import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.management.messages.dto.MUMSCreditInformation;
import com.elvavo.elvavo.social.SocialFragment;
import com.elvavo.elvavo.ui.calllog.CallLogPagerFragment;
import com.elvavo.elvavo.ui.chatlist.ChatsAndChannelsPagerFragment;
import com.elvavo.elvavo.ui.contacts.ContactsSliderFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNavigationTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 21: the bottom tabs switch the content between chats, calls, contacts and social
    @Test
    public void bottomTabsSwitchContent() throws Exception {
        MainActivity main = MainSupport.launchMain();
        assertTrue(main.getCurrentFragment() instanceof ChatsAndChannelsPagerFragment);
        int[] tabs = {R.id.action_call_history, R.id.action_contacts, R.id.action_social, R.id.action_chats};
        Class<?>[] shown = {CallLogPagerFragment.class, ContactsSliderFragment.class, SocialFragment.class,
                ChatsAndChannelsPagerFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], main.getCurrentFragment().getClass());
        }
    }

    // Job 22: the drawer rows open profile, find friends, keypad, store, settings and rate table; the balance row shows the stored credit
    @Test
    public void drawerRowsOpenDestinationsAndShowBalance() throws Exception {
        MUMSCreditInformation credit = new MUMSCreditInformation();
        credit.setCurrentBalance(12.5);
        credit.setCurrencyCode(840);
        ElvavoDatabase$UserCredit.saveCreditInformation(credit);
        MainActivity main = MainSupport.launchMain();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.balance_row).getTitle().toString().contains("12.50"));
        int[] rows = {R.id.profile_row, R.id.add_friends_row, R.id.keypad_row, R.id.store_row, R.id.settings_row,
                R.id.rates_table_row};
        for (int row : rows) {
            main.setDrawerOpen(true);
            drawer.getMenu().performIdentifierAction(row, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SlideMenuManager.fragmentForMenuId(row).getClazz(), main.getCurrentFragment().getClass());
        }
    }
}
