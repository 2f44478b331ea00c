/*
 * Drives the app's debug screens under Robolectric against a locally started server, with Alice
 * signed in on the main activity. Setup raises the SDK debug level in the package metadata, starts
 * the server, signs in and opens the settings screen from the drawer; teardown ends calls, then
 * stops the server. The open helper taps the settings' debug row, clicks the menu row at the
 * dialog class's index in DebugMenuFragment.DIALOGS and returns the fragment tagged with that
 * class's simple name. Each test fills a screen, confirms it, and checks the effect where other
 * code reads it: preferences, database values, call engine configuration, server posts, alarms, or
 * connections through a counting TCP relay.
 */
package com.elvavo.elvavo.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elvavo.elvavo.call.CallManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuFragmentTest {

    private StandInServer server;
    private MainActivity main;
    /**
     * Kept from setUp because the open helper finds the debug row inside this fragment's view.
     */
    private Fragment settings;

    @Before
    public void openSettings() throws Exception {
        // The debug screens' actions run at a debug level, which the manifest's meta-data sets
        // (com.elvavo.sdk.debug.level other than the release level 100).
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Written before the server starts and the activity is created, so the level is already
        // set whenever the debug screens read it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.elvavo.sdk.debug.level", 3);
        server = StandIn.startServer();
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        settings = MainSupport.openFromDrawer(main, R.id.settings_row);
    }

    @After
    public void stop() {
        // Calls are ended first, while the server they were placed through is still running.
        CallsSupport.endCalls();
        server.stop();
    }

    /** Clicks the settings' debug row (always hidden; its click case is the start) and picks the row of the dialog. */
    @SuppressWarnings("unchecked")
    private <T extends DialogFragment> T open(Class<T> dialog) {
        MainSupport.tap(settings.getView().findViewById(R.id.setting_debug));
        // The menu is looked up by the fixed tag "DebugMenuFragment", not by class.
        DebugMenuFragment menu = (DebugMenuFragment) main.getSupportFragmentManager().findFragmentByTag("DebugMenuFragment");
        ListView rows = ((AlertDialog) menu.getDialog()).getListView();
        // The dialog class must be listed in DIALOGS; its position there is the row clicked, e.g.
        // the third entry clicks row 2.
        int row = java.util.Arrays.asList(DebugMenuFragment.DIALOGS).indexOf(dialog);
        rows.performItemClick(rows.getChildAt(row), row, row);
        // Runs the posted fragment transaction so the screen exists before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's tag is expected to equal its class's simple name, which is what makes this
        // cast hold.
        return (T) main.getSupportFragmentManager().findFragmentByTag(dialog.getSimpleName());
    }

    // The settings' debug row opens the debug menu, whose every row opens its debug screen
    @Test
    public void debugMenuOpensEachDebugScreen() {
        for (Class<?> dialog : DebugMenuFragment.DIALOGS) {
            // DIALOGS holds its entries as Class<?>, so each is cast to a DialogFragment class to
            // fit the helper's signature.
            DialogFragment screen = open((Class<DialogFragment>) dialog);
            assertTrue(dialog.getSimpleName(), screen.getDialog().isShowing());
            // Each screen is dismissed and the looper drained so the next iteration opens the menu
            // with no screen left on top.
            screen.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // An IM server allocation and a connection timeout set on the server screen are what
    // the client uses once the app has restarted
    @Test
    public void serverOverrideAndTimeoutAreUsedAfterRestart() throws Exception {
        // Atomic because the relay's acceptor thread increments it while the test thread polls it.
        AtomicInteger relayed = new AtomicInteger();
        // Closing the relay at the end of the block makes its accept call throw, which ends the
        // acceptor thread.
        try (ServerSocket relay = relayTo(server.xmppPort(), relayed)) {
            DebugServerFragment screen = open(DebugServerFragment.class);
            ((EditText) screen.getView().findViewById(R.id.im_primary_server)).setText("127.0.0.1:" + relay.getLocalPort());
            ((CheckBox) screen.getView().findViewById(R.id.im_server_enable)).setChecked(true);
            ((RadioGroup) screen.getView().findViewById(R.id.timeoutRadioGroup)).check(R.id.radioBtnTwo);
            // Confirming does not apply the values at once; it raises a dialog asking to restart.
            MainSupport.tap(screen.getView().findViewById(R.id.confirm_timeout_and_retry));
            AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
            MainSupport.tap(restart.getButton(DialogInterface.BUTTON_POSITIVE));
            // The positive button finishes the activity, so the new values can only take effect
            // through the restart that follows.
            assertTrue(main.isFinishing());

            // The host restarts the app as the restart asks: a new client, then the launcher.
            com.elvavo.elvavo.main.ApplicationClass.getInstance().connectElvavo();
            // Launches the app again, as the launcher would after the restart.
            StandIn.launch();
            // Both conditions are needed: the counter shows the client dialled the relay's port,
            // and isConnected shows the relayed session reached the server.
            assertTrue("connected through the override", StandIn.waitFor(
                    () -> relayed.get() > 0 && StandIn.client().isConnected(), 20_000));
            // The second timeout radio choice is expected to give a 30000 ms connection timeout.
            assertEquals(30000, StandIn.client().getChannel().getConfiguration().getConnectionTimeout());
        }
    }

    // A VoIP setting saved on the media engine screen is what the call engine is
    // configured with when the app's call manager has registered again; a connection setting
    // cleared on the connection screen is what the push code reads
    @Test
    public void voipAndConnectionSettingsAreUsed() throws Exception {
        // Waits for the engine so the baseline is read from a registered configuration; video
        // calls start enabled.
        CallsSupport.awaitCallEngine(server);
        assertTrue(CallsSupport.engineConfiguration().supportVideoCall());
        DebugConfigMsmeFragment msme = open(DebugConfigMsmeFragment.class);
        // Its controls read as words: the shaping choices are radio buttons, the checkboxes and OK have labels
        assertTrue(MainSupport.shown(msme.getView(), "Video shaping: payload size") != null
                && MainSupport.shown(msme.getView(), "Video calls") != null && MainSupport.shown(msme.getView(), "Save") != null);
        ((CheckBox) msme.getView().findViewById(R.id.msme_support_video_call_feature)).setChecked(false);
        // Saving re-registers the call manager; the second wait below lets that finish before the
        // configuration is read again.
        MainSupport.tap(msme.getView().findViewById(R.id.msme_ok_but));
        CallsSupport.awaitCallEngine(server);
        assertTrue("video off in the engine", !CallsSupport.engineConfiguration().supportVideoCall());

        // The connection screen clears the uploaded push token (after confirming): the push code
        // then uploads the device's token again
        com.elvavo.elvavo.utils.PrefStore.putInt("pushTokenVersion", com.elvavo.elvavo.main.ApplicationClass.getInstance().getVersionCode());
        com.elvavo.elvavo.utils.PrefStore.putString("pushToken", "device-token");
        com.elvavo.database.ElvavoDatabase$System.gcmPushToken.setString("device-token");
        com.elvavo.elvavo.push.FcmTokenHandler push = new com.elvavo.elvavo.push.FcmTokenHandler();
        // Baseline: with everything matching, no upload is needed.
        assertTrue("uploaded", !push.needsTokenUpload());
        DebugElvavoConnectFragment connection = open(DebugElvavoConnectFragment.class);
        assertTrue(MainSupport.shown(connection.getView(), "Clear push token") != null
                && MainSupport.shown(connection.getView(), "Force contact sync") != null);
        MainSupport.tap(connection.getView().findViewById(R.id.clear_local_gcm_token_button));
        // Clearing only happens after the confirmation dialog's positive button is pressed.
        MainSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(push.needsTokenUpload());
    }

    // The auto IM screen sends two rounds of messages to a contact, and the voice
    // screen's auto call places two rounds of calls to it through the call engine stand-in
    @Test
    public void autoMessageAndCallLoopsRunTwoRounds() throws Exception {
        // Bob is a live chat peer so the messages the auto screen sends can be read from his side.
        ChatSupport.Peer bob = ChatSupport.peer(server, "+85291234568", "Bob");
        DebugAutoImFragment im = open(DebugAutoImFragment.class);
        ((EditText) im.getView().findViewById(R.id.auto_im_number)).setText("+85291234568");
        ((EditText) im.getView().findViewById(R.id.auto_im_interval)).setText("300");
        ((EditText) im.getView().findViewById(R.id.auto_im_times)).setText("2");
        ((CheckBox) im.getView().findViewById(R.id.send_message_box)).setChecked(true);
        ((CheckBox) im.getView().findViewById(R.id.auto_send_checkbox)).setChecked(true);
        // Two occurrences of the phrase split the text into three pieces, e.g. "aSendMessage Test1
        // bSendMessage Test2" gives "a", "1 b" and "2"; the received text doubles as the failure
        // message.
        assertTrue(bob.received(), StandIn.waitFor(() -> bob.received().split("SendMessage Test").length == 3, 20_000));
        im.dismiss();

        CallsSupport.awaitCallEngine(server);
        DebugVoiceFragment voice = open(DebugVoiceFragment.class);
        // Tapping the container opens the auto call screen, which is then found by its class's
        // simple name.
        MainSupport.tap(voice.getView().findViewById(R.id.automatic_call_place_checkbox_container));
        DebugAutoCallFragment auto = (DebugAutoCallFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DebugAutoCallFragment.class.getSimpleName());
        ((EditText) auto.getView().findViewById(R.id.auto_call_number)).setText(bob.jid);
        ((EditText) auto.getView().findViewById(R.id.auto_call_duration)).setText("1");
        ((EditText) auto.getView().findViewById(R.id.auto_call_interval)).setText("1");
        ((EditText) auto.getView().findViewById(R.id.auto_call_times)).setText("2");
        MainSupport.tap(auto.getView().findViewById(R.id.auto_call_start));
        // The voice screen's checkbox shows checked once the auto call loop has started.
        assertTrue(((CheckBox) voice.getView().findViewById(R.id.automatic_call_place_checkbox)).isChecked());
        // Waiting also for no call in progress ensures the second round has finished, not just
        // been logged.
        assertTrue("two calls logged", StandIn.waitFor(() -> CallsSupport.loggedCalls("+85291234568") == 2
                && !CallManager.getInstance().hasCallInProgress(), 20_000));
        bob.close();
    }

    // Two fake messages generated in a contact's chat, two text posts published to the
    // user's own channel
    @Test
    public void fakeMessagesAndChannelPostsAreGenerated() {
        DebugCreateMessageFragment messages = open(DebugCreateMessageFragment.class);
        ((EditText) messages.getView().findViewById(R.id.create_message_contact)).setText("bob");
        ((EditText) messages.getView().findViewById(R.id.create_message_content)).setText("fake");
        ((EditText) messages.getView().findViewById(R.id.create_message_number)).setText("2");
        ((EditText) messages.getView().findViewById(R.id.create_message_percentage)).setText("0%");
        MainSupport.tap(messages.getView().findViewById(R.id.btn_create));
        // The stored messages are keyed by the room id that the member's describe() returns for
        // this JID.
        String roomId = new com.elvavo.chat.ElvavoChatMember("bob@messaging.example").describe();
        // At least two are awaited here; the exact count is checked after the channel posts,
        // proving those posts add nothing to this room.
        assertTrue("messages stored", StandIn.waitFor(() -> storedMessages(roomId) >= 2, 20_000));
        messages.dismiss();

        // The channel must exist locally before posts can be generated for its id.
        assertTrue(CallsSupport.createChannel("alice_news", "Alice News") instanceof com.elvavo.database.DBChannelChatRoom);
        DebugGenChannelPostsFragment posts = open(DebugGenChannelPostsFragment.class);
        ((EditText) posts.getView().findViewById(R.id.generate_posts_channel_id)).setText("alice_news");
        ((EditText) posts.getView().findViewById(R.id.create_message_content)).setText("post");
        ((EditText) posts.getView().findViewById(R.id.create_message_number)).setText("2");
        ((EditText) posts.getView().findViewById(R.id.generate_post_delay)).setText("10");
        ((CheckBox) posts.getView().findViewById(R.id.increment_prefix)).setChecked(true);
        MainSupport.tap(posts.getView().findViewById(R.id.btn_create));
        // Two posts are published with a 10 ms delay between them, so the server's list is awaited
        // rather than read once.
        assertTrue("two posts published", StandIn.waitFor(() -> server.channelPosts("alice_news").size() == 2, 20_000));
        String published = server.channelPosts("alice_news").toString();
        // With the increment prefix on, each post is numbered from zero, giving "0 : post" and "1
        // : post".
        assertTrue(published, published.contains("0 : post") && published.contains("1 : post"));
        assertEquals(2, storedMessages(roomId));
    }

    // Error paths: no contact, or a contact without count, content and percentage,
    // generates nothing and says so
    @Test
    public void fakeMessagesNeedContactAndValues() {
        DebugCreateMessageFragment messages = open(DebugCreateMessageFragment.class);
        MainSupport.tap(messages.getView().findViewById(R.id.btn_create));
        // With no contact entered, the lookup of a matching room fails first.
        assertEquals("There is no corresponding room in chat room list", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) messages.getView().findViewById(R.id.create_message_contact)).setText("bob");
        MainSupport.tap(messages.getView().findViewById(R.id.btn_create));
        // With a contact but no count, content or percentage, the screen refuses with a second
        // message.
        assertEquals("Please input the correspond value", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Neither refusal stores anything in Bob's room.
        assertEquals(0, storedMessages(new com.elvavo.chat.ElvavoChatMember("bob@messaging.example").describe()));
    }

    // One option toggled on each of the store, social, share, backup, video-compression
    // and app debug screens is what the code that uses it reads; the GUI screen shows its preview
    @Test
    public void debugOptionsAreReadByTheirUsers() {
        DebugStoreFragment store = open(DebugStoreFragment.class);
        MainSupport.tap(store.getView().findViewById(R.id.store_debug_flag_button));
        // Row 1 of the flag list is the failing checkout option.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        assertEquals("FailOnCheckOut", com.elvavo.database.ElvavoDatabase$Store.debugPurchaseFlag.getString());
        store.dismiss();

        DebugSocialFragment social = open(DebugSocialFragment.class);
        ((EditText) social.getView().findViewById(R.id.socialEditText)).setText("http://127.0.0.1/debug-social");
        ((CheckBox) social.getView().findViewById(R.id.socialCheckBox)).setChecked(true);
        // The social URL is only read back after the screen is closed.
        close(social);
        assertEquals("http://127.0.0.1/debug-social", com.elvavo.elvavo.social.SocialAlertManager.getSocialUrl());

        DebugShareMessageFragment share = open(DebugShareMessageFragment.class);
        // Read before the toggle so the check works from either starting state.
        boolean zalnomex = com.elvavo.elvavo.utils.PrefStore.isZalnomexEnabled();
        MainSupport.tap(share.getView().findViewById(R.id.zalnomex_toggle));
        assertEquals(!zalnomex, com.elvavo.elvavo.utils.PrefStore.isZalnomexEnabled());
        close(share);

        DebugChatBackupFragment backup = open(DebugChatBackupFragment.class);
        MainSupport.tap(backup.getView().findViewById(R.id.debug_chat_backup_schedule_15));
        // Choosing the 15 option registers an alarm whose pending intent carries the backup
        // schedule action; any alarm with that action passes.
        assertTrue("backup scheduled", shadowOf((android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().anyMatch(alarm -> "com.elvavo.elvavo.backup.schedule".equals(
                        shadowOf(alarm.operation).getSavedIntent().getAction())));
        close(backup);

        DebugConfigVideoCompressionFragment video = open(DebugConfigVideoCompressionFragment.class);
        ((EditText) video.getView().findViewById(R.id.video_compression_bitrate)).setText("500000");
        MainSupport.tap(video.getView().findViewById(R.id.msme_ok_but));
        // -1 is the default returned when nothing was saved, so 500000 proves the bitrate was
        // stored.
        assertEquals(500000, com.elvavo.elvavo.utils.PrefStore.getIntOrDefault(
                "pref_store_developer_options_video_compression_bitrate", -1));

        DebugAppFragment app = open(DebugAppFragment.class);
        // Vibration counts as on for any option other than DISABLED, so the check holds whichever
        // option the app starts with.
        boolean vibrate = com.elvavo.elvavo.utils.NotificationsPrefStore.getVibrateOptions(false)
                != com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions.DISABLED;
        MainSupport.tap(app.getView().findViewById(R.id.vibration_button));
        assertEquals(!vibrate, com.elvavo.elvavo.utils.NotificationsPrefStore.getVibrateOptions(false)
                != com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions.DISABLED);
        close(app);

        DebugGuiFragment gui = open(DebugGuiFragment.class);
        MainSupport.tap(gui.getView().findViewById(R.id.show_account_verified_button));
        // The GUI screen's button shows its preview as a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Saving the video-compression screen with a field cleared keeps every setting as it was
    @Test
    public void videoCompressionWithEmptyFieldSavesNothing() {
        DebugConfigVideoCompressionFragment video = open(DebugConfigVideoCompressionFragment.class);
        ((EditText) video.getView().findViewById(R.id.video_compression_bitrate)).setText("500000");
        ((EditText) video.getView().findViewById(R.id.video_compression_framerate)).setText("");
        MainSupport.tap(video.getView().findViewById(R.id.msme_ok_but));
        // Still the -1 default: the valid bitrate was not stored either.
        assertEquals(-1, com.elvavo.elvavo.utils.PrefStore.getIntOrDefault(
                "pref_store_developer_options_video_compression_bitrate", -1));
    }

    /**
     * Clicks a row of a list dialog and drains the looper so its handler has run before the caller
     * checks results.
     */
    private static void pick(AlertDialog list, int row) {
        list.getListView().performItemClick(list.getListView().getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void close(DialogFragment screen) {
        screen.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the ChatMessage rows of one room; the cursor is closed by try-with-resources.
     */
    private static int storedMessages(String roomId) {
        try (Cursor stored = com.elvavo.database.ElvavoCursorFactory.rawQuery(
                "SELECT _id FROM ChatMessage WHERE roomId = ?", new String[] {roomId})) {
            return stored.getCount();
        }
    }

    /** A TCP relay to the stand-in server's XMPP port that counts the connections made through it. */
    private static ServerSocket relayTo(int port, AtomicInteger connections) throws IOException {
        // Port 0 asks the system for a free port, read back with getLocalPort.
        ServerSocket relay = new ServerSocket(0);
        Thread acceptor = new Thread(() -> {
            try {
                // Loops until accept throws once the relay is closed.
                while (true) {
                    Socket in = relay.accept();
                    // Each accepted client gets its own upstream socket to the server's port.
                    Socket out = new Socket("127.0.0.1", port);
                    connections.incrementAndGet();
                    // Two copiers are started, one per direction, so neither blocks the other or
                    // the accept loop.
                    pipe(in.getInputStream(), out.getOutputStream());
                    pipe(out.getInputStream(), in.getOutputStream());
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // Daemon threads do not keep the JVM running after the tests finish.
        acceptor.setDaemon(true);
        acceptor.start();
        return relay;
    }

    private static void pipe(InputStream from, OutputStream to) {
        Thread copier = new Thread(() -> {
            try {
                // transferTo copies until the source reaches end of stream; the destination is
                // left open.
                from.transferTo(to);
            } catch (IOException ignored) {
                // a side hung up
            }
        });
        copier.setDaemon(true);
        copier.start();
    }
}
