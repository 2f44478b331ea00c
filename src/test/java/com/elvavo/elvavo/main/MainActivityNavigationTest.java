package com.elvavo.elvavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvavo.elvavo.testsupport.MainSupport;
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
}
