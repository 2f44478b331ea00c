/*
 * Caches Typeface objects in one static map so that each asset path, or each family and style
 * pair, is created only once and then reused. loadLocaleFont preloads a single asset font when a
 * locale check passes. getAssetTypeface loads fonts lazily through the application's assets.
 * getStyledTypeface builds system typefaces by family and style.
 */
package com.elvavo.elvavo.utils.font;

import android.app.Activity;
import android.graphics.Typeface;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.LanguageUtil.AVAILABLE_LOCALE;

import java.util.Hashtable;

public class FontUtil {

  private static final String TAG = FontUtil.class.getSimpleName();
  /**
   * One map serves both lookups below. Asset paths and family names joined with their style share
   * it as keys, so equal strings return the same entry.
   */
  private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

  public static void loadLocaleFont(Activity activity) {
    try {
      if (ConfigUtils.isLocaleEnabled(AVAILABLE_LOCALE.fr)) {
        // Stored under the same key that getAssetTypeface uses, so a later lookup of this path
        // returns this instance without reading the asset again.
        typefaceCache.put("fonts/Vazir.ttf", Typeface.createFromAsset(activity.getAssets(), "fonts/Vazir.ttf"));
        Log.debug(TAG, "Load font from fonts/Vazir.ttf");
      }
    } catch (Exception ex) {
      // Any failure is only logged, so the Activity keeps starting and the font is loaded lazily
      // on first lookup instead.
      Log.error(TAG, "Can't load typeface" + ex.toString());
    }
  }

  public static Typeface getAssetTypeface(String name) {
    if (!typefaceCache.containsKey(name)) {
      // Goes through the application instance's assets, so no Activity is needed; Hashtable
      // rejects null keys, so a null name throws in containsKey.
      typefaceCache.put(name, Typeface.createFromAsset(ApplicationClass.getInstance().getAssets(), name));
    }

    return typefaceCache.get(name);
  }

  public static Typeface getStyledTypeface(String familyName, int style) {
    // For example, family "sans-serif" with style 1 gives the key "sans-serif#1", which cannot
    // collide with a plain asset path unless that path contains "#".
    String key = familyName + "#" + style;
    if (!typefaceCache.containsKey(key)) {
      typefaceCache.put(key, Typeface.create(familyName, style));
    }

    return typefaceCache.get(key);
  }
}
