/*
 * Drives the channel media flow under Robolectric: a file shared from another app is posted to the
 * channel "alice_news", its row is found in the channel's post list, and the thumbnail tap is
 * followed to the full-screen viewer or the device's video player. shareIntoChannel runs the app's
 * queued compression work while it waits for the server to record the post. describeVideo must run
 * before a video is shared, so its metadata is registered before the app reads the copy. Started
 * activities are only recorded, not launched, so nextStarted picks their intents and the tests
 * build the viewer from them.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.receive.ReceiveContentActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.DeviceJobScheduler;
import com.elvavo.elvavo.testsupport.OtherApp;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ImageItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.VideoItemViewHolder;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelImagePostActivityTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The device has room for saved media.
        MediaSupport.publicFolders();
        // Both volumes report 200,000 blocks with 100,000 free and available, so a StatFs query on
        // either path sees room left.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, 100_000, 100_000);
        server = StandIn.startServer();
        main = CallsSupport.mainWithOwnChannel(server);
        // Posting goes through the server, so every test waits up to 20 s for the connection
        // before it shares anything.
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The owner shares a file from another app into the channel (the share's channel branch). */
    static void shareIntoChannel(StandInServer server, String mime, String name, byte[] data) {
        // The count before sharing lets the wait below require exactly one new post, not just any
        // post.
        int before = server.channelPosts("alice_news").size();
        Intent send = new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, OtherApp.share(name, data))
                .putExtra(ReceiveContentActivity.EXTRA_CHANNEL_ID, "alice_news");
        // setup() takes the receiving activity through create, start and resume, which is where
        // the share is handled.
        Robolectric.buildActivity(ReceiveContentActivity.class, send).setup();
        // The device's job scheduler runs the video compression queued meanwhile.
        assertTrue(name + " posted", StandIn.waitFor(() -> compressQueued() >= 0
                && server.channelPosts("alice_news").size() == before + 1, 20000));
    }

    /** Runs the video compression work the app queued (ChannelVideoCompressService's job 0x47). */
    static int compressQueued() {
        try {
            // Any failure while running the work becomes an AssertionError carrying the cause, so
            // the calling test fails with it.
            return DeviceJobScheduler.runWork(0x47);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device's media framework reads the shared video (its copy in the app's file folder) as
     * a 320x240 clip of 3 s.
     */
    static void describeVideo(String name) {
        // The path must match the app's copy of the shared file, because the retriever looks
        // metadata up by data source.
        File file = new File(FileUtil.getDirectory(FileUtil.FileType.File), name);
        // The shadow retriever matches metadata only for the exact source passed to setDataSource,
        // so both the plain path and the file Uri form are registered to cover either call.
        for (DataSource source : new DataSource[] {DataSource.toDataSource(file.getPath()),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            // 3000 ms is what the row shows as "0:03" in videoPostShowsItsLength.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
    }

    /** Opens the channel and taps the thumbnail of its post with this view holder type. */
    private void tapThumbnail(Class<?> holderType) {
        main.openChannel("alice_news", null);
        // A one-element array lets the polling lambda hand the found view back out.
        View[] thumbnail = new View[1];
        assertTrue(StandIn.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.channel_post_recycler_view);
            // The list may not be inflated yet on early polls, hence the null check; only attached
            // child rows are searched.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only a visible thumbnail counts, so the loop keeps polling until the row has
                // bound and laid out its media.
                if (holderType.isInstance(list.getChildViewHolder(row)) && row.findViewById(R.id.msg_thumbnail).isShown()) {
                    thumbnail[0] = row.findViewById(R.id.msg_thumbnail);
                    return true;
                }
            }
            return false;
        }, 10000));
        // thumbnail[0] is set here because the assertTrue above fails first on a timeout.
        thumbnail[0].performClick();
    }

    /** The next activity the app started that the test looks for (others, such as the share's hand-over, pass). */
    private Intent nextStarted(java.util.function.Predicate<Intent> wanted) {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so an intent that fails
        // the predicate is dropped and the next poll looks at the following one.
        assertTrue(StandIn.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && wanted.test(next[0]), 5000));
        return next[0];
    }

    private static boolean opens(Intent intent, Class<?> activity) {
        // Implicit intents, such as the player's ACTION_VIEW, have no component and never match.
        return intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName());
    }

    // A photo post opens full screen with the photo filling it, and Save puts it in the device's pictures
    @Test
    public void photoPostOpensFullScreenAndSavesToPictures() throws Exception {
        byte[] photo = MediaSupport.jpeg(java.awt.Color.BLUE);
        shareIntoChannel(server, "image/jpeg", "photo.jpg", photo);
        tapThumbnail(ImageItemViewHolder.class);
        Intent open = nextStarted(intent -> opens(intent, ChannelImagePostActivity.class));

        // The viewer is built from the captured intent, so it receives exactly the extras the
        // channel passed.
        ChannelImagePostActivity viewer = Robolectric.buildActivity(ChannelImagePostActivity.class, open).setup().get();
        // The image loads after setup, so the drawable is polled for rather than read at once.
        assertTrue(StandIn.waitFor(() -> ((ImageView) viewer.findViewById(R.id.full_image)).getDrawable() != null, 10000));
        // With native graphics the layout has real sizes; a height over 300 px shows the image is
        // not left at thumbnail size.
        assertTrue(viewer.findViewById(R.id.full_image).getHeight() > 300);
        // The folder is taken before Save, and the check below expects it to hold only the saved
        // photo.
        File pictures = FileUtil.getPublicDirectory(FileUtil.FileType.Image);
        shadowOf(viewer).clickMenuItem(R.id.menu_save);
        // A length equal to the shared bytes shows Save wrote the photo unchanged rather than a
        // re-encoded copy.
        assertTrue(StandIn.waitFor(() -> pictures.list() != null && pictures.list().length == 1
                && pictures.listFiles()[0].length() == photo.length, 10000));
    }

    // A video post's row shows the clip's length (3 s)
    @Test
    public void videoPostShowsItsLength() {
        describeVideo("clip.mp4");
        // The 4000 zero bytes are only file content; size and length come from the metadata
        // registered by describeVideo.
        shareIntoChannel(server, "video/mp4", "clip.mp4", new byte[4000]);
        main.openChannel("alice_news", null);
        assertTrue(StandIn.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.channel_post_recycler_view);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (list.getChildViewHolder(row) instanceof VideoItemViewHolder) {
                    TextView duration = row.findViewById(R.id.duration);
                    // The first video row found decides the result, since the lambda returns as
                    // soon as it reaches one.
                    return duration.isShown() && "0:03".equals(duration.getText().toString());
                }
            }
            return false;
        }, 10000));
    }

    // A video post plays in the device's player; back from it, the post shows full screen
    // with its play button
    @Test
    public void videoPostPlaysThenShowsFullScreen() {
        describeVideo("clip.mp4");
        shareIntoChannel(server, "video/mp4", "clip.mp4", new byte[4000]);
        tapThumbnail(VideoItemViewHolder.class);
        // Opening the player is an implicit ACTION_VIEW, so it is matched by action rather than by
        // component.
        Intent play = nextStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("video/mp4", play.getType());

        // Delivering RESULT_OK for the player's intent plays the user's return from it, after
        // which the app starts the viewer.
        shadowOf(main).receiveResult(play, Activity.RESULT_OK, null);
        Intent open = nextStarted(intent -> opens(intent, ChannelImagePostActivity.class));
        ChannelImagePostActivity viewer = Robolectric.buildActivity(ChannelImagePostActivity.class, open).setup().get();
        assertNotNull(viewer.findViewById(R.id.btn_play));
        assertTrue(viewer.findViewById(R.id.btn_play).isShown());
    }
}
