/*
 * Resolves theme drawable names stored as asset attributes into file URIs under the asset's base
 * path and a density folder. getDrawableUri looks up the attribute named after a ThemeDrawableKey
 * and returns null when it is absent, and getDpiFolder picks the folder once from the system
 * display density and caches it in a static field. The enums list the drawable and colour
 * attribute keys.
 */
package com.elvavo.elvavo.utils.asset;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.google.common.collect.Maps;
import com.elvavo.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public class Theme extends Asset {
	private static final String TAG = Theme.class.getSimpleName();

	private static String dpiFolder;
    private final static Map<String, WeakReference<Drawable>> drawableCache = Maps.newHashMap();

	public synchronized String getDrawableUri(final ThemeDrawableKey key) {
		String fileName = (String) getAttribute(key.name());
        Log.debug(TAG, "file name : " + fileName);
		if (fileName == null)
			return null;
		return "file://" + getBasePath() + getDpiFolder() + File.separator + fileName;
	}

	private static String getDpiFolder() {
		if (dpiFolder == null) {
			int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
			// Only TV, XHIGH and XXHIGH get /xhdpi; every other density, including XXXHIGH, falls
			// back to /hdpi.
			if (dpi == DisplayMetrics.DENSITY_TV || dpi == DisplayMetrics.DENSITY_XHIGH
					|| dpi == DisplayMetrics.DENSITY_XXHIGH) {
				dpiFolder = "/xhdpi";
			} else {
				dpiFolder = "/hdpi";
			}
		}
		return dpiFolder;
	}

	public enum ThemeDrawableKey {
		title_bg,
		chatroom_bg,
		sharingView_bg,
		audio_sticker_panel_bg,
		input_bg,
		btn_attach,
		btn_emoticon,
		btn_keyboard,
		btn_send,
		btn_send_audio,
        audio_effect_panel_bg,
        attachment_item_bg,
        group_default_photo,
        user_default_icon
	}

	public enum ThemeColorKey {
		input_field_text_color,
        bubble_user_name_text_color,
        chat_info_title_color,
        chat_info_content_color,
        chat_info_bg_color,
        btn_leave_and_delete
	}
}
