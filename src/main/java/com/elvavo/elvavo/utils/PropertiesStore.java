package com.elvavo.elvavo.utils;

import android.content.Context;

import com.elvavo.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Build-time settings shipped as the asset "app.properties" (key=value lines). ApplicationClass
 * loads them once in the background at start; until then, or when the asset is missing, every
 * lookup returns its default.
 */
public class PropertiesStore {

    private static final String TAG = PropertiesStore.class.getSimpleName();
    private static final String ASSET_NAME = "app.properties";

    private static volatile Properties properties = new Properties();

    public static void load(Context context) {
        Properties loaded = new Properties();
        try (InputStream in = context.getAssets().open(ASSET_NAME)) {
            loaded.load(in);
        } catch (IOException e) {
            Log.debug(TAG, "No " + ASSET_NAME + " asset; defaults apply");
        }
        properties = loaded;
    }

    public static String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
