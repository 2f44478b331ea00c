package com.elvavo.elvavo.im.fragment.chatRoom.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.camera.chat_camera.CameraActivityNew;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomRecyclerAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomBubble;
import com.elvavo.elvavo.imageeditor.PickImageSessionActivity;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediagallery.ChatRoomCaptionMediaPagerActivity;
import com.elvavo.elvavo.mediagallery.ChatRoomMediaGridActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediaedit.MultiMediaEditActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafile.MultipleMediaFileActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MainAlbumActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.utils.ElvavoFileUtil;
import com.m800.sdk.IM800Message;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/**
 * Media in a one-to-one chat room, from the room the app opens with a second user on the stand-in
 * server: photos from the gallery and the camera, videos, self-destructing images, files, the
 * room's shared media. A tall screen, so that the room shows
 * several media bubbles at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class RoomMediaTest {

    private StandInServer server;
    private StandIn.Account me;
    private ChatSupport.Peer peer;
    private MainActivity main;
    private ElvavoChatRoom room;
    /** The gallery's picker that pickTwoPhotos picked in. */
    private MultipleMediaFileActivity files;

    @Before
    public void openRoom() throws Exception {
        // Frames come with the device's clock: an endless animation (a file bubble's spinner)
        // would otherwise draw frame after frame without the clock ever moving on.
        ShadowChoreographer.setPaused(true);
        server = StandIn.startServer();
        me = StandIn.signUp(server, "+85261240001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261240002", "Bob");
        MediaSupport.install();
        MediaSupport.publicFolders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid));
        main.openChatRoom(room);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_attach_button) != null, 10_000));
    }

    @After
    public void stop() throws Exception {
        // The room listens to the app-wide event bus: its screen ends with the test.
        Method destroy = Activity.class.getDeclaredMethod("performDestroy");
        destroy.setAccessible(true);
        destroy.invoke(main);
        peer.close();
        server.stop();
    }

    // Two gallery photos picked from the room's attach action, each captioned in the edit
    // screen (the second after a tap on its tile) and sent: both reach the contact, each with its
    // own caption, and the files are on the file server; the edit screen offers no Send button of
    // its own (its Done sends)
    @Test
    public void twoGalleryPhotosCaptionedAndSent() throws Exception {
        MultiMediaEditActivity edit = pickTwoPhotos();
        // The caption field shows below the photo, which takes the screen's rest
        ViewPager pager = edit.findViewById(R.id.pager);
        assertTrue(StandIn.waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.media_thumbnail).getHeight() > 400, 5_000));
        assertTrue(edit.findViewById(R.id.text_caption).getHeight() > 30);
        assertFalse(edit.findViewById(R.id.btnSend).isShown());
        ((EditText) edit.findViewById(R.id.text_caption)).setText("Forest walk");
        captionTile(edit, 1, "Beach at noon");
        shadowOf(edit).clickMenuItem(1001);

        assertTrue(StandIn.waitFor(() -> count(peer.received(), "<url>") == 2, 20_000));
        Matcher messages = Pattern.compile("<body>([^<]*)</body><file[^>]*><url>([^<]+)</url>").matcher(peer.received());
        List<String> captions = new ArrayList<>();
        while (messages.find()) {
            captions.add(messages.group(1));
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(new URL(messages.group(2)).openStream().readAllBytes()));
            assertEquals(320, photo.getWidth());
        }
        captions.sort(null);
        assertEquals(Arrays.asList("Beach at noon", "Forest walk"), captions);
    }

    // A picked photo removed in the edit screen with the delete button on its tile
    @Test
    public void pickedPhotoRemovedInEditScreen() throws Exception {
        MultiMediaEditActivity edit = pickTwoPhotos();
        GridView tiles = edit.findViewById(R.id.gridview);
        assertTrue(StandIn.waitFor(() -> tiles.getChildCount() > 0, 5_000));
        View delete = tiles.getChildAt(0).findViewById(R.id.image_delete);
        assertTrue(delete.getWidth() + "x" + delete.getHeight(), delete.isShown() && delete.getWidth() >= 48 && delete.getHeight() >= 48);
        MainSupport.tap(delete);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(edit.getWindow().getDecorView(), "1/10") != null, 5_000));
        assertEquals(1, RoomSupport.views(edit, R.id.grid_image_item).stream().filter(View::isShown).count());
    }

    // Below the limit the edit screen's strip ends with a tile that adds photos; a tap on
    // it goes back to the picker, the two still picked; a third picked there is sent with them,
    // each with its caption, and Send returns to the room
    @Test
    public void morePhotosAddedFromEditScreen() throws Exception {
        MediaSupport.addPhoto("Camera", "hill.jpg", Color.RED, 500L);
        MultiMediaEditActivity edit = pickTwoPhotos();
        GridView tiles = edit.findViewById(R.id.gridview);
        assertTrue(StandIn.waitFor(() -> tiles.getChildCount() == 3, 5_000));
        View add = tiles.getChildAt(2).findViewById(R.id.grid_add_item);
        assertTrue(add.getWidth() + "x" + add.getHeight(), add.isShown() && add.getWidth() >= 72 && add.getHeight() >= 72);
        captionTile(edit, 0, "Forest walk");
        captionTile(edit, 1, "Beach at noon");
        tiles.performItemClick(tiles.getChildAt(2), 2, 2);
        assertTrue(edit.isFinishing());
        // The picker under the edit screen shows again, the two still picked
        assertFalse("the picker closed at the tick", files.isFinishing());
        assertEquals("2 of 10 selected", files.getSupportActionBar().getTitle().toString());
        ((GridView) files.findViewById(R.id.asset_grid)).performItemClick(null, 2, 2);
        shadowOf(files).clickMenuItem(1001);
        MultiMediaEditActivity more = Robolectric.buildActivity(MultiMediaEditActivity.class, next(main)).setup().get();
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(more.getWindow().getDecorView(), "3/10") != null, 5_000));
        captionTile(more, 2, "Hill at dusk");
        shadowOf(more).clickMenuItem(1001);

        assertTrue(StandIn.waitFor(() -> count(peer.received(), "<url>") == 3, 20_000));
        Matcher bodies = Pattern.compile("<body>([^<]*)</body><file").matcher(peer.received());
        List<String> captions = new ArrayList<>();
        while (bodies.find()) {
            captions.add(bodies.group(1));
        }
        captions.sort(null);
        assertEquals(Arrays.asList("Beach at noon", "Forest walk", "Hill at dusk"), captions);
        Intent back = next(more);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainSupport.newIntent(main, back);
        // Bob's room again, with the three photos
        assertTrue(StandIn.waitFor(() -> RoomSupport.views(main, R.id.msg_display).stream().filter(View::isShown).count() == 3, 10_000));
    }

    /** A tap on the edit screen's tile of this photo, then its caption typed. */
    private static void captionTile(MultiMediaEditActivity edit, int tile, String caption) {
        GridView tiles = edit.findViewById(R.id.gridview);
        ViewPager pager = edit.findViewById(R.id.pager);
        assertTrue(StandIn.waitFor(() -> tiles.getChildCount() > tile, 5_000));
        tiles.performItemClick(tiles.getChildAt(tile), tile, tile);
        assertTrue(StandIn.waitFor(() -> pager.getCurrentItem() == tile, 5_000));
        ((EditText) edit.findViewById(R.id.text_caption)).setText(caption);
    }

    // Error path: photos sent while the servers cannot be reached end failed in the room
    @Test
    public void photoSentOfflineEndsFailed() throws Exception {
        MultiMediaEditActivity edit = pickTwoPhotos();
        // The device goes offline: the servers are out of reach and the connection drops.
        server.stop();
        StandIn.client().disconnectChannel();
        assertTrue(StandIn.waitFor(() -> !StandIn.client().isConnected(), 10_000));
        shadowOf(edit).clickMenuItem(1001);

        assertTrue(StandIn.waitFor(() -> photoStatuses().equals(Arrays.asList(
                IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED, IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED)), 20_000));
    }

    // Photos the contact sends are shown in the room, downloaded on a tap and opened;
    // the room's media grid lists both and opens the one picked, with its caption and sender in
    // view at a readable size
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void sharedPhotosListedAndOpened() throws Exception {
        peer.sendMedia(me.jid, "p1", MediaSupport.jpeg(Color.RED), "red.jpg", "image/jpeg", 4, "red one",
                MediaSupport.jpeg(Color.RED));
        peer.sendMedia(me.jid, "p2", MediaSupport.jpeg(Color.YELLOW), "yellow.jpg", "image/jpeg", 4, null,
                MediaSupport.jpeg(Color.YELLOW));
        assertTrue(StandIn.waitFor(() -> RoomSupport.views(main, R.id.msg_display).size() == 2, 10_000));
        // A received photo downloads on its first tap and opens on the next.
        RoomSupport.views(main, R.id.msg_display).get(0).performClick();
        assertTrue(StandIn.waitFor(() -> RoomSupport.fetched("p1") || RoomSupport.fetched("p2"), 10_000));
        // Bob is no contact: the app names him once it has stored his profile (read from the store:
        // asking for his name asks for the profile anew, which holds back the app's batched query).
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory$UserProfile.findByJid(peer.jid) != null, 10_000));
        RoomSupport.views(main, R.id.msg_display).get(0).performClick();
        ChatRoomCaptionMediaPagerActivity pager = Robolectric.buildActivity(ChatRoomCaptionMediaPagerActivity.class,
                next(main)).setup().get();

        shadowOf(pager).clickMenuItem(1100);
        ChatRoomMediaGridActivity grid = Robolectric.buildActivity(ChatRoomMediaGridActivity.class, next(pager)).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        assertTrue(StandIn.waitFor(() -> cells.getAdapter().getCount() == 2, 10_000));
        assertTrue(cells.getHeight() > 300);
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.thumb).performClick();
        pager = Robolectric.buildActivity(ChatRoomCaptionMediaPagerActivity.class, next(grid)).setup().get();
        TextView caption = pager.findViewById(R.id.tv_caption);
        assertTrue(StandIn.waitFor(() -> "red one".contentEquals(caption.getText()), 10_000));
        String sender = ((TextView) pager.findViewById(R.id.tv_sender)).getText().toString();
        assertTrue(sender, sender.startsWith("Bob - "));
        for (int text : new int[]{R.id.tv_caption, R.id.tv_sender}) {
            View shown = pager.findViewById(text);
            assertTrue(shown.getGlobalVisibleRect(new Rect()) && shown.getHeight() >= 16);
        }
    }

    // A photo opened from the room is shared out from its full-screen pager: the share
    // sheet offers the image through the app's file provider, and its URI opens to the photo
    @Test
    public void photoSharedOutFromPager() throws Exception {
        byte[] red = MediaSupport.jpeg(Color.RED);
        peer.sendMedia(me.jid, "s1", red, "red.jpg", "image/jpeg", 4, null, red);
        assertTrue(StandIn.waitFor(() -> RoomSupport.views(main, R.id.msg_display).size() == 1, 10_000));
        RoomSupport.views(main, R.id.msg_display).get(0).performClick();
        assertTrue(StandIn.waitFor(() -> RoomSupport.fetched("s1"), 10_000));
        RoomSupport.views(main, R.id.msg_display).get(0).performClick();
        ChatRoomCaptionMediaPagerActivity pager = Robolectric.buildActivity(ChatRoomCaptionMediaPagerActivity.class,
                next(main)).setup().get();
        ViewGroup pages = pager.findViewById(R.id.pager);
        assertTrue(StandIn.waitFor(() -> "1 / 1".contentEquals(pager.getSupportActionBar().getTitle())
                && pages.getChildCount() == 1, 10_000));

        shadowOf(pager).clickMenuItem(1110);
        // The share sheet, past any screen the room's taps opened before it.
        Intent[] chooser = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (chooser[0] = shadowOf(pager).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()), 10_000));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            BufferedImage photo = ImageIO.read(in);
            assertEquals(320, photo.getWidth());
            Color middle = new Color(photo.getRGB(160, 120));
            assertTrue(middle.toString(), middle.getRed() > 200 && middle.getGreen() < 50);
        }
    }

    // A photo taken with the in-app camera from the room's attach action reaches the
    // contact; the file server holds the camera's picture
    @Test
    public void cameraPhotoSent() throws Exception {
        takePhotoFromAttachPanel(R.id.btn_camera);

        assertTrue(StandIn.waitFor(() -> count(peer.received(), "<url>") == 1, 20_000));
        Matcher url = Pattern.compile("<url>([^<]+)</url>").matcher(peer.received());
        assertTrue(url.find());
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(new URL(url.group(1)).openStream().readAllBytes()));
        assertTrue(photo.getWidth() > 0);
    }

    // Error path: without the camera permission the camera screen asks for it and shows
    // no camera; once granted, the camera comes up and the shutter works
    @Test
    public void cameraAsksForItsPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_camera).performClick();
        Activity session = Robolectric.buildActivity(PickImageSessionActivity.class, next(main)).setup().get();
        CameraActivityNew camera = Robolectric.buildActivity(CameraActivityNew.class, next(session)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        assertEquals(302, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertTrue(camera.getSupportFragmentManager().findFragmentByTag("camera") == null);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(302, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        View shutter = camera.findViewById(R.id.capture);
        assertTrue(StandIn.waitFor(shutter::isEnabled, 5_000));
        tap(shutter);
        assertTrue(StandIn.waitFor(camera::isFinishing, 5_000));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    // A video picked in the gallery's video tab, captioned and sent: its thumbnail and
    // length go with it, and the contact can fetch the video from the file server
    @Test
    public void galleryVideoSent() throws Exception {
        File video = MediaSupport.addVideo("Camera", "clip.mp4", 3_000L, 1_000L);
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_gallery).performClick();
        MainAlbumActivity album = Robolectric.buildActivity(MainAlbumActivity.class, next(main)).setup().get();
        album.findViewById(R.id.create_gallery_btn_video).performClick();
        GridView albums = album.findViewById(R.id.gridview);
        assertTrue(StandIn.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1, 5_000));
        albums.performItemClick(null, 0, 0);
        MultipleMediaFileActivity files = Robolectric.buildActivity(MultipleMediaFileActivity.class, next(album)).setup().get();
        ((GridView) files.findViewById(R.id.asset_grid)).performItemClick(null, 0, 0);
        MultiMediaEditActivity edit = Robolectric.buildActivity(MultiMediaEditActivity.class, next(main)).setup().get();
        ((EditText) edit.findViewById(R.id.text_caption)).setText("our clip");
        shadowOf(edit).clickMenuItem(1001);

        assertTrue(StandIn.waitFor(() -> count(peer.received(), "<url>") == 1, 20_000));
        String message = peer.received();
        assertTrue(message, message.contains("<body>our clip</body>") && message.contains("mime-type=\"video/mp4\""));
        assertTrue(message, message.contains("duration=\"3.0\"") && message.contains("urn:xmpp:bob"));
        Matcher url = Pattern.compile("<url>([^<]+)</url>").matcher(message);
        assertTrue(url.find());
        assertArrayEquals(Files.readAllBytes(video.toPath()), new URL(url.group(1)).openStream().readAllBytes());
    }

    // A self-destructing image taken with the room's ephemeral option reaches the
    // contact as an ephemeral message; one that comes in shows its countdown, is shown while its
    // bubble is held, closes when its seconds run out and is gone once let go
    @Test
    public void ephemeralImageSentViewedAndGone() throws Exception {
        takePhotoFromAttachPanel(R.id.btn_shred);
        assertTrue(StandIn.waitFor(() -> peer.received().contains("urn:elvavo:ephemeral"), 20_000));
        Matcher sent = Pattern.compile("(<data xmlns=\"urn:xmpp:bob\".*?</data>).*?(<ephemeral[^>]*/>)", Pattern.DOTALL)
                .matcher(peer.received());
        assertTrue(sent.find());
        assertTrue(sent.group(2), sent.group(2).contains("ttl=\"10\""));

        // The image comes back from the contact (an ephemeral image opens only with the key of
        // the device that sealed it: the app's own).
        // It comes with 3 seconds to be seen.
        peer.send("<message type='chat' to='" + me.jid + "' id='e1'>" + sent.group(1) + sent.group(2).replace("ttl=\"10\"", "ttl=\"3\"")
                + "<f xmlns='urn:elvavo:feature' req='9'/></message>");
        assertTrue(StandIn.waitFor(() -> bubble("e1") != null, 10_000));
        TextView countdown = bubble("e1").findViewById(R.id.ephemeral_msg_count_down);
        assertEquals(main.getString(R.string.ephemeral_view_sec, "03 "), countdown.getText().toString());
        View held = bubble("e1").findViewById(R.id.msg_display);
        long now = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(StandIn.waitFor(() -> shownImage() != null, 10_000));
        // Still held: the seconds run out, the image closes and the bubble reads expired.
        assertTrue(StandIn.waitFor(() -> shownImage() == null && bubble("e1") != null && main.getString(R.string.expired)
                .contentEquals(((TextView) bubble("e1").findViewById(R.id.ephemeral_msg_count_down)).getText()), 15_000));

        held.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(StandIn.waitFor(() -> shownImage() == null && bubble("e1") == null, 10_000));
    }

    // With photos not downloaded by themselves, a photo the contact sent shows its thumbnail again
    // when the room is reopened after the system cleared the app's cache, not the grey placeholder
    @Test
    public void photoThumbnailShownAgainAfterCacheCleared() throws Exception {
        for (DataUsageSettingsUtils.NetworkType network : DataUsageSettingsUtils.NetworkType.values()) {
            DataUsageSettingsUtils.setEnabledMediaTypes(network, new ArrayList<>());
        }
        peer.sendMedia(me.jid, "p-sea", MediaSupport.jpeg(Color.BLUE), "sea.jpg", "image/jpeg", 4, null, MediaSupport.jpeg(Color.BLUE));
        assertTrue(StandIn.waitFor(() -> bubble("p-sea") != null && showsPicture("p-sea"), 10_000));
        ElvavoFileUtil.deleteRecursively(main.getCacheDir());
        main.onBackPressed();
        main.openChatRoom(room);
        assertTrue(StandIn.waitFor(() -> bubble("p-sea") != null && showsPicture("p-sea"), 10_000));
    }

    private boolean showsPicture(String messageId) {
        return !(((ImageView) bubble(messageId).findViewById(R.id.msg_image)).getDrawable() instanceof ColorDrawable);
    }

    // A PDF and a text file picked from the room's attach action reach the contact as
    // file messages with their names, and the file server holds them; the room lists each once,
    // with its name
    @Test
    public void twoKindsOfFilesSent() throws Exception {
        File pdf = document("report.pdf", "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n");
        File text = document("notes.txt", "pack the tent\n");
        pickDocument(Uri.fromFile(pdf));
        assertTrue(StandIn.waitFor(() -> count(peer.received(), "<url>") == 1, 20_000));
        pickDocument(Uri.fromFile(text));
        assertTrue(StandIn.waitFor(() -> count(peer.received(), "<url>") == 2, 20_000));

        Matcher urls = Pattern.compile("name=\"([^\"]+)\"[^>]*><url>([^<]+)</url>").matcher(peer.received());
        for (File sent : new File[]{pdf, text}) {
            assertTrue(urls.find());
            assertEquals(sent.getName(), urls.group(1));
            assertArrayEquals(Files.readAllBytes(sent.toPath()), new URL(urls.group(2)).openStream().readAllBytes());
        }
        // The open room lists each file once, under its name
        List<String> names = new ArrayList<>();
        StandIn.waitFor(() -> fileNames(names).equals(Arrays.asList("notes.txt", "report.pdf")), 10_000);
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), names);
    }

    /** The names the room's file bubbles show, newest first. */
    private List<String> fileNames(List<String> names) {
        names.clear();
        for (View name : RoomSupport.views(main, R.id.file_name)) {
            names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    // A PDF the contact sends shows as a file bubble with its name; a tap downloads it, the
    // next opens it in the device's PDF viewer
    @Test
    public void receivedFileDownloadedAndOpened() throws Exception {
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
        peer.sendMedia(me.jid, "f1", pdf, "plan.pdf", "application/pdf", 0, null, null);
        assertTrue(StandIn.waitFor(() -> bubble("f1") != null, 10_000));
        assertEquals("plan.pdf", ((TextView) bubble("f1").findViewById(R.id.file_name)).getText().toString());
        bubble("f1").findViewById(R.id.msg_display).performClick();
        assertTrue(StandIn.waitFor(() -> RoomSupport.fetched("f1") && bubble("f1") != null
                && ((ChatRoomBubble) bubbleHolder("f1")).getMessage().getMediaInfo().localPath != null, 10_000));

        // The device has a PDF viewer.
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewerActivity");
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        packages.addIntentFilterForActivity(viewer, pdfs);
        bubble("f1").findViewById(R.id.msg_display).performClick();
        Intent chooser = next(main);
        Intent opened = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(opened.getData())) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
    }

    // Error path: a file over the 200 MB limit is not sent and the room says it is too large
    @Test
    public void fileOverSizeLimitRefused() throws Exception {
        File big = new File(new File(Environment.getExternalStorageDirectory(), "Download"), "movie.mkv");
        big.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(201L * 1024 * 1024);
        }
        pickDocument(Uri.fromFile(big));
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        assertEquals(main.getString(R.string.file_too_large), shownText(ShadowDialog.getLatestDialog()));
    }

    // Error path: refusing a file over the 200 MB limit leaves the user's own file on the device
    @Test
    public void fileOverSizeLimitKeptOnDevice() throws Exception {
        File big = new File(new File(Environment.getExternalStorageDirectory(), "Download"), "holiday.mkv");
        big.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(201L * 1024 * 1024);
        }
        pickDocument(Uri.fromFile(big));
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        assertEquals(main.getString(R.string.file_too_large), shownText(ShadowDialog.getLatestDialog()));
        assertTrue(big.exists());
        assertEquals(201L * 1024 * 1024, big.length());
    }

    private static String shownText(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static File document(String name, String content) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Download"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The document picker (a device app) returns this document to the room's attach action. */
    private void pickDocument(Uri document) {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_document).performClick();
        Intent pick = next(main);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
    }

    /** The room's bubble of this message, or null when the room does not show it. */
    private View bubble(String messageId) {
        RecyclerView.ViewHolder holder = bubbleHolder(messageId);
        return holder == null ? null : holder.itemView;
    }

    private RecyclerView.ViewHolder bubbleHolder(String messageId) {
        for (View list : RoomSupport.views(main, View.NO_ID)) {
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() instanceof RoomRecyclerAdapter) {
                for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = ((RecyclerView) list).getChildViewHolder(((RecyclerView) list).getChildAt(i));
                    if (holder instanceof ChatRoomBubble && ((ChatRoomBubble) holder).getMessage() != null
                            && messageId.equals(((ChatRoomBubble) holder).getMessage().messageId)) {
                        return holder;
                    }
                }
            }
        }
        return null;
    }

    /** The image the room shows over its messages (an ephemeral image being viewed), or null. */
    private Drawable shownImage() {
        for (View view : RoomSupport.views(main, View.NO_ID)) {
            // The message list's frame holds the room's theme background (child 0) behind the list.
            if (view instanceof ImageView && view.isShown() && view.getParent() instanceof FrameLayout
                    && ((ViewGroup) view.getParent()).getChildAt(1) instanceof RecyclerView
                    && ((ViewGroup) view.getParent()).indexOfChild(view) > 1) {
                return ((ImageView) view).getDrawable();
            }
        }
        return null;
    }

    /** A finished screen's result goes back to the screen that asked for it. */
    /** The attach panel's camera button (plain or self-destructing) takes a photo with the chat camera. */
    private void takePhotoFromAttachPanel(int button) {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(button).performClick();
        Intent sessionIntent = next(main);
        Activity session = Robolectric.buildActivity(PickImageSessionActivity.class, sessionIntent).setup().get();
        Intent cameraIntent = next(session);
        CameraActivityNew camera = Robolectric.buildActivity(CameraActivityNew.class, cameraIntent).setup().get();
        View shutter = camera.findViewById(R.id.capture);
        assertTrue(StandIn.waitFor(shutter::isEnabled, 5_000));
        tap(shutter);
        returnResult(camera, session, cameraIntent);
        returnResult(session, main, sessionIntent);
    }

    private static void returnResult(Activity finished, Activity caller, Intent request) {
        assertTrue(StandIn.waitFor(finished::isFinishing, 10_000));
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Two photos in the gallery, picked as a user does: attach, gallery, the album, a long press
     * on one and a tap on the other, then the tick; the edit screen opens with both.
     */
    private MultiMediaEditActivity pickTwoPhotos() throws Exception {
        MediaSupport.addPhoto("Camera", "beach.jpg", Color.BLUE, 1_000L);
        MediaSupport.addPhoto("Camera", "forest.jpg", Color.GREEN, 2_000L);
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_gallery).performClick();
        MainAlbumActivity album = Robolectric.buildActivity(MainAlbumActivity.class, next(main)).setup().get();
        GridView albums = album.findViewById(R.id.gridview);
        assertTrue(StandIn.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1, 5_000));
        albums.performItemClick(null, 0, 0);

        files = Robolectric.buildActivity(MultipleMediaFileActivity.class, next(album)).setup().get();
        GridView photos = files.findViewById(R.id.asset_grid);
        assertTrue(photos.getAdapter().getCount() >= 2);
        // The picker's bar is at its top and the photos fill the rows below it, three a row (the bar was under the grid).
        View bar = files.findViewById(R.id.toolbar);
        assertTrue(StandIn.waitFor(() -> bar.getBottom() > 0 && bar.getBottom() <= photos.getTop() && photos.getNumColumns() == 3, 2_000));
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
        photos.performItemClick(null, 1, 1);
        shadowOf(files).clickMenuItem(1001);
        return Robolectric.buildActivity(MultiMediaEditActivity.class, next(main)).setup().get();
    }

    private Intent next(Activity from) {
        Intent[] next = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5_000));
        return next[0];
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** The stored status of each photo message in the room. */
    private List<IM800Message.MessageStatus> photoStatuses() {
        List<IM800Message.MessageStatus> statuses = new ArrayList<>();
        try (Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT messageId FROM ChatMessage WHERE roomId = ? AND type = ?",
                new String[]{room.getRoomId(), IM800Message.MessageContentType.image.name()})) {
            while (cursor.moveToNext()) {
                statuses.add(ElvavoMessage.loadByPacketId(cursor.getString(0), new ManagedObjectContext())
                        .getChatMessage().getStatus());
            }
        }
        return statuses;
    }
}
