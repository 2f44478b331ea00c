package com.elvavo.elvavo.ui.channel.channelsettings.admin;

import static org.junit.Assert.assertTrue;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.ChannelSettingsFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdminFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 64: the owner opens the admins row of the channel's settings; the admin screen lists the
    // owner
    @Test
    public void adminScreenListsCreator() {
        main.openChannel("alice_news", null);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() != null && main.findViewById(R.id.channel_toolbar) != null, 10000));
        MainSupport.tap(main.findViewById(R.id.channel_toolbar));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelSettingsFragment
                && main.findViewById(R.id.channel_settings_admins_container).isShown(), 10000));
        MainSupport.tap(main.findViewById(R.id.channel_settings_admins_container));

        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelAdminFragment
                && MainSupport.shown(main.findViewById(R.id.channel_admin_list), "Alice") != null, 10000));
    }
}
