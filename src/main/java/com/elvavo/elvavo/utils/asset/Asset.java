package com.elvavo.elvavo.utils.asset;

import com.elvavo.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One downloaded store asset (sticker, voice sticker, animation, theme): the folder it was
 * extracted to and the attributes of its manifest.json.
 */
public class Asset {
    private static final String TAG = Asset.class.getSimpleName();
    static final String MANIFEST_FILE = "manifest.json";

    private String assetId;
    private File directory;
    private int width;
    private int height;
    private final Map<String, Object> attributes = new HashMap<>();

    /**
     * Creates the asset of the given class for an extracted folder and reads its manifest.
     */
    static <T extends Asset> T create(Class<T> clazz, String assetId, File directory, int width, int height) {
        try {
            T asset = clazz.newInstance();
            Asset base = asset;
            base.assetId = assetId;
            base.directory = directory;
            base.width = width;
            base.height = height;
            base.readManifest();
            return asset;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create asset " + clazz, e);
        }
    }

    private void readManifest() {
        File manifest = new File(directory, MANIFEST_FILE);
        if (!manifest.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(manifest)) {
            byte[] bytes = new byte[(int) manifest.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(bytes, 0, read, Charset.forName("UTF-8")));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                attributes.put(key, json.get(key));
            }
        } catch (IOException | JSONException e) {
            Log.error(TAG, "Cannot read " + manifest.getAbsolutePath(), e);
        }
    }

    public String getAssetId() {
        return assetId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The asset folder, ending with a separator.
     */
    public String getBasePath() {
        return directory.getAbsolutePath() + File.separator;
    }

    /**
     * A value of the asset's manifest, or null.
     */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * The preview image: the manifest's "preview" (or "image") file, else preview.png in the folder.
     */
    public String getPreviewPath() {
        Object name = getAttribute("preview");
        if (name == null) {
            name = getAttribute("image");
        }
        File file = new File(directory, name != null ? name.toString() : "preview.png");
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + assetId + " " + directory + "}";
    }
}
