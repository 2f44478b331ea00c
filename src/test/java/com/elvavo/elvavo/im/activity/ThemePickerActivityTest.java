/*
 * Runs a whole group-theme flow against a StandInServer, with a second member connected as a peer.
 * The peer creates the group, then the app opens the room, its info screen and the theme picker.
 * The picker's result is handed back to the main activity by hand. The test then checks what the
 * peer receives, the stored theme and the pixels drawn on screen, and finally a theme change that
 * arrives from the peer. Two helpers build the theme packages the server serves and sample the
 * colour drawn at the message list's corner.
 */
package com.elvavo.elvavo.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.im.fragment.chatRoom.ChatRoomInfoFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemePickerActivityTest {

    // On a group's info screen (the room's title) the theme row opens the theme picker, which
    // picks the second theme; the group's theme is stored, reaches the other member, and the info
    // screen's theme row shows the theme's chat background (downloaded), which the room shows behind
    // its messages; a theme another member picks shows in the open room, and when the room is opened again
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedThemeStoredAndSentToGroup() throws Exception {
        StandInServer server = StandIn.startServer();
        try (ChatSupport.Peer peer = ChatSupport.peer(server, "+85261230002", "Bob")) {
            StandIn.Account me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
            // Each theme's background is a single colour, blue for ocean and red for classic, so
            // one sampled pixel tells which theme is drawn.
            server.addResource("theme/ocean", "ocean.zip", theme(Color.BLUE));
            server.addResource("theme/classic", "classic.zip", theme(Color.RED));
            peer.send("<iq type='set' id='g-1' to='127.0.0.1'><create xmlns='urn:elvavo:group'><subject>Trip</subject>"
                    + "<member jid='" + me.jid + "'/></create></iq>");
            // The server's reply to the create request carries the request id, so seeing it
            // confirms that the group exists before the app is launched.
            assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"g-1\""), 5_000));
            MainActivity main = (MainActivity) StandIn.launch();
            String[] roomId = new String[1];
            // The room id appears in the app's group storage only once sync has written it. The
            // array slot carries it out of the polling lambda.
            assertTrue(StandIn.waitFor(() -> (roomId[0] = RoomSupport.groupColumn("roomId")) != null, 20_000));
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
            // The room is opened only after the user's own membership has been synced.
            assertTrue(StandIn.waitFor(() -> room.getLocalMember() != null, 10_000));
            main.openChatRoom(room);
            assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.title_text) != null, 10_000));
            main.findViewById(R.id.title_text).performClick();
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChatRoomInfoFragment, 10_000));
            ImageView themeRow = main.findViewById(R.id.chat_room_settings_theme);
            themeRow.performClick();
            // Robolectric records the picker's intent instead of starting it. The intent is
            // checked and then used to build the picker by hand.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(ThemePickerActivity.class.getName(), started.getComponent().getClassName());
            ThemePickerActivity picker = Robolectric.buildActivity(ThemePickerActivity.class, started).setup().get();
            // Theme tiles are found by tag, and tag 1 is the second tile, which the assertions
            // below show to be ocean.
            picker.findViewById(android.R.id.content).findViewWithTag(1).performClick();
            assertTrue(picker.isFinishing());
            // The picker's result must be delivered to the main activity explicitly for its result
            // handling to run.
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

            assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("ocean"), 10_000));
            assertEquals("ocean", ElvavoChatRoom.getRoomById(roomId[0]).getTheme());
            // The row's drawable becomes a RoundedDrawable only after the image loader has
            // downloaded and displayed the background, so this polls for up to 20 seconds.
            assertTrue(StandIn.waitFor(() -> themeRow.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 20_000));
            // The drawable is drawn into an 8x8 bitmap and its centre pixel at (4, 4) is read.
            // This checks the colour actually drawn, blue for the ocean package.
            Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            Drawable drawable = themeRow.getDrawable();
            drawable.setBounds(0, 0, 8, 8);
            drawable.draw(new Canvas(shown));
            assertEquals(Color.BLUE, shown.getPixel(4, 4));

            main.onBackPressed();
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof RoomFragment, 10_000));
            assertTrue("theme behind the messages", StandIn.waitFor(() -> roomBackground(main) == Color.BLUE, 10_000));
            // Bob picks another theme; Alice's open room shows it, and so it does when she opens the room again
            peer.send("<message type='groupchat' id='t-2' to='multicast.127.0.0.1'><room xmlns='urn:elvavo:room'><id>" + roomId[0]
                    + "</id></room><properties xmlns='urn:elvavo:group'><property name='theme'>classic</property></properties></message>");
            // Polling readTheme for the room id confirms that the peer's property message has been
            // processed before the screen is checked.
            assertTrue(StandIn.waitFor(() -> "classic".equals(ElvavoChatRoom.readTheme(roomId[0])), 10_000));
            assertTrue("Bob's theme in the open room", StandIn.waitFor(() -> roomBackground(main) == Color.RED, 10_000));
            // Leaving the room and opening it again checks that a freshly opened room also draws
            // the classic theme.
            main.onBackPressed();
            main.openChatRoom(room);
            assertTrue("Bob's theme", StandIn.waitFor(() -> main.getCurrentFragment() instanceof RoomFragment && roomBackground(main) == Color.RED, 10_000));
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running.
            server.stop();
        }
    }

    /** The colour the room shows at the top of its message list (above the messages), as drawn on screen. */
    private static int roomBackground(MainActivity main) {
        // The first RecyclerView in the room fragment is the message list. Its window position,
        // moved one pixel in, is sampled from a render of the whole decor view, so the result is
        // whatever is drawn there, whichever view draws it.
        View list = RoomSupport.first(main.getCurrentFragment().getView(), RecyclerView.class);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View screen = main.getWindow().getDecorView();
        Bitmap seen = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(seen));
        return seen.getPixel(at[0] + 1, at[1] + 1);
    }

    /** A theme's package as the store serves it: its manifest names the chat background, an image of one colour. */
    private static byte[] theme(int color) throws Exception {
        // A 16x16 PNG of the given colour is stored as hdpi/bg.png. The manifest.json entry names
        // bg.png as chatroom_bg.
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"chatroom_bg\":\"bg.png\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("hdpi/bg.png"));
            zip.write(png.toByteArray());
        }
        // The archive's bytes are read only after try-with-resources has closed the
        // ZipOutputStream, which writes the zip's closing records.
        return bytes.toByteArray();
    }
}
