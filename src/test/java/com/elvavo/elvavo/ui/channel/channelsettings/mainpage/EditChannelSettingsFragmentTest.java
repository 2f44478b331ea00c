package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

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
public class EditChannelSettingsFragmentTest {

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

    // Job 63: the owner renames the channel in its edit screen; the server takes it and the room is renamed
    @Test
    public void ownerRenamesChannel() {
        main.getNavigationManager().beginTransaction().replace(FragmentInfo.CHANNEL_SETTINGS_EDIT)
                .setFragmentProcessor((fragment, info) -> {
                    // The arguments the channel settings screen hands its edit screen.
                    Bundle arguments = new Bundle();
                    arguments.putString("CHANNEL_ID", "alice_news");
                    arguments.putString("CHANNEL_NAME", "Alice News");
                    arguments.putString("DESCRIPTION", "about Alice News");
                    fragment.setArguments(arguments);
                }).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.channel_edit_name)).setText("Alice Daily");
        shadowOf(main).clickMenuItem(1001);

        assertTrue(StandIn.waitFor(() -> "Alice Daily".equals(
                ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news").getChannelName()), 10000));
        assertTrue(StandIn.waitFor(() -> !(main.getCurrentFragment() instanceof EditChannelSettingsFragment), 5000));
    }
}
