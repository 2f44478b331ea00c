/*
 * Drives the chat room's share panel end to end on Robolectric against a local server. The test
 * first publishes a free pack and its single asset for each of three types and builds the store
 * catalogue that lists them. It then signs in, installs each pack, opens a room with a peer and
 * brings up the panel. One asset from each pack tab is sent. The test then checks what reaches the
 * peer, what the bubbles draw and what the recents tab and preferences keep. The server and peer
 * fields are set inside the test and released in stop; the helpers below read views and adapters
 * only.
 */
package com.elvavo.elvavo.im.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.purchase.StoreRequestWrapper;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/** The chat room's share panel with packs installed from the store. */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    private StandInServer server;
    private ChatSupport.Peer peer;

    /**
     * Closes the peer before stopping the server that ChatSupport.peer connected it to.
     */
    @After
    public void stop() throws Exception {
        peer.close();
        server.stop();
    }

    // A sticker, a voice sticker and an animation from free store packs are sent from the share panel and the room shows
    // their pictures; the sticker is kept among the recents
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h900dp")
    @Test
    public void assetsFromInstalledPacksSentAndStickerKeptAsRecent() throws Exception {
        server = StandIn.startServer();
        StringBuilder items = new StringBuilder();
        // For "voice_sticker" this publishes the pack at "voice_sticker/pack.voice_sticker" as
        // "pack.voice_sticker.zip", and its asset at "voicesticker/voice_sticker1".
        for (String type : new String[]{"sticker", "voice_sticker", "animation"}) {
            server.addResource(type + "/pack." + type, "pack." + type + ".zip", StoreSupport.packZip("pack." + type, type, type + "1"));
            // The asset itself, which a bubble fetches under its type's name (VoiceSticker: voicesticker)
            server.addResource(type.replace("_", "") + "/" + type + "1", type + "1.zip", StoreSupport.assetZip(type + "1"));
            // For "sticker" this appends
            // {"identifier":"pack.sticker","name":{"en":"sticker"},"freeItem":true,"product":"sticker","categories":["sticker"]};
            // a comma goes before every item but the first.
            items.append(items.length() == 0 ? "" : ",").append("{\"identifier\":\"pack.").append(type)
                    .append("\",\"name\":{\"en\":\"").append(type).append("\"},\"freeItem\":true,\"product\":\"").append(type)
                    .append("\",\"categories\":[\"").append(type).append("\"]}");
        }
        peer = ChatSupport.peer(server, "+85261230022", "Bob");
        // The catalogue's three categories match the items' categories, so each pack is filed
        // under its own type.
        MainActivity main = (MainActivity) StoreSupport.signedIn(server, "{\"categories\":[{\"identifier\":\"sticker\"},"
                + "{\"identifier\":\"voice_sticker\"},{\"identifier\":\"animation\"}],\"items\":[" + items + "]}", "+85261230021");
        for (String type : new String[]{"sticker", "voice_sticker", "animation"}) {
            // Packs are installed one at a time, and the test waits up to 20 s for each to appear
            // in the asset manager before the panel can list it.
            StoreRequestWrapper.getInstance().downloadItem(StoreSupport.item("pack." + type));
            assertTrue(type + " installed", StandIn.waitFor(
                    () -> ElvavoAssetManager.getInstance().getAssetPackage("pack." + type) != null, 20_000));
        }
        main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)));
        // The room's view is built after openChatRoom returns, so the emoji button is polled for
        // rather than assumed.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_emoji_button) != null, 5_000));
        main.findViewById(R.id.input_emoji_button).performClick();
        TabHost tabs = main.findViewById(R.id.upper_tabhost);
        // More than three tabs means the pack tabs have been added beside the panel's own tabs.
        assertTrue(StandIn.waitFor(() -> tabs.getTabWidget() != null && tabs.getTabWidget().getTabCount() > 3, 10_000));
        // The panel and its tabs show each tab's icon and the store button at a touchable size
        shadowOf(Looper.getMainLooper()).idle();
        View icon = tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabIndicator);
        // The size is put in the failure message, so a failing run shows the measured width and
        // height; 40 is the minimum in pixels on both sides.
        assertTrue(icon.getWidth() + "x" + icon.getHeight(), icon.getWidth() >= 40 && icon.getHeight() >= 40);
        assertTrue(((android.widget.ImageView) main.findViewById(R.id.btn_menu_store)).getDrawable() != null);

        send(tabs, "sticker|pack.sticker", 1);
        send(tabs, "voice_sticker|pack.voice_sticker", 2);
        send(tabs, "animation|pack.animation", 2);
        // The peer's received text is the failure message, and the wait ends only when all three
        // asset ids, each with its package id, have arrived.
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("id=\"sticker1\" packageId=\"pack.sticker\"")
                && peer.received().contains("id=\"voice_sticker1\" packageId=\"pack.voice_sticker\"")
                && peer.received().contains("id=\"animation1\" packageId=\"pack.animation\""), 10_000));
        // The room's three bubbles show the assets' pictures
        RecyclerView list = RoomSupport.first(main.getCurrentFragment().getView(), RecyclerView.class);
        // Exactly three matches are required: one picture per sent asset.
        assertTrue("pictures shown", StandIn.waitFor(() -> pictures(list) == 3, 10_000));

        tabs.setCurrentTabByTag("recent");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("sticker among the recents", showsAsset(tabs.getCurrentView(), "sticker1"));
        // The recent sticker must also be written to the "json" preference, not just shown in the
        // tab.
        assertTrue("recents stored", PrefStore.getString("json").contains("sticker1"));
    }

    /** How many of the list's bubbles show the assets' picture (StoreSupport.ART, drawn as on screen). */
    private static int pictures(RecyclerView list) {
        // Counts each image view separately, so a bubble showing both a sticker image and a
        // thumbnail would add two. Only rows the RecyclerView has laid out as children are
        // checked.
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.sticker_imageView, R.id.thumbnail}) {
                ImageView image = list.getChildAt(i).findViewById(id);
                // Hidden or unmeasured views are skipped, because Bitmap.createBitmap rejects a
                // zero width or height.
                if (image != null && image.isShown() && image.getWidth() > 0 && image.getHeight() > 0) {
                    Bitmap seen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    image.draw(new Canvas(seen));
                    // Only the centre pixel is compared with StoreSupport.ART; for a 120×120 image
                    // that is (60, 60).
                    shown += seen.getPixel(image.getWidth() / 2, image.getHeight() / 2) == StoreSupport.ART ? 1 : 0;
                }
            }
        }
        return shown;
    }

    /** Opens the pack's tab and taps its first item: once for a sticker, twice (preview, then send) for the others. */
    private static void send(TabHost tabs, String tag, int taps) {
        tabs.setCurrentTabByTag(tag);
        // Running the main looper's pending tasks lets the tab switch finish before the grid is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) tabs.getCurrentView();
        for (int i = 0; i < taps; i++) {
            // A new view for position 0 is built from the adapter and passed as the clicked view,
            // since the click only needs the position and id to match the item.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches the view tree depth first and returns on the first match. It assumes any GridView's
     * adapter items are Object[] arrays whose first element is the asset id.
     */
    private static boolean showsAsset(View view, String assetId) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (assetId.equals(((Object[]) grid.getAdapter().getItem(i))[0])) {
                    return true;
                }
            }
        }
        // The instanceof check in the loop condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAsset(((ViewGroup) view).getChildAt(i), assetId)) {
                return true;
            }
        }
        return false;
    }
}
