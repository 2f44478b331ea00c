package com.elvavo.elvavo.ui.addfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.budiyev.android.codescanner.CodeScanner;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.imageeditor.PickImageSessionActivity;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.addfriends.qr.BaseQRCodeFragment;
import com.elvavo.elvavo.ui.addfriends.qr.ScanQrCodeFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** Suggested friends, people nearby and the QR scanner of the Find Friends hub. */
@RunWith(RobolectricTestRunner.class)
public class FriendFindersTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // A friend of a friend is suggested by the server; dismissed, the server suggests her no more
    @Test
    public void suggestedFriendDismissedAtServer() throws Exception {
        ChatSupport.Peer bob = ChatSupport.peer(server, "+85291234568", "Bob");
        ChatSupport.Peer carol = ChatSupport.peer(server, "+85291234569", "Carol");
        ChatSupport.befriend(bob, "+85291234567@" + server.domain());
        bob.send("<presence type='subscribe' to='" + carol.jid + "'/>");
        carol.send("<presence type='subscribed' to='" + bob.jid + "'/>");
        StandIn.waitFor(() -> bob.received().contains("type=\"subscribed\""), 5_000);
        // Carol, a friend of the user's friend Bob, has written to the user: the app holds her profile.
        carol.sendText("+85291234567@" + server.domain(), "c1", "Hi, Bob's friend here");
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory$UserProfile.exists(carol.jid), 10_000));

        Fragment suggested = openTab(1);
        RecyclerView list = suggested.getView().findViewById(R.id.friends_list);
        assertTrue(StandIn.waitFor(() -> row(list, "Carol") != null, 10_000));
        // The count row above the list is as high as its two lines.
        View count = list.findViewById(R.id.item_count);
        assertEquals(2 * count.getHeight(), ((View) count.getParent()).getHeight());
        // Her add and remove icons stand beside her name.
        assertTrue(besideName(row(list, "Carol"), R.id.add_fd_btn) && besideName(row(list, "Carol"), R.id.del_fd_btn));
        MainSupport.tap(row(list, "Carol").findViewById(R.id.del_fd_btn));
        assertTrue(StandIn.waitFor(() -> row(list, "Carol") == null, 10_000));
        // Pulled down, the list shows the spinner and asks the server again: Carol stays away.
        SwipeRefreshLayout pull = suggested.getView().findViewById(R.id.swipeRefreshLayout);
        assertTrue(MainSupport.pullToRefresh(main, list));
        assertTrue(StandIn.waitFor(() -> !pull.isRefreshing(), 10_000));
        assertTrue(row(list, "Carol") == null);
    }

    // A user 15 m from the device's fix is found nearby, shown 15 m away; a chat with him, headed
    // with his name, opens from his row; back from it the page shows him again, and pulled down it searches again
    @Test
    public void nearbyUserFoundAndChatStarted() throws Exception {
        ChatSupport.Peer dave = ChatSupport.peer(server, "+85291234570", "Dave");
        // Dave looked for people nearby from a spot 15 m from the device's fix: the server holds his place.
        lookNearby(dave, "near", 22.2811, 114.1591);
        // The user has let the app use the location (the fix itself is the host's DeviceLocation).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        RecyclerView list = openTab(2).getView().findViewById(R.id.friends_list);
        assertTrue(StandIn.waitFor(() -> row(list, "Dave") != null, 10_000));
        assertNotNull(MainSupport.shown(row(list, "Dave"), main.getString(R.string.add_friends_distance_m, 15)));
        assertTrue(besideName(row(list, "Dave"), R.id.chat_fd_btn));
        MainSupport.tap(row(list, "Dave").findViewById(R.id.chat_fd_btn));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof RoomFragment, 5_000));
        assertNotNull(ElvavoChatRoom.getRoomById(new ElvavoChatMember(dave.jid).describe()));
        // The chat is headed with his name.
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(main.getCurrentFragment().getView(), "Dave") != null, 5_000));

        main.onBackPressed();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof AddFriendsFragment, 5_000));
        View page = page(main.getCurrentFragment(), 2).getView();
        RecyclerView again = page.findViewById(R.id.friends_list);
        assertTrue(StandIn.waitFor(() -> row(again, "Dave") != null, 10_000));
        SwipeRefreshLayout pull = page.findViewById(R.id.swipeRefreshLayout);
        assertTrue(MainSupport.pullToRefresh(main, again));
        assertTrue(StandIn.waitFor(() -> !pull.isRefreshing() && row(again, "Dave") != null, 10_000));
    }

    // Of two users found nearby, one who has since moved far away is gone from the list pulled down
    // again, and the other stays
    @Test
    public void nearbyUserGoneAfterMovingAway() throws Exception {
        ChatSupport.Peer dave = ChatSupport.peer(server, "+85291234570", "Dave");
        ChatSupport.Peer eve = ChatSupport.peer(server, "+85291234571", "Eve");
        lookNearby(dave, "near", 22.2811, 114.1591);
        lookNearby(eve, "near", 22.2812, 114.1591);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Fragment nearby = openTab(2);
        RecyclerView list = nearby.getView().findViewById(R.id.friends_list);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(list, "Dave") != null && MainSupport.shown(list, "Eve") != null, 10_000));

        // Dave looks for people nearby again, from the other side of the world.
        lookNearby(dave, "far", -22.2811, -65.8409);
        SwipeRefreshLayout pull = nearby.getView().findViewById(R.id.swipeRefreshLayout);
        assertTrue(MainSupport.pullToRefresh(main, list));
        assertTrue(StandIn.waitFor(() -> !pull.isRefreshing(), 10_000));
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(list, "Dave") == null && MainSupport.shown(list, "Eve") != null, 5_000));
    }

    // On the scan screen the camera preview opens once the camera is allowed; a friend's QR
    // code picked from the gallery is decoded and opens the friend's profile
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeFromGalleryOpensFriendsProfile() throws Exception {
        server.createAccount("+85291234568", "Bob", "bob-device");
        MediaSupport.install();
        // Bob's QR code (his PIN, encoded as his My QR code screen encodes it), saved in the gallery.
        BitMatrix code = new MultiFormatWriter().encode(server.pin("+85291234568").toUpperCase(), BarcodeFormat.QR_CODE, 512, 512, null);
        Uri picture = MediaSupport.addPicture("Download", "bob-qr.jpg", jpeg(code), 1_000L);

        Fragment scan = openScanner();
        // The camera prompt: allowed, the scanner's preview starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Field scanner = BaseQRCodeFragment.class.getDeclaredField("codeScanner");
        scanner.setAccessible(true);
        assertTrue(((CodeScanner) scanner.get(scan)).isPreviewActive());

        pickFromGallery(scan, picture);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof UnknownUserInfoFragment, 20_000));
        // Bob's profile (tagged with his jid) shows his name.
        assertTrue(main.getCurrentFragment().getTag().endsWith("+85291234568@" + server.domain()));
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(main.getCurrentFragment().getView(), "Bob") != null, 10_000));
    }

    // Rule: a picture that holds no QR code shows that none was found
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithoutCodeShowsNotFound() throws Exception {
        MediaSupport.install();
        Uri picture = MediaSupport.addPicture("Camera", "beach.jpg", MediaSupport.jpeg(Color.BLUE), 1_000L);
        pickFromGallery(openScanner(), picture);
        String notFound = main.getString(R.string.qr_code_not_found);
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && notFound.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()), 20_000));
    }

    // Rule: with featured friends, the extra count row does not push the last row past the list
    @Test
    public void suggestedRowsWithFeaturedMapInsideList() {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id"});
        rows.addRow(new Object[]{1});
        rows.addRow(new Object[]{2});
        rows.addRow(new Object[]{3});
        SuggestedFriendsAdapter adapter = new SuggestedFriendsAdapter(main, rows, null);
        // One featured and two recommended: the last row is the third profile.
        adapter.setHeaderCounts(1, 2);
        assertEquals(2, adapter.contactPosition(adapter.getItemCount() - 1));
    }

    /** The peer looks for people nearby from the given spot: the server holds his place. */
    private static void lookNearby(ChatSupport.Peer peer, String id, double latitude, double longitude) throws IOException {
        peer.send("<iq type='get' id='" + id + "'><query xmlns='urn:elvavo:rpc' node='muss'>{\"@type\":\"FindUsersByLocationRequest\","
                + "\"currentLatitude\":" + latitude + ",\"currentLongitude\":" + longitude + ",\"requiredRadius\":100}</query></iq>");
        assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"" + id + "\""), 5_000));
    }

    /** The Find Friends hub's QR code menu item opens the scan screen. */
    private Fragment openScanner() {
        MainSupport.openFromDrawer(main, R.id.add_friends_row);
        shadowOf(main).clickMenuItem(Menu.FIRST + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof ScanQrCodeFragment);
        return main.getCurrentFragment();
    }

    /** The scan screen's gallery button; the device's gallery app hands back the picture picked there. */
    private void pickFromGallery(Fragment scan, Uri picture) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainSupport.tap(scan.getView().findViewById(R.id.qr_code_show_library));
        Intent sessionIntent = shadowOf(main).getNextStartedActivity();
        Activity session = Robolectric.buildActivity(PickImageSessionActivity.class, sessionIntent).setup().get();
        Intent pick = shadowOf(session).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(session).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(StandIn.waitFor(session::isFinishing, 10_000));
        shadowOf(main).receiveResult(sessionIntent, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A QR code drawn black on white, as the My QR code screen draws it, saved as a JPEG. */
    private static byte[] jpeg(BitMatrix code) throws IOException {
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private Fragment openTab(int index) {
        Fragment hub = MainSupport.openFromDrawer(main, R.id.add_friends_row);
        ((TabLayout) hub.getView().findViewById(R.id.add_friends_tabs)).getTabAt(index).select();
        // The pager slides to the page while frames are drawn.
        ViewPager pager = hub.getView().findViewById(R.id.add_friends_pager);
        MainSupport.drawFrames(main, () -> pager.getScrollX() == index * pager.getWidth());
        return page(hub, index);
    }

    private static Fragment page(Fragment hub, int index) {
        return hub.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == (index == 1 ? SuggestedFriendsFragment.class : NearByFriendsFragment.class))
                .findFirst().get();
    }

    /** Whether the row's icon stands beside its name, on the same line. */
    private static boolean besideName(View row, int icon) {
        View button = row.findViewById(icon), name = row.findViewById(R.id.user_name);
        int[] at = new int[2], nameAt = new int[2];
        button.getLocationInWindow(at);
        name.getLocationInWindow(nameAt);
        return button.getHeight() > 0 && at[0] >= nameAt[0] + name.getWidth()
                && at[1] < nameAt[1] + name.getHeight() && nameAt[1] < at[1] + button.getHeight();
    }

    /** The list row, scrolled to the end, that shows the name, or null. */
    private static View row(RecyclerView list, String name) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MainSupport.shown(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
