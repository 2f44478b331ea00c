package com.elvavo.elvavo.im.fragment.chatRoom.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediagallery.ChatRoomCaptionMediaPagerActivity;
import com.elvavo.elvavo.mediagallery.ChatRoomMediaGridActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediaedit.MultiMediaEditActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafile.MultipleMediaFileActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MainAlbumActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.testsupport.StandIn;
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

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/**
 * Media in a one-to-one chat room, from the room the app opens with a second user on the stand-in
 * server: photos from the gallery, the room's shared media. A tall screen, so that the room shows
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

    @Before
    public void openRoom() throws Exception {
        server = StandIn.startServer();
        me = StandIn.signUp(server, "+85261240001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261240002", "Bob");
        MediaSupport.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid));
        main.openChatRoom(room);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_attach_button) != null, 5_000));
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

    // Job 31: two gallery photos picked from the room's attach action, one captioned in the edit
    // screen and sent: both reach the contact, and the files are on the file server
    @Test
    public void twoGalleryPhotosCaptionedAndSent() throws Exception {
        MultiMediaEditActivity edit = pickTwoPhotos();
        ((EditText) edit.findViewById(R.id.text_caption)).setText("sunny beach");
        shadowOf(edit).clickMenuItem(1001);

        assertTrue(StandIn.waitFor(() -> count(peer.received(), "<url>") == 2, 20_000));
        assertTrue(peer.received(), peer.received().contains("<body>sunny beach</body>"));
        Matcher urls = Pattern.compile("<url>([^<]+)</url>").matcher(peer.received());
        while (urls.find()) {
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(new URL(urls.group(1)).openStream().readAllBytes()));
            assertEquals(320, photo.getWidth());
        }
    }

    // Job 31 error path: photos sent while the servers cannot be reached end failed in the room
    @Test
    public void photoSentOfflineEndsFailed() throws Exception {
        MultiMediaEditActivity edit = pickTwoPhotos();
        // The device goes offline: the servers are out of reach and the connection drops.
        server.stop();
        StandIn.client().disconnectChannel();
        assertTrue(StandIn.waitFor(() -> !StandIn.client().isConnected(), 10_000));
        shadowOf(edit).clickMenuItem(1001);

        String[] id = new String[1];
        assertTrue(StandIn.waitFor(() -> (id[0] = lastMessageId()) != null
                && status(id[0]) == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED, 20_000));
    }

    // Job 46: photos the contact sends are shown in the room, downloaded on a tap and opened;
    // the room's media grid lists both and opens the one picked, with its caption
    @Test
    public void sharedPhotosListedAndOpened() throws Exception {
        peer.sendMedia(me.jid, "p1", MediaSupport.jpeg(Color.RED), "red.jpg", "image/jpeg", 4, "red one",
                MediaSupport.jpeg(Color.RED));
        peer.sendMedia(me.jid, "p2", MediaSupport.jpeg(Color.YELLOW), "yellow.jpg", "image/jpeg", 4, null,
                MediaSupport.jpeg(Color.YELLOW));
        assertTrue(StandIn.waitFor(() -> views(R.id.msg_display).size() == 2, 10_000));
        // A received photo downloads on its first tap and opens on the next.
        views(R.id.msg_display).get(0).performClick();
        assertTrue(StandIn.waitFor(() -> fetched("p1") || fetched("p2"), 10_000));
        views(R.id.msg_display).get(0).performClick();
        ChatRoomCaptionMediaPagerActivity pager = Robolectric.buildActivity(ChatRoomCaptionMediaPagerActivity.class,
                next(main)).setup().get();

        shadowOf(pager).clickMenuItem(1100);
        ChatRoomMediaGridActivity grid = Robolectric.buildActivity(ChatRoomMediaGridActivity.class, next(pager)).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        assertTrue(StandIn.waitFor(() -> cells.getAdapter().getCount() == 2, 10_000));
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.thumb).performClick();
        pager = Robolectric.buildActivity(ChatRoomCaptionMediaPagerActivity.class, next(grid)).setup().get();
        TextView caption = pager.findViewById(R.id.tv_caption);
        assertTrue(StandIn.waitFor(() -> "red one".contentEquals(caption.getText()), 10_000));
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

        MultipleMediaFileActivity files = Robolectric.buildActivity(MultipleMediaFileActivity.class, next(album)).setup().get();
        GridView photos = files.findViewById(R.id.asset_grid);
        assertEquals(2, photos.getAdapter().getCount());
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

    /** The views with this id on the main screen (the room's bubbles). */
    private List<View> views(int id) {
        List<View> found = new ArrayList<>();
        ArrayDeque<View> todo = new ArrayDeque<>();
        todo.add(main.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View view = todo.poll();
            if (view.getId() == id) {
                found.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                todo.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static boolean fetched(String messageId) {
        ElvavoMessage message = ElvavoMessage.loadByPacketId(messageId, new ManagedObjectContext());
        return message != null && message.getMediaPath() != null && new File(message.getMediaPath()).exists();
    }

    private String lastMessageId() {
        try (Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT lastMessage FROM ChatRoom WHERE roomId = ?",
                new String[]{room.getRoomId()})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static IM800Message.MessageStatus status(String messageId) {
        ElvavoMessage message = ElvavoMessage.loadByPacketId(messageId, new ManagedObjectContext());
        return message == null ? null : message.getChatMessage().getStatus();
    }
}
