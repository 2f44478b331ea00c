package com.elvavo.elvavo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.im.share.location.PreviewLocationFragment;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import standin.server.StandInServer;

/** Content shared out to other apps through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareOutTest {

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The share sheet the activity opened: the intent it offers to other apps. */
    private static Intent sharedThrough(MainActivity main) {
        Intent[] chooser = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    // The QR image is shared out: the share sheet offers a JPEG through the app's
    // FileProvider, and the URI opens to the QR image
    @Test
    public void qrImageSharedThroughFileProvider() throws Exception {
        MediaSupport.publicFolders();
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();
        MainSupport.openMyQrCode(main);

        shadowOf(main).clickMenuItem(R.id.menu_qr_code_share);
        Intent send = sharedThrough(main);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    // A location received in a chat, previewed from its bubble, is shared to the
    // device's map app as a geo URI with the place's name; with no such app nothing starts
    @Test
    public void locationSharedToMapApp() throws Exception {
        server = StandIn.startServer();
        ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230002", "Bob");
        try {
            StandIn.connect(server, "+85291234567", "Alice");
            MainActivity main = MainSupport.launchMain();
            ChatSupport.befriend(bob, "+85291234567@" + server.domain());
            bob.send("<message type='chat' to='+85291234567@" + server.domain() + "' id='loc-1'><body>Statue Square</body>"
                    + "<geoloc xmlns='http://jabber.org/protocol/geoloc'><lat>22.28</lat><lon>114.16</lon></geoloc>"
                    + "<f xmlns='urn:elvavo:feature' req='28'/></message>");
            main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(bob.jid)));
            assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.msg_display) != null, 10_000));
            main.findViewById(R.id.msg_display).performClick();
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof PreviewLocationFragment, 5_000));
            while (shadowOf(main).getNextStartedActivity() != null) {
                // what the app opened before
            }
            shadowOf(main).clickMenuItem(Integer.MAX_VALUE); // the preview's Share
            assertNull("no map app: nothing opens", shadowOf(main).getNextStartedActivity());

            // The device's map app takes geo URIs.
            ComponentName maps = new ComponentName("other.maps", "other.maps.MapActivity");
            IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
            geo.addCategory(Intent.CATEGORY_DEFAULT);
            geo.addDataScheme("geo");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(maps);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(maps, geo);
            shadowOf(main).clickMenuItem(Integer.MAX_VALUE); // the preview's Share
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("geo:22.28,114.16?q=22.28,114.16(Statue%20Square)", view.getData().toString());
        } finally {
            bob.close();
        }
    }
}
