package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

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

    // The settings opened from the channel's title show the channel, and their mute switch
    // sets the subscriber's delivery preference on the server
    @Test
    public void settingsFromTitleShowChannelAndMuteIt() {
        ChannelSettingsFragment settings = openSettingsFromTitle(main, "alice_news");
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(settings.getView(), "Alice News") != null, 10000));
        assertNotNull(MainSupport.shown(settings.getView(), "@alice_news"));
        // The bar is shown with no title: neither the room's nor the app's name (it read "Wispi")
        android.support.v7.widget.Toolbar bar = main.findViewById(R.id.main_toolbar);
        assertTrue(String.valueOf(bar.getTitle()), bar.isShown() && android.text.TextUtils.isEmpty(bar.getTitle()));
        MainSupport.tap(settings.getView().findViewById(R.id.channel_settings_mute_switch));

        assertTrue(StandIn.waitFor(() ->
                ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news").isMuteMode(), 10000));
    }

    // A subscriber leaves another user's channel from its settings (confirmed): the server
    // and the store drop the subscription
    @Test
    public void subscriberLeavesFromSettings() throws Exception {
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230002", "Bob")) {
            bob.createChannel("bob_news", "Bob News", "post 1");
            bob.invite("bob_news", "+85291234567@127.0.0.1");
            assertTrue(StandIn.waitFor(() -> ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "bob_news") != null, 10000));
            ChannelSettingsFragment settings = openSettingsFromTitle(main, "bob_news");
            assertTrue(StandIn.waitFor(() -> MainSupport.shown(settings.getView(), "Leave") != null, 10000));
            MainSupport.tap(MainSupport.shown(settings.getView(), "Leave"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertTrue(StandIn.waitFor(() -> !server.channelSubscribers("bob_news").containsKey("+85291234567@127.0.0.1"), 10000));
            assertTrue(StandIn.waitFor(() -> {
                DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "bob_news");
                return room == null || room.getSubscribeStatus() != ElvavoCCC$SubscribeStatus.Subscribed;
            }, 10000));
        }
    }

    // The owner's settings offer no leave (the owner deletes the channel instead)
    @Test
    public void ownerIsNotOfferedLeave() {
        ChannelSettingsFragment settings = openSettingsFromTitle(main, "alice_news");
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(settings.getView(), "Alice News") != null, 10000));
        // The user's role is looked up after the channel shows; the owner's hides the leave row.
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(settings.getView(), "Leave") == null, 10000));
    }

    // The owner picks a new photo for the channel in its settings: the photo is uploaded to
    // the file server as the channel's photo, and the progress closes without an error
    @Test
    public void ownerSetsChannelPhoto() throws Exception {
        ChannelSettingsFragment settings = openSettingsFromTitle(main, "alice_news");
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(settings.getView(), "Alice News") != null, 10000));
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        File photo = new File(main.getCacheDir(), "channel_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery hands back the picked image as the media picker does.
        settings.onActivityResult(10100, Activity.RESULT_OK, new Intent().putExtra("PICK_MEDIA_READY_KEY", photo.getPath()));

        assertTrue("the channel's photo on the server", StandIn.waitFor(() -> hasChannelPhoto("alice_news"), 10000));
        assertTrue(StandIn.waitFor(() -> !settings.progressDialog.isShowing(), 10000));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest != null && latest.isShowing()
                && MainSupport.shown(latest.getWindow().getDecorView(), main.getString(R.string.ERROR)) != null);
    }

    /** Whether the stand-in's file server holds a photo for the channel (its profile media). */
    private boolean hasChannelPhoto(String node) {
        try {
            Field storeField = StandInServer.class.getDeclaredField("store");
            storeField.setAccessible(true);
            Object store = storeField.get(server);
            Field mediaField = store.getClass().getDeclaredField("profileMedia");
            mediaField.setAccessible(true);
            synchronized (store) {
                for (Object key : ((Map<?, ?>) mediaField.get(store)).keySet()) {
                    if (String.valueOf(key).startsWith("channels/" + node + "@")) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
