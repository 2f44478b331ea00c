package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;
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

    // Job 62: the mute switch in the channel settings sets the subscriber's delivery preference on the server
    @Test
    public void muteSwitchMutesChannel() {
        main.getNavigationManager().beginTransaction().add(FragmentInfo.CHANNEL_SETTINGS)
                .setFragmentProcessor((fragment, info) -> {
                    // The argument the channel room hands its settings screen.
                    Bundle arguments = new Bundle();
                    arguments.putString("CHANNEL_ID", "alice_news");
                    fragment.setArguments(arguments);
                }).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof ChannelSettingsFragment);
        main.findViewById(R.id.channel_settings_mute_switch).performClick();

        assertTrue(StandIn.waitFor(() ->
                ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news").isMuteMode(), 10000));
    }
}
