/*
 * Checks, under Robolectric, that the owner can rename a channel. The test opens the owned
 * channel's room and taps its action bar to reach the settings. It then invokes the bar's
 * edit_settings item, types a new name, and invokes menu item 1001 on the same bar. It passes when
 * the stored channel is renamed and the edit screen has closed. Each test gets its own server and
 * activity, and the server is stopped afterwards.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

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
public class EditChannelSettingsFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        // The activity comes back already owning "alice_news", which the test renames.
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The owner opens the channel's settings from its room (a touch on its title) and Edit settings on
    // the bar; Save on the edit screen's bar renames the channel at the server, and the room is renamed
    @Test
    public void ownerRenamesChannel() {
        main.openChannel("alice_news", null);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment, 10000));
        // The room's custom action bar opens the settings, which put edit_settings on the main
        // toolbar's menu.
        MainSupport.tap(main.findViewById(R.id.custom_actionbar));
        Toolbar bar = main.findViewById(R.id.main_toolbar);
        // The item must exist and be visible, or performIdentifierAction below would return false.
        assertTrue(StandIn.waitFor(() -> bar.isShown() && bar.getMenu().findItem(R.id.edit_settings) != null
                && bar.getMenu().findItem(R.id.edit_settings).isVisible(), 10000));
        assertTrue(bar.getMenu().performIdentifierAction(R.id.edit_settings, 0));
        // Draining the main looper runs the pending fragment transaction. Without it the edit
        // screen's view, and channel_edit_name with it, would not be found yet.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.channel_edit_name)).setText("Alice Daily");
        assertTrue(bar.isShown() && bar.getMenu().performIdentifierAction(1001, 0));

        // The rename is checked in the local store, waiting up to 10 s for the server's round
        // trip.
        assertTrue(StandIn.waitFor(() -> "Alice Daily".equals(
                ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news").getChannelName()), 10000));
        assertTrue(StandIn.waitFor(() -> !(main.getCurrentFragment() instanceof EditChannelSettingsFragment), 5000));
    }
}
