package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelSettingsFragmentTest {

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

    /** Opens the channel's room and taps its title, which opens the channel's settings. */
    static ChannelSettingsFragment openSettingsFromTitle(MainActivity main, String channelId) {
        main.openChannel(channelId, null);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment, 10000));
        MainSupport.tap(main.findViewById(R.id.channel_toolbar));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelSettingsFragment, 5000));
        return (ChannelSettingsFragment) main.getCurrentFragment();
    }

    // Job 62: the settings opened from the channel's title show the channel, and their mute switch
    // sets the subscriber's delivery preference on the server
    @Test
    public void settingsFromTitleShowChannelAndMuteIt() {
        ChannelSettingsFragment settings = openSettingsFromTitle(main, "alice_news");
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(settings.getView(), "Alice News") != null, 10000));
        assertNotNull(MainSupport.shown(settings.getView(), "@alice_news"));
        MainSupport.tap(settings.getView().findViewById(R.id.channel_settings_mute_switch));

        assertTrue(StandIn.waitFor(() ->
                ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news").isMuteMode(), 10000));
    }
}
