package com.elvavo.elvavo.ui.channel.chatroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.DeviceMicrophone;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.ChannelSettingsFragment;
import com.elvavo.elvavo.ui.channel.createpost.CreatePostFragment;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.download.MediaFileDownloadHandler;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelChatRoomFragmentTest {

    private StandInServer server;
    private MainActivity main;
    private ChatSupport.Peer bob;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        bob = ChatSupport.peer(server, "+85291230002", "Bob");
        bob.createChannel("bob_news", "Bob News", "post 1", "post 2");
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
        server.stop();
    }

    private static DBChannelChatRoom room(String channelId) {
        return ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelId);
    }

    /** Opens the channel's room and waits until its list shows the post. */
    private void openAndSee(String channelId, String post) {
        main.openChannel(channelId, null);
        assertTrue(post + " shown", StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment
                && MainSupport.shown(main.findViewById(R.id.channel_post_recycler_view), post) != null, 10000));
    }

    // The post composer (CreatePostFragment; nothing in the app opens it, so it is opened for the owner's channel):
    // a picked photo shows with its Delete and Edit buttons above the composer menu (its remove button took the screen)
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void pickedPhotoShownInPostComposer() throws Exception {
        openPostComposer();
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's pick, as the share controller hands it to the screen.
        ((CreatePostFragment) main.getCurrentFragment()).onImageSelected(FileUtil.FileType.Image, Uri.fromFile(photo), false);
        View composer = main.getCurrentFragment().getView();
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(composer, main.getString(R.string.EDIT)) != null, 10000));
        assertTrue(MainSupport.shown(composer, main.getString(R.string.DELETE)) != null);
        assertTrue(composer.findViewById(R.id.thumbnail).getHeight() + " px photo, " + composer.findViewById(R.id.menu).getHeight()
                + " px menu", composer.findViewById(R.id.thumbnail).getHeight() > 0 && composer.findViewById(R.id.menu).getHeight() > 0);
    }

    // A photo picked through the system's document picker (a media document URI) shows in the post composer
    @Test
    public void pickedGalleryDocumentShownInPostComposer() throws Exception {
        MediaSupport.install();
        Uri picture = MediaSupport.addPicture("Camera", "beach.jpg", MediaSupport.jpeg(Color.BLUE), 1_000L);
        openPostComposer();
        ((CreatePostFragment) main.getCurrentFragment()).onImageSelected(FileUtil.FileType.Image, DocumentsContract.buildDocumentUri(
                "com.android.providers.media.documents", "image:" + picture.getLastPathSegment()), false);
        View composer = main.getCurrentFragment().getView();
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(composer, main.getString(R.string.EDIT)) != null, 10000));
    }

    // Opens the post composer for the owner's channel (nothing in the app opens it)
    private void openPostComposer() {
        main.getNavigationManager().beginTransaction().add(FragmentInfo.CREATE_POST).setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .setFragmentProcessor((fragment, info) -> {
                    Bundle arguments = new Bundle();
                    arguments.putString("CHANNEL_ID", "alice_news");
                    fragment.setArguments(arguments);
                }).commit();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof CreatePostFragment, 5000));
    }

    // A track picked for a music post is left alone when another download of the app finishes:
    // the composer neither takes that file as its track nor plays it
    @Test
    public void otherDownloadLeavesPickedTrackInPostComposer() throws Exception {
        openPostComposer();
        // The track the music search hands back.
        Map<String, String> track = new HashMap<>();
        track.put("trackName", "Song");
        track.put("artistName", "Band");
        track.put("artworkUrl", "http://127.0.0.1/art.png");
        track.put("previewUrl", "http://127.0.0.1/song.m4a");
        ((CreatePostFragment) main.getCurrentFragment()).onResult(track);
        View composer = main.getCurrentFragment().getView();
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(composer, "Song") != null, 10000));
        // Another post's photo, already on the device, goes through the app's download manager.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        File photo = new File(Environment.getExternalStorageDirectory(), "WispiApp/Image/other.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaFileDownloadHandler.getInstance().getManager().download(new MediaFileDownloadManager.MediaDownloadAdapter("other-post",
                "http://127.0.0.1/other.png", null, photo.length(), IM800Message.MessageContentType.image, FileUtil.FileType.Image) {
            @Override
            public String getLocalFilePath() {
                return photo.getPath();
            }

            @Override
            public void setLocalFilePath(String localFilePath) {
            }
        });
        assertFalse("the other file played", StandIn.waitFor(() -> !played.isEmpty(), 500));
    }

    // A post's photo that finishes downloading while no screen listens no longer counts as downloading
    @Test
    public void unheardFinishedDownloadNotLeftRunning() throws Exception {
        String url = bob.sendMedia("alice_news@127.0.0.1", "p1", MediaSupport.jpeg(Color.RED), "red.jpg", "image/jpeg", 4, null, null);
        MediaFileDownloadHandler.getInstance().release();
        MediaFileDownloadHandler.getInstance().getManager().download(new MediaFileDownloadManager.MediaDownloadAdapter("red-post",
                url, "red.jpg", 0, IM800Message.MessageContentType.image, FileUtil.FileType.Image) {
            @Override
            public String getLocalFilePath() {
                return null;
            }

            @Override
            public void setLocalFilePath(String localFilePath) {
            }
        });
        assertTrue(MediaFileDownloadHandler.getInstance().isDownloading());
        assertTrue(StandIn.waitFor(() -> !MediaFileDownloadHandler.getInstance().isDownloading(), 10000));
    }

    // The post menu's audio item opens the voice composer with its record bar; the composer
    // listens for ringing calls while it is shown, and leaving the post screen stops the
    // listening, so the closed composer is neither kept nor called
    @Test
    public void leftVoiceComposerStopsListeningForCalls() {
        openPostComposer();
        MainSupport.tap(((ViewGroup) main.getCurrentFragment().getView().findViewById(R.id.menu)).getChildAt(6));
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.audio_input_bar) != null && main.findViewById(R.id.audio_input_bar).isShown(), 5000));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
        assertTrue(StandIn.waitFor(() -> phone.getEventFlags() == PhoneStateListener.LISTEN_CALL_STATE, 5000));
        PhoneStateListener listener = phone.getListener();
        main.onBackPressed();
        assertTrue(StandIn.waitFor(() -> !(main.getCurrentFragment() instanceof CreatePostFragment), 5000));
        assertTrue(StandIn.waitFor(() -> phone.getListener() == listener && phone.getEventFlags() == PhoneStateListener.LISTEN_NONE, 2000));
    }

    // The owner types a text post in the channel room and sends it; the
    // server publishes it and the room lists it
    @Test
    public void ownerPublishesTextPostFromChannel() {
        main.openChannel("alice_news", null);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment, 10000));
        // The owner's bar tells its controls: send and attach show images, the empty field its hint.
        assertTrue("send/attach image or field hint missing", ((ImageButton) main.findViewById(R.id.chat_send_button)).getDrawable() != null
                && ((ImageButton) main.findViewById(R.id.chat_attach_button)).getDrawable() != null
                && main.getString(R.string.CHAT_INPUT_TEXT_PLACEHOLDER).equals(String.valueOf(((EditText) main.findViewById(R.id.chat_edit_text)).getHint())));
        ((EditText) main.findViewById(R.id.chat_edit_text)).setText("Hello subscribers");
        main.findViewById(R.id.chat_send_button).performClick();

        // The server took it: the post carries the server's item id, and the room lists it.
        assertTrue(StandIn.waitFor(() -> {
            DBChannelPostView post = ElvavoCCC.getLatestChannelPostView(new ManagedObjectContext(), "alice_news");
            return post != null && "Hello subscribers".equals(post.getContent()) && !TextUtils.isEmpty(post.getServerId());
        }, 10000));
        RecyclerView posts = main.findViewById(R.id.channel_post_recycler_view);
        assertTrue(StandIn.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0, 5000));
    }

    // The owner holds the channel room's microphone button and publishes a voice post: while
    // recording the bar shows the timer, the server keeps the post with what the microphone heard, and
    // the room lists the post with its length
    @Test
    @Config(shadows = DeviceMicrophone.class)
    public void ownerPublishesVoicePostFromChannel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.openChannel("alice_news", null);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment, 10000));
        View mic = main.findViewById(R.id.chat_audio_button_inactive);
        assertTrue(mic.getWidth() + "x" + mic.getHeight(), mic.isShown() && mic.getHeight() >= 48);
        long now = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 24, 24, 0));
        // The user holds the button for a second and a half.
        long until = System.currentTimeMillis() + 1_500;
        assertTrue(StandIn.waitFor(() -> System.currentTimeMillis() >= until, 5_000));
        TextView timer = main.findViewById(R.id.recording_time_text);
        assertTrue(timer.getHeight() + " px timer", timer.isShown() && timer.getHeight() >= timer.getLineHeight());
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 1_500, MotionEvent.ACTION_UP, 24, 24, 0));

        assertTrue(StandIn.waitFor(() -> server.channelPosts("alice_news").size() == 1, 20000));
        bob.send("<iq type='get' to='pubsub.127.0.0.1' id='posts'><query xmlns='http://jabber.org/protocol/disco#items' node='alice_news'/></iq>");
        assertTrue(StandIn.waitFor(() -> bob.received().contains("id=\"posts\""), 5000));
        Matcher url = Pattern.compile("mime-type=\"audio/[^>]*><url>([^<]+)</url>").matcher(bob.received());
        assertTrue("no voice file at the server", url.find());
        assertArrayEquals(DeviceMicrophone.heard, new URL(url.group(1)).openStream().readAllBytes());
        RecyclerView posts = main.findViewById(R.id.channel_post_recycler_view);
        assertTrue(StandIn.waitFor(() -> RoomSupport.views(main, R.id.text_view_timestamp).stream().anyMatch(length -> length.isShown()
                && posts.findContainingItemView(length) != null && ((TextView) length).getText().toString().matches("00:\\d\\d")), 10000));
    }

    // A subscriber opens another user's channel and reads its posts; the server counts the
    // view, and leaving the screen keeps the channel
    @Test
    public void subscriberReadsPostsServerCountsViewsChannelKept() throws Exception {
        bob.invite("bob_news", StandIn.client().getConfiguration().getUserName());
        assertTrue(StandIn.waitFor(() -> room("bob_news") != null, 10000));
        openAndSee("bob_news", "post 2");
        // The note that Bob added the user shows its remove button beside it: a picture a finger's size.
        View notes = main.findViewById(R.id.channel_system_message_recycler_view);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(notes, "Bob added you") != null, 10000));
        ImageButton remove = notes.findViewById(R.id.btn_remove);
        int finger = Math.round(40 * main.getResources().getDisplayMetrics().density);
        assertTrue(remove.getWidth() + "x" + remove.getHeight(), remove.getDrawable() != null && remove.getWidth() == finger && remove.getHeight() == finger);
        assertTrue("view counted", StandIn.waitFor(() -> server.channelPosts("bob_news").get(1).contains("[+85291234567@"), 10000));

        main.onBackPressed();
        StandIn.waitFor(() -> !(main.getCurrentFragment() instanceof ChannelChatRoomFragment), 5000);
        // A wrong leave would forget the channel within this time.
        StandIn.waitFor(() -> room("bob_news") == null, 500);
        assertEquals(ElvavoCCC$SubscribeStatus.Subscribed, room("bob_news").getSubscribeStatus());
    }

    // A channel the user only looked at (not subscribed) is forgotten when the user leaves it
    @Test
    public void channelOnlyLookedAtIsForgottenOnLeave() {
        openAndSee("bob_news", "post 1");
        main.onBackPressed();
        assertTrue(StandIn.waitFor(() -> room("bob_news") == null, 20000));
    }

    // A channel link opens another user's channel; its subscribe button subscribes the user
    // at the server and in the store, and the mute button takes its place
    @Test
    public void linkOpensChannelAndSubscribeButtonJoins() throws Exception {
        MainSupport.newIntent(main, new Intent(Intent.ACTION_VIEW, Uri.parse("wispiapp://channel/bob_news")));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment
                && MainSupport.shown(main.findViewById(R.id.channel_post_recycler_view), "post 2") != null, 10000));
        MainSupport.tap(MainSupport.shown(main.findViewById(R.id.channel_bottom_subscribe_button), "Subscribe"));

        assertTrue(StandIn.waitFor(() -> "member".equals(server.channelSubscribers("bob_news").get("+85291234567@127.0.0.1"))
                && room("bob_news").getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Subscribed, 10000));
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.channel_mute_button).isShown(), 5000));
        // The header and the channel's settings count Bob and the user.
        assertTrue(StandIn.waitFor(() -> "2 subscribers".equals(((TextView) main.findViewById(R.id.subtitle_text)).getText().toString()), 5000));
        MainSupport.tap(main.findViewById(R.id.channel_toolbar));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelSettingsFragment, 5000));
        StandIn.waitFor(() -> false, 500);
        assertEquals("2", ((TextView) main.findViewById(R.id.channel_settings_members_count)).getText().toString());
    }
}
