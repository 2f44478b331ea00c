package com.elvavo.elvavo.testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.preview.StorePackFragment;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.IElvavoStoreQueryFinishedListener;
import com.welvetra.wispiapp.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** Store test support: a signed-in app against a store catalogue, items as the store API gives them. */
public final class StoreSupport {

    private StoreSupport() {
    }

    /** Loads the catalogue (JSON as StandInServer.loadCatalog reads it), signs up, starts the app and waits until signed in. */
    public static Activity signedIn(StandInServer server, String catalog, String e164) throws Exception {
        server.loadCatalog(catalog, null);
        StandIn.signUp(server, e164, "Alice", "HK");
        Activity main = StandIn.launch();
        assertTrue("signed in", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        return main;
    }

    /** A listener keeping the store API's result; an error answer fails the test. */
    public static <T> IElvavoStoreQueryFinishedListener<T> listener(AtomicReference<T> result) {
        return new IElvavoStoreQueryFinishedListener<T>() {
            @Override
            public void onQueryFinished(T value) {
                result.set(value);
            }

            @Override
            public void onQueryError(ElvavoIQ error) {
                throw new AssertionError("store error: " + error);
            }
        };
    }

    /** The item's details from the store server. */
    public static ServerItem item(String id) {
        AtomicReference<ServerItem> item = new AtomicReference<>();
        ElvavoStorefrontManager.getInstance().getItemDetails(id, listener(item), 0);
        assertTrue(StandIn.waitFor(() -> item.get() != null, 10_000));
        return item.get();
    }

    /** Three free sticker packs in one category, as the store server lists them. */
    public static final String THREE_PACKS = "{\"categories\":[{\"identifier\":\"sticker\",\"name\":{\"en\":\"Stickers\"},\"display\":1}],"
            + "\"items\":[" + pack("pack.cats", "Smiling Cats") + "," + pack("pack.dogs", "Happy Dogs") + "," + pack("pack.bees", "Busy Bees") + "]}";

    private static String pack(String id, String name) {
        return "{\"identifier\":\"" + id + "\",\"name\":{\"en\":\"" + name + "\"},\"freeItem\":true,\"product\":\"sticker\","
                + "\"categories\":[\"sticker\"]}";
    }

    /** Opens the store from the drawer's store row, as the user does, and waits for its first list. */
    public static void openStore(MainActivity main) {
        MainSupport.openFromDrawer(main, R.id.store_row);
        assertTrue("store lists its packs", StandIn.waitFor(() -> listed(main, "Smiling Cats"), 10_000));
    }

    /** Taps the shown store list's row of this pack, as the user does, and waits for the pack's page. */
    public static View openPack(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.store_category_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.store_item_name)).getText())) {
                MainSupport.tap(row);
            }
        }
        assertTrue("pack page of " + name, StandIn.waitFor(() -> main.getCurrentFragment() instanceof StorePackFragment
                && shows(main.getCurrentFragment().getView(), name), 10_000));
        return main.getCurrentFragment().getView();
    }

    /** Whether the shown store list has a row with this pack name on screen. */
    public static boolean listed(MainActivity main, String name) {
        return ChatSupport.onScreen(main.getWindow().getDecorView(), name);
    }

    /** Whether a text view under `view` shows `text`. */
    public static boolean shows(View view, String text) {
        return RoomSupport.find(view, text) != null;
    }

    /** The colour of a pack's asset image (ARGB). */
    public static final int ART = 0xFFFF8800;

    /** An asset package as the store serves it: manifest.json, the pack icon and one asset image (PNG pictures of one colour). */
    public static byte[] packZip(String id, String type, String asset) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "manifest.json", ("{\"product_id\":\"" + id + "\",\"type\":\"" + type + "\",\"icon\":\"icon.png\","
                    + "\"localized_name\":{\"en\":\"" + type + "\"},\"resources\":[{\"resource\":\"" + asset
                    + "\",\"image\":\"" + asset + ".png\"}]}").getBytes(StandardCharsets.UTF_8));
            put(zip, "icon.png", png(0xFF808080));
            put(zip, asset + ".png", png(ART));
        }
        return bytes.toByteArray();
    }

    /**
     * One asset as the store serves it at /resources/&lt;type&gt;/&lt;id&gt;, which a message's bubble
     * fetches: its manifest names its image, a PNG of the colour ART.
     */
    public static byte[] assetZip(String asset) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "manifest.json", ("{\"image\":\"" + asset + ".png\"}").getBytes(StandardCharsets.UTF_8));
            put(zip, asset + ".png", png(ART));
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int argb) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }
}
