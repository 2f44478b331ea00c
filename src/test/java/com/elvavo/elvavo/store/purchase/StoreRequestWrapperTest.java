package com.elvavo.elvavo.store.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreRequestWrapperTest {

    // Job 112: the download button of a free sticker pack gets it from the store server and installs it.
    @Test
    public void freePackDownloadedAndInstalled() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            server.addResource("sticker/pack.free", "pack.free.zip", stickerPack());
            StoreSupport.signedIn(server, "{\"categories\":[{\"identifier\":\"sticker\",\"name\":{\"en\":\"Stickers\"}}],"
                    + "\"items\":[{\"identifier\":\"pack.free\",\"name\":{\"en\":\"Smiles\"},\"freeItem\":true,\"product\":\"sticker\",\"categories\":[\"sticker\"]}]}", "+85291230091");

            StoreRequestWrapper.getInstance().downloadItem(StoreSupport.item("pack.free"));
            assertTrue("pack installed", StandIn.waitFor(
                    () -> ElvavoAssetManager.getInstance().getAssetPackage("pack.free") != null, 20_000));
            assertEquals("sticker", ElvavoAssetManager.getInstance().getAssetPackage("pack.free").getType());
        } finally {
            server.stop();
        }
    }

    /** A sticker package as the store serves it: manifest.json, the pack icon and one sticker image. */
    private static byte[] stickerPack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "manifest.json", "{\"product_id\":\"pack.free\",\"type\":\"sticker\",\"icon\":\"icon.png\","
                    + "\"localized_name\":{\"en\":\"Smiles\"},\"resources\":[{\"resource\":\"smile1\",\"image\":\"smile1.png\"}]}");
            put(zip, "icon.png", "icon");
            put(zip, "smile1.png", "smile");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
