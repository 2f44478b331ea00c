package com.elvavo.elvavo.utils.asset;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.asset.AssetProgressListener;
import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.asset.dto.ElvavoAssetViewPackage;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.database.DBStorePackageAssetView;
import com.elvavo.database.ManagedObjectFactory$StoreAssetManagement;
import com.elvavo.utils.ElvavoFileUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes store assets (stickers, voice stickers, animations, chat themes) ready for display: finds
 * them on disk or downloads and extracts them through the asset SDK, and tells every listener
 * waiting for the same asset. Assets live in files/assets/&lt;type&gt;/&lt;assetId&gt;/.
 */
public class AssetUtils {
    private static final String TAG = AssetUtils.class.getSimpleName();

    public enum AssetType {
        Sticker(Sticker.class),
        VoiceSticker(VoiceSticker.class),
        Animation(Animation.class),
        Theme(Theme.class);

        private final Class<? extends Asset> assetClass;

        AssetType(Class<? extends Asset> assetClass) {
            this.assetClass = assetClass;
        }

        public Class<? extends Asset> getAssetClass() {
            return assetClass;
        }
    }

    private static File rootFolder;

    /**
     * Listeners waiting for an asset, by type + asset id. Touched on the main thread only.
     */
    private static final Map<String, List<IAssetDownloadListener<? extends Asset>>> listeners = new HashMap<>();

    private AssetUtils() {
    }

    public static synchronized void init(Context context) {
        rootFolder = new File(context.getFilesDir(), "assets");
        if (!rootFolder.isDirectory() && !rootFolder.mkdirs()) {
            Log.error(TAG, "Cannot create " + rootFolder);
        }
    }

    private static synchronized File getFolder(AssetType type) {
        if (rootFolder == null) {
            init(com.elvavo.elvavo.main.ApplicationClass.getInstance());
        }
        File folder = new File(rootFolder, type.name());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.error(TAG, "Cannot create " + folder);
        }
        return folder;
    }

    private static String keyOf(AssetType type, String assetId) {
        return type.name() + assetId;
    }

    /**
     * True when the asset has been downloaded and extracted.
     */
    public static boolean hasAsset(AssetType type, String assetId) {
        File folder = new File(getFolder(type), assetId);
        String[] files = folder.list();
        return files != null && files.length > 0;
    }

    /**
     * Makes the asset ready and reports it to the listener. Returns true when the asset was already
     * on disk (the listener has been told before this returns), false when it is being downloaded
     * (the listener hears later; a listener added for an asset already downloading joins it).
     */
    public static <T extends Asset> boolean loadAsset(final AssetType type, final String assetId, final IAssetDownloadListener<T> listener) {
        final String key = keyOf(type, assetId);
        boolean downloading;
        synchronized (listeners) {
            List<IAssetDownloadListener<? extends Asset>> waiting = listeners.get(key);
            downloading = waiting != null;
            if (waiting == null) {
                waiting = new ArrayList<>();
                listeners.put(key, waiting);
            }
            if (listener != null && !waiting.contains(listener)) {
                waiting.add(listener);
            }
        }
        if (downloading) {
            return false;
        }

        AssetProgressListener progressListener = new AssetProgressListener() {
            @Override
            public void onStart(String id, long length) {
                for (IAssetDownloadListener<? extends Asset> l : waitingFor(key)) {
                    l.transferStarted(assetId, length);
                }
            }

            @Override
            public void onProgress(long progress) {
                for (IAssetDownloadListener<? extends Asset> l : waitingFor(key)) {
                    l.transferProgress(progress);
                }
            }

            @Override
            public void onProgress(int status, String id, String filePath, int width, int height, Map<String, String> extras) {
                // The ready case passes the stored size; a finished download passes 0 x 0.
                if (width <= 0 || height <= 0) {
                    com.elvavo.asset.utils.AssetSize size = ElvavoAssetManager.getInstance().loadAssetSize(assetId, type.name());
                    if (size != null) {
                        width = size.width;
                        height = size.height;
                    }
                }
                Asset asset = Asset.create(type.getAssetClass(), assetId, new File(filePath), width, height);
                deliverFinished(key, asset);
            }

            @Override
            public void onError(int code, String message) {
                deliverFailed(key, code, message);
            }
        };

        boolean ready = ElvavoAssetManager.getInstance().downloadAsset(type.name(), assetId, getFolder(type), progressListener, true);
        return ready;
    }

    private static List<IAssetDownloadListener<? extends Asset>> waitingFor(String key) {
        synchronized (listeners) {
            List<IAssetDownloadListener<? extends Asset>> waiting = listeners.get(key);
            return waiting == null ? Collections.<IAssetDownloadListener<? extends Asset>>emptyList() : new ArrayList<>(waiting);
        }
    }

    private static List<IAssetDownloadListener<? extends Asset>> takeListeners(String key) {
        synchronized (listeners) {
            List<IAssetDownloadListener<? extends Asset>> waiting = listeners.remove(key);
            return waiting == null ? Collections.<IAssetDownloadListener<? extends Asset>>emptyList() : waiting;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliverFinished(final String key, final Asset asset) {
        final List<IAssetDownloadListener<? extends Asset>> waiting = takeListeners(key);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (IAssetDownloadListener l : waiting) {
                    l.transferFinished(asset);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            ElvavoServiceExecutor.postToMainThread(deliver);
        }
    }

    private static void deliverFailed(final String key, final int code, final String message) {
        final List<IAssetDownloadListener<? extends Asset>> waiting = takeListeners(key);
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (IAssetDownloadListener<? extends Asset> l : waiting) {
                    l.transferFailed(code, message);
                }
            }
        });
    }

    /**
     * A listener of the given class already waiting for the asset, or null.
     */
    public static <T> T getDownloadListener(AssetType type, String assetId, Class<T> listenerClass) {
        for (IAssetDownloadListener<? extends Asset> l : waitingFor(keyOf(type, assetId))) {
            if (listenerClass.isInstance(l)) {
                return listenerClass.cast(l);
            }
        }
        return null;
    }

    /**
     * Loads a chat theme. Returns true when it was on disk (the listener has heard already).
     */
    public static boolean fetchTheme(String themeId, IAssetDownloadListener<Theme> listener) {
        return loadAsset(AssetType.Theme, themeId, listener);
    }

    public static void deleteTheme(String themeId) {
        File folder = new File(getFolder(AssetType.Theme), themeId);
        ElvavoFileUtil.deleteRecursively(folder);
    }

    /**
     * Deletes every downloaded asset file and forgets the installed packages.
     */
    public static void deleteAllAssets() {
        for (AssetType type : AssetType.values()) {
            for (IAssetPackage assetPackage : getAssetPackages(type.name().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase())) {
                ElvavoAssetManager.getInstance().deletePackage(assetPackage.getPackageId());
            }
            ElvavoFileUtil.deleteRecursively(getFolder(type));
        }
    }

    /**
     * The installed packages of a store category ("sticker", "animation", "voice_sticker").
     */
    public static List<IAssetPackage> getAssetPackages(String category) {
        List<IAssetPackage> packages = ElvavoAssetManager.getInstance().getAssetPackages(category);
        return packages != null ? packages : new ArrayList<IAssetPackage>();
    }

    /**
     * All installed voice stickers, in package order, cut into pages of pageSize.
     */
    public static List<IAssetPackage> getVoiceStickerPages(int pageSize) {
        // Packages in item id order, so the pages stay the same from call to call.
        Map<String, List<DBStorePackageAssetView>> byPackage =
                new java.util.TreeMap<>(java.util.Comparator.nullsLast(java.util.Comparator.<String>naturalOrder()));
        byPackage.putAll(ManagedObjectFactory$StoreAssetManagement.getAssetViewsByCategory("voice_sticker"));
        List<DBStorePackageAssetView> all = new ArrayList<>();
        for (List<DBStorePackageAssetView> views : byPackage.values()) {
            all.addAll(views);
        }
        List<IAssetPackage> pages = new ArrayList<>();
        if (pageSize <= 0) {
            return pages;
        }
        for (int start = 0; start < all.size(); start += pageSize) {
            pages.add(new ElvavoAssetViewPackage(new ArrayList<>(all.subList(start, Math.min(all.size(), start + pageSize)))));
        }
        return pages;
    }
}
