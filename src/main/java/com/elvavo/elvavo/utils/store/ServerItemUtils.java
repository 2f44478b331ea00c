package com.elvavo.elvavo.utils.store;

import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.store.ElvavoStorefrontManager;

/**
 * The state of a store item on this device.
 */
public class ServerItemUtils {

    /**
     * True when the item's package is already on the device (bought and installed). Reads the
     * asset database, so it belongs off the main thread.
     */
    public static boolean isBusy(ServerItem item) {
        return item != null && ElvavoAssetManager.getInstance().getAssetPackage(item.getIdentifier()) != null;
    }

    /**
     * True while a download of the item is running.
     */
    public static boolean isDownloading(ServerItem item) {
        return item != null && ElvavoStorefrontManager.getInstance().getDownloadListener(item.getIdentifier()) != null;
    }
}
