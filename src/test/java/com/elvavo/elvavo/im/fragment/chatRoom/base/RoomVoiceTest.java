package com.elvavo.elvavo.im.fragment.chatRoom.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.MediaPlaybackService;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.DeviceMediaSessions;
import com.elvavo.elvavo.testsupport.DeviceMicrophone;
import com.elvavo.elvavo.testsupport.DeviceSpeaker;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * Voice in a one-to-one chat room, from the room the app opens with a second user on the stand-in
 * server: voice messages recorded on the input bar, received and played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp", shadows = {DeviceMicrophone.class, DeviceSpeaker.class,
        DeviceMediaSessions.Controller.class, DeviceMediaSessions.Session.class})
public class RoomVoiceTest {

    private StandInServer server;
    private StandIn.Account me;
    private ChatSupport.Peer peer;
    private MainActivity main;
    private ElvavoChatRoom room;

    @Before
    public void openRoom() throws Exception {
        // Frames come with the device's clock: an endless animation (a voice bubble's spinner)
        // would otherwise draw frame after frame without the clock ever moving on.
        ShadowChoreographer.setPaused(true);
        server = StandIn.startServer();
        me = StandIn.signUp(server, "+85261250001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261250002", "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid));
        main.openChatRoom(room);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_audio_action) != null, 5_000));
    }

    @After
    public void stop() throws Exception {
        RxJavaPlugins.setErrorHandler(null);
        Method destroy = Activity.class.getDeclaredMethod("performDestroy");
        destroy.setAccessible(true);
        destroy.invoke(main);
        peer.close();
        server.stop();
    }

    // A voice message recorded by holding the input bar's button reaches the contact, with
    // its length in whole seconds; the file server holds what the microphone heard; while held, the
    // button under the finger is in view
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void voiceMessageRecordedAndSent() throws Exception {
        View button = main.findViewById(R.id.input_audio_action);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The user holds the button for a second and a half.
        long until = System.currentTimeMillis() + 1_500;
        assertTrue(StandIn.waitFor(() -> System.currentTimeMillis() >= until, 5_000));
        // Held, the record button under the finger shows in its colour, over the recording panel.
        View active = main.findViewById(R.id.input_audio_button_active);
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        int[] at = new int[2];
        active.getLocationOnScreen(at);
        assertTrue(active.isShown() && shot.getPixel(at[0] + active.getWidth() / 2, at[1] + active.getHeight() / 2) != Color.WHITE);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 1_500, MotionEvent.ACTION_UP, 1, 1, 0));

        assertTrue(StandIn.waitFor(() -> peer.received().contains("<url>"), 30_000));
        String message = peer.received();
        assertTrue(message, Pattern.compile("duration=\"[1-9]\\.0\"").matcher(message).find());
        Matcher url = Pattern.compile("<url>([^<]+)</url>").matcher(message);
        assertTrue(url.find());
        assertArrayEquals(DeviceMicrophone.heard, new URL(url.group(1)).openStream().readAllBytes());
    }

    // Two voice messages from the contact, downloaded and played from the first
    // one's bubble: the room's voice messages play as a playlist in the playback service, whose
    // media notification's next and pause buttons move on to the other one and pause it; the room,
    // and the chat list once the user goes back, show the collapsed player bar with the sender, and
    // no error reaches RxJava's handler (on a device, an uncaught exception)
    @Test
    public void receivedVoiceMessagesPlayedAsPlaylist() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        peer.sendMedia(me.jid, "v1", tone(440, 20), "one.m4a", "audio/mp4a-latm", 5, null, null);
        peer.sendMedia(me.jid, "v2", tone(660, 20), "two.m4a", "audio/mp4a-latm", 5, null, null);
        assertTrue(StandIn.waitFor(() -> RoomSupport.views(main, R.id.audio_progress_button).size() == 2, 30_000));
        // The room fetches voice messages as they come; the upper bubble is the first one.
        assertTrue(StandIn.waitFor(() -> RoomSupport.fetched("v1") && RoomSupport.fetched("v2"), 30_000));
        List<View> buttons = RoomSupport.views(main, R.id.audio_progress_button);
        int[] first = new int[2];
        int[] second = new int[2];
        buttons.get(0).getLocationOnScreen(first);
        buttons.get(1).getLocationOnScreen(second);
        buttons.get(first[1] < second[1] ? 0 : 1).performClick();
        MediaControllerCompat player = new MediaControllerCompat(main,
                StandIn.runStarted(MediaPlaybackService.class).getSessionToken());
        assertTrue("playing", StandIn.waitFor(() -> playing(player.getPlaybackState(), "v1"), 30_000));
        assertTrue("player bar", StandIn.waitFor(
                () -> ChatSupport.onScreen(main.findViewById(R.id.mp_container), "Bob"), 10_000));

        // The media notification shows the sender, with previous, pause and next.
        assertTrue(StandIn.waitFor(() -> shown() != null && shown().actions.length == 3
                && "Bob".contentEquals(shown().extras.getCharSequence(Notification.EXTRA_TITLE)), 30_000));
        press(shown().actions[2]);
        assertTrue("next", StandIn.waitFor(() -> playing(player.getPlaybackState(), "v2"), 30_000));
        press(shown().actions[1]);
        assertTrue("paused", StandIn.waitFor(
                () -> player.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED, 30_000));
        main.onBackPressed();
        assertTrue("chat list's bar", StandIn.waitFor(
                () -> ChatSupport.onScreen(main.findViewById(R.id.mp_container), "Bob"), 10_000));
        assertEquals(List.of(), errors);
    }

    /** A notification button: its media button broadcast starts the playback service with it. */
    private static void press(Notification.Action button) throws Exception {
        button.actionIntent.send();
        assertTrue(StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 10_000));
        StandIn.runStarted(MediaPlaybackService.class);
    }

    /** The playback's media notification. */
    private static Notification shown() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(412);
    }

    /** Playing this message (the queue item's id is its media row's). */
    private static boolean playing(PlaybackStateCompat state, String messageId) {
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING
                && state.getActiveQueueItemId() == ManagedObjectFactory$MediaItem.findByMessageId(messageId,
                new ManagedObjectContext()).getId();
    }
    /**
     * A tone of these seconds as 8-bit PCM in a WAV file (the player reads the container from the
     * data; decoding AAC would take the device's codec).
     */
    private static byte[] tone(int hz, int seconds) {
        int rate = 8000;
        int size = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        for (int i = 0; i < size; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.array();
    }
}
