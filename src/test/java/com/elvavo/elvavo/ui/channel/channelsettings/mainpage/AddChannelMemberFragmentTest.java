/*
 * Checks, under Robolectric, that the owner of the channel "alice_news" can add contacts as
 * members from the channel's settings. Each test starts a fresh server and a main activity that
 * already owns the channel, and stops the server afterwards. The test makes two peers friends of
 * the user. addFromSettings then adds each one through the settings' member picker and its confirm
 * dialog. Finally the test checks the result in three places: the server's subscriber map, what a
 * peer received, and the member count in the settings.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddChannelMemberFragmentTest {

    /**
     * JID the peers befriend, which is how their names come to be listed in the member picker.
     */
    private static final String ME = "+85291234567@127.0.0.1";

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.mainWithOwnChannel(server);
        // Every test begins only after the client reports a connection; waitFor gives up after
        // 20000 ms and the assert then fails setUp.
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the channel's settings, the members row, then the contact's row, confirmed. */
    private void addFromSettings(String name) {
        ChannelSettingsFragment settings = ChannelSettingsFragmentTest.openSettingsFromTitle(main, "alice_news");
        assertTrue(StandIn.waitFor(() -> settings.getView().findViewById(R.id.channel_settings_members_container).isShown(), 10000));
        MainSupport.tap(settings.getView().findViewById(R.id.channel_settings_members_container));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof AddChannelMemberFragment
                && MainSupport.shown(main.findViewById(R.id.select_user_list), name) != null, 10000));
        // shown() finds the view carrying the name. This loop climbs parents until it reaches the
        // list's direct child, so the tap lands on the list row itself.
        View row = MainSupport.shown(main.findViewById(R.id.select_user_list), name);
        while (row.getParent() != main.findViewById(R.id.select_user_list)) {
            row = (View) row.getParent();
        }
        MainSupport.tap(row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog closes the picker; waiting for that keeps the back presses below
        // from popping the picker instead.
        assertTrue(StandIn.waitFor(() -> !(main.getCurrentFragment() instanceof AddChannelMemberFragment), 10000));
        // Two back presses unwind the settings and the room that openSettingsFromTitle opened, so
        // each call of this helper starts from the same screen.
        main.onBackPressed();
        main.onBackPressed();
    }

    // The owner adds two contacts to the channel from its settings; the server has them as
    // subscribers, and the settings count them
    @Test
    public void ownerAddsTwoMembersFromSettings() throws Exception {
        // try-with-resources closes both peers even when an assertion fails.
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230002", "Bob");
             ChatSupport.Peer carol = ChatSupport.peer(server, "+85291230003", "Carol")) {
            ChatSupport.befriend(bob, ME);
            ChatSupport.befriend(carol, ME);
            addFromSettings("Bob");
            addFromSettings("Carol");

            // Both JIDs must be keys of the server's subscriber map before the stored count is
            // read.
            assertTrue(StandIn.waitFor(() -> server.channelSubscribers("alice_news").containsKey(bob.jid)
                    && server.channelSubscribers("alice_news").containsKey(carol.jid), 10000));
            assertTrue(bob.received().contains("alice_news"));
            ChannelSettingsFragment settings = ChannelSettingsFragmentTest.openSettingsFromTitle(main, "alice_news");
            // "3" is the owner plus Bob and Carol.
            assertTrue(StandIn.waitFor(() -> "3".equals(((android.widget.TextView) settings.getView()
                    .findViewById(R.id.channel_settings_members_count)).getText().toString()), 10000));
        }
    }
}
