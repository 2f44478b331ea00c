package com.elvavo.elvavo.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import java.util.HashMap;

public class ToastUtil {
	/**
	 * Adding to collection to make sure prevent duplicate toast during a short period of time
	 */
	private static HashMap<Object, Long> lastShownTimes = new HashMap<Object, Long>();

	/**
	 * Show toast with built-in short duration
	 *
	 * @return true if success
	 */
	public static boolean showToastRes(Context context, int text) {
		return showToastResWithDuration(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Show toast with built-in short duration
	 *
	 * @return true if success
	 */
	public static boolean showToast(Context context, String text) {
		return showToastWithDuration(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Show toast with built-in arbitrary duration
	 *
	 * @return true if success
	 */
	public static boolean showToastWithDuration(Context context, String text, int duration) {
		// Suppression is keyed by the text itself, so equal strings within 5 s show once. The time
		// is refreshed only when a toast is actually shown, and entries are never removed.
		Long value = lastShownTimes.get(text);
		if (value != null && System.currentTimeMillis() - value <= 5000) { // 5 secs limit
			return false;
		} else {
			Toast.makeText(context, text, duration).show();
			lastShownTimes.put(text, System.currentTimeMillis());
			return true;
		}
	}

	/**
	 * Show toast with built-in arbitrary duration
	 *
	 * @return true if success
	 */
	public static boolean showToastResWithDuration(Context context, @StringRes int resId, int duration) {
		// Resource ids are boxed to Integer keys, so they share the map with String keys without
		// colliding with the same text passed as a String.
		Long value = lastShownTimes.get(resId);
		if (value != null && System.currentTimeMillis() - value <= 5000) { // 5 secs limit
			return false;
		} else {
			Toast.makeText(context, resId, duration).show();
			lastShownTimes.put(resId, System.currentTimeMillis());
			return true;
		}
	}
}
