package com.elvavo.elvavo.ui.channel.channelsettings.admin;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.AddChannelAdminFragment;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.ChannelSettingsFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    // The owner opens the admins row of the channel's settings, which lists the owner, and
    // adds a contact as admin (the add button, the contact, OK); the server has the contact as
    // publisher and the admin list, shown again, lists the contact
    @Test
    public void ownerAddsAdmin() throws Exception {
        // try-with-resources closes the peer only after every check has run. Befriending the
        // signed-in account's JID makes Bob a contact, so he can appear in the add-admin user
        // list.
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230002", "Bob")) {
            ChatSupport.befriend(bob, "+85291234567@127.0.0.1");
            main.openChannel("alice_news", null);
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() != null && main.findViewById(R.id.channel_toolbar) != null, 10000));
            MainSupport.tap(main.findViewById(R.id.channel_toolbar));
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelSettingsFragment
                    && main.findViewById(R.id.channel_settings_admins_container).isShown(), 10000));
            MainSupport.tap(main.findViewById(R.id.channel_settings_admins_container));
            // The owner alone is listed before any admin is added, which shows the list has loaded
            // before the add button is used.
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelAdminFragment
                    && MainSupport.shown(main.findViewById(R.id.channel_admin_list), "Alice") != null, 10000));

            MainSupport.tap(main.findViewById(R.id.channel_add_admin));
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof AddChannelAdminFragment
                    && MainSupport.rowShowing(main.findViewById(R.id.select_user_list), "Bob") != null, 10000));
            // Tapping Bob's row raises a confirmation dialog, and its positive button confirms the
            // add.
            MainSupport.tap(MainSupport.rowShowing(main.findViewById(R.id.select_user_list), "Bob"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The server keys subscribers by JID, and an added admin holds the "publisher" role.
            // Only after the server shows that role is the admin list, shown again, checked for
            // Bob.
            assertTrue(StandIn.waitFor(() -> "publisher".equals(server.channelSubscribers("alice_news").get(bob.jid)), 10000));
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelAdminFragment
                    && MainSupport.shown(main.findViewById(R.id.channel_admin_list), "Bob") != null, 10000));
        }
    }
}
