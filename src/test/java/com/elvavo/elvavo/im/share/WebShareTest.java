package com.elvavo.elvavo.im.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomRecyclerAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomLocationBubble;
import com.elvavo.elvavo.im.share.location.PreviewLocationFragment;
import com.elvavo.elvavo.im.share.location.SearchLocationType;
import com.elvavo.elvavo.im.share.location.ShareLocationFragment;
import com.elvavo.elvavo.im.share.itunes.ITunesListItemViewHolder;
import com.elvavo.elvavo.im.share.itunes.ITunesPagerFragment;
import com.elvavo.elvavo.im.share.youku.YouKuSearchResultFragment;
import com.elvavo.elvavo.im.share.youku.YouKuShareFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeSearchResultFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareFragment;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.MediaPlaybackService;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexShareFragment;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.DeviceMediaSessions;
import com.elvavo.elvavo.testsupport.DeviceSpeaker;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Sharing from the web services the app names by host, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

    private StandInServer server;
    private ChatSupport.Peer peer;
    private MainActivity main;

    @Before
    public void openChat() throws Exception {
        server = StandIn.startServer();
        peer = ChatSupport.peer(server, "+85261230012", "Bob");
        main = RoomSupport.openChat(server, "+85261230011", peer);
    }

    @After
    public void stop() throws Exception {
        // The room listens to the app-wide event bus: its screen ends with the test.
        java.lang.reflect.Method destroy = Activity.class.getDeclaredMethod("performDestroy");
        destroy.setAccessible(true);
        destroy.invoke(main);
        peer.close();
        server.stop();
    }

    /** The location button of the room's attach panel, as the user taps it. */
    private Fragment shareLocation() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_location).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ShareLocationFragment, 5_000));
        return main.getCurrentFragment();
    }

    // Location from the attach panel: the device's fix lists the nearest places; picking one sends it, and tapping the bubble previews it
    @Test
    public void nearbyPlaceSharedAndPreviewed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Fragment share = shareLocation();
        RecyclerView places = share.getView().findViewById(R.id.recycler_view);
        assertTrue("nearby places listed", StandIn.waitFor(() -> StoreSupport.shows(places, "Statue Square"), 10_000));
        RoomSupport.tap(places, "Statue Square");
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("Statue Square"), 10_000));

        // The bubble shows the place's name and address.
        assertTrue(StandIn.waitFor(() -> addresses().equals(java.util.Set.of("Statue Square / Des Voeux Road Central, Central")), 5_000));
        // A finger on the place's name in its bubble (the tapped bubble was an 8 px strip above it).
        fingerOn(main.findViewById(R.id.text_area));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof PreviewLocationFragment, 5_000));
        assertTrue(StoreSupport.shows(main.getCurrentFragment().getView(), "Statue Square"));
    }

    // A place found by text search around the fix is shared; each place's bubble shows its own address, or no
    // row for one it has not (the contact's place without one showed a blank row, or the other place's address)
    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void searchedPlaceShared() throws Exception {
        String me = StandIn.client().getConfiguration().getUserName();
        String[] contact = {"<area>Statue Square</area>", "<description>Edinburgh Place, Central</description><area>Star Ferry Pier</area>"};
        for (int i = 0; i < contact.length; i++) {
            peer.send("<message type='chat' to='" + me + "' id='p" + i + System.nanoTime() + "'><geoloc xmlns='http://jabber.org/"
                    + "protocol/geoloc'><lat>22.2808</lat><lon>114.16</lon>" + contact[i] + "</geoloc><f xmlns='urn:elvavo:feature' req='28'/>"
                    + "</message>");
        }
        assertTrue(StandIn.waitFor(() -> addresses().size() == 2, 10_000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Fragment share = shareLocation();
        RecyclerView places = share.getView().findViewById(R.id.recycler_view);
        assertTrue(StandIn.waitFor(() -> StoreSupport.shows(places, "Statue Square"), 10_000));
        RoomSupport.search(main, "temple");
        assertTrue("searched place listed", StandIn.waitFor(() -> StoreSupport.shows(places, "Man Mo Temple")
                && !StoreSupport.shows(places, "Statue Square"), 10_000));
        // The search gives the temple no address: its row shows none (it kept the nearby list's address in the reused row).
        TextView address = ((View) RoomSupport.find(places, "Man Mo Temple").getParent()).findViewById(R.id.venus_item_description);
        assertEquals("", address.isShown() ? address.getText().toString() : "");
        RoomSupport.tap(places, "Man Mo Temple");
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("Man Mo Temple"), 10_000));
        // The text search's places come with no vicinity, so the shared temple has no address either.
        java.util.Set<String> expected = java.util.Set.of("Statue Square", "Star Ferry Pier / Edinburgh Place, Central", "Man Mo Temple");
        StandIn.waitFor(() -> addresses().equals(expected), 10_000);
        assertEquals(expected, addresses());
    }

    /** The room's location bubbles as shown: the place's name, then " / " and its address where an address row shows. */
    private java.util.Set<String> addresses() {
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (View bubble : RoomSupport.views(main, R.id.msg_display)) {
            TextView address = bubble.findViewById(R.id.text_description);
            shown.add(((TextView) bubble.findViewById(R.id.text_area)).getText() + (address.isShown() ? " / " + address.getText() : ""));
        }
        return shown;
    }

    // With the Foursquare provider (the debug dialog's switch): nearby venues, one shared
    @Test
    public void foursquareVenueShared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        DebugUtils.setSearchLocationType(SearchLocationType.FOUR_SQUARE);
        Fragment share = shareLocation();
        RecyclerView places = share.getView().findViewById(R.id.recycler_view);
        assertTrue(StandIn.waitFor(() -> StoreSupport.shows(places, "Statue Square"), 10_000));
        RoomSupport.tap(places, "Statue Square");
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("place-statue-square"), 10_000));
    }

    // Two GIFs picked in the GIF picker (the input bar's GIF button) from the server's feed reach the contact
    @Test
    public void twoGifsPickedAndSent() throws Exception {
        java.io.ByteArrayOutputStream gifFile = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gifFile);
        byte[] gif = gifFile.toByteArray();
        server.addGif(Map.of("gfyId", "DancingCat", "title", "Dancing cat", "tags", List.of("cat")), gif);
        server.addGif(Map.of("gfyId", "SleepyDog", "title", "Sleepy dog", "tags", List.of("dog")), gif);
        // The GIF feed's server comes with the login's allocations, which the app applies.
        assertTrue(StandIn.waitFor(() -> server.gifFeedDomain().equals(PrefStore.getZalnomexDomain()), 20_000));
        assertTrue(main.findViewById(R.id.input_gfy_button).isShown());
        main.findViewById(R.id.input_gfy_button).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ZalnomexShareFragment
                && described(main, "Sleepy dog") != null, 10_000));
        described(main, "Dancing cat").performClick();
        described(main, "Sleepy dog").performClick();
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("DancingCat")
                && peer.received().contains("SleepyDog"), 10_000));
    }

    private static View described(android.app.Activity activity, String description) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    // A video searched from the web-video share (attach panel) is sent after its details screen, its title in the bubble
    @Test
    public void youtubeVideoSearchedAndShared() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_web_video).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeShareFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Kittens meet a puppy"), 10_000));
        RoomSupport.search(main, "cat piano");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeSearchResultFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Cat plays the piano"), 10_000));
        RoomSupport.tap(main.getCurrentFragment().getView(), "Cat plays the piano");

        Activity details = RoomSupport.openStarted(main, true);
        assertTrue(StoreSupport.shows(details.getWindow().getDecorView(), "Cat plays the piano"));
        shadowOf(details).clickMenuItem(1001);
        RoomSupport.returnResult(main, details);
        // The contact's player gets the video's id; the room's bubble shows its title.
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received()
                .contains("<attribute name=\"videoId\">YtCatPiano1</attribute>"), 10_000));
        assertTrue("bubble shows the title", StandIn.waitFor(() -> RoomSupport.views(main, R.id.msg_body).stream()
                .anyMatch(body -> ((android.widget.TextView) body).getText().toString().contains("Cat plays the piano")), 10_000));
    }

    // Top songs list; a row's preview plays; a search lists every song that matches, and sending one reaches the contact
    @Test
    public void itunesSongPreviewedAndShared() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_music).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ITunesPagerFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Peak Tram Blues"), 10_000));
        View songs = main.getCurrentFragment().getView();
        View row = (View) RoomSupport.find(songs, "Peak Tram Blues").getParent().getParent();
        assertTrue(StandIn.waitFor(() -> row.findViewById(R.id.iv_btn_play).isShown(), 10_000));
        row.findViewById(R.id.iv_btn_play).performClick();
        assertTrue("preview playing", StandIn.waitFor(() -> ITunesListItemViewHolder.audioPlayer.isPlaying(), 10_000));

        RoomSupport.search(main, "rain");
        assertTrue("both songs with rain listed", StandIn.waitFor(() -> !StoreSupport.shows(songs, "Peak Tram Blues")
                && StoreSupport.shows(songs, "Summer Rain") && StoreSupport.shows(songs, "Rainy Day Song"), 10_000));
        RoomSupport.search(main, "lights");
        assertTrue("both songs with lights listed", StandIn.waitFor(() -> StoreSupport.shows(songs, "Harbour Lights")
                && StoreSupport.shows(songs, "City of Lights"), 10_000));
        ((View) RoomSupport.find(songs, "City of Lights").getParent().getParent()).findViewById(R.id.btn_send).performClick();
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("City of Lights"), 10_000));
    }

    // The YouKu share, opened for the room (nothing in the app opens it), searches; a video's details Send shares it
    @Test
    public void youkuVideoSearchedAndShared() {
        String roomId = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)).getRoomId();
        main.getNavigationManager().beginTransaction().add(FragmentInfo.YOUKU_SHARE).setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .setFragmentProcessor((fragment, info) -> fragment.setArguments(YoutubeShareFragment.createArguments(null, 0, roomId))).commit();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YouKuShareFragment, 5_000));
        RoomSupport.search(main, "noodles");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YouKuSearchResultFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Hand-pulled noodles"), 10_000));
        RoomSupport.tap(main.getCurrentFragment().getView(), "Hand-pulled noodles");

        Activity details = RoomSupport.openStarted(main, false);
        assertTrue(StoreSupport.shows(details.getWindow().getDecorView(), "Hand-pulled noodles"));
        assertTrue(shadowOf(RoomSupport.first(details.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl()
                .endsWith("/XYK0002NOODL"));
        shadowOf(details).clickMenuItem(1001);
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("XYK0002NOODL"), 10_000));
    }

    // The contact's YouKu, YouTube, iTunes, GIF, sticker, voice sticker, location and music file bubbles are each
    // as tall as their content, several on screen at once (each filled the list), their hidden rows off screen and the
    // selection's holder around them, the GIF at its size, the play and menu
    // controls a finger's size and the location's map snapshot a picture (it was 8x8 px); a finger on the received YouKu
    // video's thumbnail opens it; the music file's bubble shows its title and its play control plays it, the room's player
    // bar naming it
    @Test
    @Config(qualifiers = "w360dp-h900dp", shadows = {DeviceSpeaker.class, DeviceMediaSessions.Controller.class,
            DeviceMediaSessions.Session.class})
    public void receivedBubblesFitTheirContentAndYoukuVideoOpens() throws Exception {
        // Frames come with the device's clock: an endless animation (a file bubble's spinner)
        // would otherwise draw frame after frame without the clock ever moving on.
        ShadowChoreographer.setPaused(true);
        String image = "http://127.0.0.1:" + server.httpPort() + "/web/image/";
        String[] resources = {"network='youku' type='remote'>" + attributes("videoId", "XYK0002NOODL", "videoName",
                "Hand-pulled noodles", "duration", "420", "viewCount", "1530000", "thumbnail", image + "XYK0002NOODL?size=200x112"),
                "network='youtube' type='remote'>" + attributes("videoId", "YtCatPiano1", "videoName", "Cat plays the piano",
                "duration", "192", "thumbnail", image + "YtCatPiano1?size=120x90"),
                "network='itunes' type='remote'>" + attributes("trackId", "1004", "trackName", "City of Lights", "artistName",
                "Neon Signs", "artworkUrl", image + "track-1004?size=100x100"),
                "type='zalnomex'>" + attributes("gfyId", "DancingCat", "gifUrl", image + "cat?size=200x150", "gfyWidth", "200",
                "gfyHeight", "150"),
                "type='sticker' id='sticker1' packageId='pack.sticker'>",
                "type='voice_sticker' id='voice_sticker1' packageId='pack.voice_sticker'>"};
        String me = StandIn.client().getConfiguration().getUserName();
        // The user has let the app use the device's storage, where the room keeps the files it fetches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < resources.length; i++) {
            peer.send("<message type='chat' to='" + me + "' id='w" + i + "'><resource xmlns='urn:elvavo:resource' "
                    + resources[i] + "</resource></message>");
        }
        peer.send("<message type='chat' to='" + me + "' id='w6'><geoloc xmlns='http://jabber.org/protocol/geoloc'><lat>22.2808</lat>"
                + "<lon>114.16</lon><area>Statue Square</area></geoloc><f xmlns='urn:elvavo:feature' req='28'/></message>");
        // A song as a file (PCM in a WAV container: the player reads the container from the data, as on a device).
        java.io.ByteArrayOutputStream song = new java.io.ByteArrayOutputStream();
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(
                new byte[16000 * 20]), new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false), 8000 * 20),
                javax.sound.sampled.AudioFileFormat.Type.WAVE, song);
        peer.sendMedia(me, "w7", song.toByteArray(), "Harbour Song.mp3", "audio/mpeg", 0, null, null);
        RecyclerView list = (RecyclerView) RoomSupport.views(main, View.NO_ID).stream().filter(view -> view instanceof RecyclerView
                && ((RecyclerView) view).getAdapter() instanceof RoomRecyclerAdapter).findFirst().get();
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 8, 10_000));

        java.util.Set<Class<?>> kinds = new java.util.HashSet<>();
        int youku = -1;
        int music = -1;
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = Math.max(shown, list.getChildCount());
            if (list.findViewHolderForAdapterPosition(i) instanceof ChatRoomBubble bubble) {
                kinds.add(bubble.getClass());
                youku = "w0".equals(bubble.getMessage().messageId) ? i : youku;
                music = "w7".equals(bubble.getMessage().messageId) ? i : music;
                ViewGroup root = (ViewGroup) bubble.itemView;
                int content = 0;
                for (int c = 0; c < root.getChildCount(); c++) {
                    content += root.getChildAt(c).getVisibility() == View.GONE ? 0 : root.getChildAt(c).getHeight();
                }
                assertEquals(bubble.getClass().getSimpleName() + " in a list of " + list.getHeight() + " px", content, root.getHeight());
                // The unread bar's text shows only with its bar, above the bubble; the reply and forwarded-from rows hidden
                // with their holders are off screen; the holder that shows the selection wraps the bubble down to its foot
                // (the rows showed below the bubble, the bar's text too, and the holder was 0 px high above them).
                String name = bubble.getClass().getSimpleName();
                View bar = root.findViewById(R.id.unread_bar);
                View holder = root.findViewById(R.id.mms_layout_view_parent);
                assertTrue(name + " unread bar", root.findViewById(R.id.text_unread_bar).isShown() == bar.isShown()
                        && (!bar.isShown() || bar.getBottom() <= holder.getTop()));
                for (int id : new int[] {R.id.reply_bubble_title, R.id.text_forwarded_from_value}) {
                    assertTrue(name, !root.findViewById(id).isShown());
                }
                assertEquals(name, root.getHeight(), holder.getBottom());
                // The GIF shows at its own size (200x150 dp), in the frame the bubble sizes (it was 1 px high beside it).
                View gif = root.findViewById(R.id.msg_zalnomex);
                assertTrue("GIF " + (gif == null ? 0 : gif.getHeight()) + " px high", gif == null || gif.getHeight() == 150);
                // Its play or menu control is a finger's size (they were the 8 px icon's height, or 0 px).
                for (int id : new int[] {R.id.media_control_button, R.id.btn_menu, R.id.btn_play}) {
                    View control = root.findViewById(id);
                    assertTrue(bubble.getClass().getSimpleName(), control == null || !control.isClickable() || control.getHeight() >= 48);
                }
                // The location's map snapshot is a picture of the bubble's size (it was 8x8 px).
                View map = root.findViewById(R.id.msg_image);
                assertTrue("map", !(bubble instanceof ChatRoomLocationBubble)
                        || StandIn.waitFor(() -> map.getWidth() >= 100 && map.getHeight() >= 100, 5_000));
                // The place has no address: no blank row under its name (it was 19 px high).
                assertTrue("address row", !(bubble instanceof ChatRoomLocationBubble) || !root.findViewById(R.id.text_description).isShown());
            }
        }
        assertTrue(kinds + " with at most " + shown + " on screen", kinds.size() == 8 && shown >= 3);

        list.scrollToPosition(youku);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A tap counts only on a row the list has laid out since its last change (AbsViewHolder.onClick drops it at
        // NO_POSITION), and not while the list still scrolls (its touch stops the scroll); the room may scroll itself.
        int youkuRow = youku;
        assertTrue("thumbnail shown", StandIn.waitFor(() -> {
            if (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || list.hasPendingAdapterUpdates()) {
                return false;
            }
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(youkuRow);
            View thumbnail = row == null ? null : row.itemView.findViewById(R.id.msg_image);
            android.graphics.Rect seen = new android.graphics.Rect();
            if (thumbnail != null && thumbnail.getGlobalVisibleRect(seen)) {
                int[] at = new int[2];
                thumbnail.getLocationInWindow(at);
                if (seen.contains(at[0] + thumbnail.getWidth() / 2, at[1] + thumbnail.getHeight() / 2)) {
                    return true;
                }
            }
            list.scrollToPosition(youkuRow);
            return false;
        }, 10_000));
        fingerOn(list.findViewHolderForAdapterPosition(youku).itemView.findViewById(R.id.msg_image));
        Activity video = RoomSupport.openStarted(main, false);
        assertTrue(StoreSupport.shows(video.getWindow().getDecorView(), "Hand-pulled noodles"));
        assertTrue(shadowOf(RoomSupport.first(video.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl()
                .endsWith("/XYK0002NOODL"));

        list.scrollToPosition(music);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View bubble = list.findViewHolderForAdapterPosition(music).itemView;
        assertEquals("Harbour Song.mp3", ((TextView) bubble.findViewById(R.id.title)).getText().toString());
        fingerOn(bubble.findViewById(R.id.btn_play_pause));
        MediaControllerCompat player = new MediaControllerCompat(main, StandIn.runStarted(MediaPlaybackService.class).getSessionToken());
        assertTrue("playing", StandIn.waitFor(() -> player.getPlaybackState() != null
                && player.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && "w7".equals(player.getMetadata().getDescription().getMediaId()), 30_000));
        // The room shows the collapsed player bar, naming the song.
        View bar = main.findViewById(R.id.mp_container);
        assertTrue("player bar", StandIn.waitFor(() -> bar.isShown() && StoreSupport.shows(bar, "Harbour Song.mp3"), 10_000));
        // A finger on the bar opens the player, showing the song's title and, once the session's queue comes, its row
        fingerOn(bar);
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(sheet, "Harbour Song.mp3") != null
                && MainSupport.shown(sheet.findViewById(R.id.playlist), "Harbour Song.mp3") != null, 10_000));
    }

    /** A finger's tap on the middle of the view: touch down and up on the screen there, through the window's views. */
    private static void fingerOn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // A YouKu video the contact shares without a duration or view count shows its name (binding its bubble threw)
    @Test
    public void youkuVideoWithoutDurationShown() throws Exception {
        String me = StandIn.client().getConfiguration().getUserName();
        peer.send("<message type='chat' to='" + me + "' id='w0'><resource xmlns='urn:elvavo:resource' network='youku' type='remote'>"
                + attributes("videoId", "XYK0002NOODL", "videoName", "Hand-pulled noodles", "thumbnail",
                "http://127.0.0.1:" + server.httpPort() + "/web/image/XYK0002NOODL?size=200x112") + "</resource></message>");
        assertTrue(StandIn.waitFor(() -> StoreSupport.shows(main.getWindow().getDecorView(), "Hand-pulled noodles"), 10_000));
    }

    /** A remote resource's metadata as a client writes it, from name and value pairs. */
    private static String attributes(String... pairs) {
        StringBuilder metadata = new StringBuilder("<metadata>");
        for (int i = 0; i < pairs.length; i += 2) {
            metadata.append("<attribute name='").append(pairs[i]).append("'>").append(pairs[i + 1]).append("</attribute>");
        }
        return metadata.append("</metadata>").toString();
    }

    // Check: a search with no match shows the no-result text and lists nothing
    @Test
    public void youtubeSearchWithoutMatchShowsNoResult() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_web_video).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeShareFragment, 5_000));
        RoomSupport.search(main, "zebra crossing");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeSearchResultFragment
                && main.getCurrentFragment().getView().findViewById(R.id.tv_no_result).isShown(), 10_000));
        assertTrue(((android.widget.ListView) main.getCurrentFragment().getView().findViewById(android.R.id.list)).getCount()
                <= ((android.widget.ListView) main.getCurrentFragment().getView().findViewById(android.R.id.list)).getFooterViewsCount());
    }

    // Check: a video of whole minutes ("PT8M") reads 8:00 (it read 0:08), and a search with one match lists it
    // without the no-result text
    @Test
    public void youtubeSearchShowsMinutesAndNoNoResult() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_web_video).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeShareFragment, 5_000));
        RoomSupport.search(main, "tram");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeSearchResultFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Tram ride through Central"), 10_000));
        assertTrue(StoreSupport.shows(main.getCurrentFragment().getView(), "8:00"));
        assertTrue(!main.getCurrentFragment().getView().findViewById(R.id.tv_no_result).isShown());
    }
}
