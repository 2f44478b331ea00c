package com.elvavo.json;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.elvavo.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ElvavoURLSpan extends URLSpan {
	
	private static final String TAG = ElvavoURLSpan.class.getSimpleName();
	
	/**
	 * Held weakly so the span never keeps the responder alive; a collected responder counts as not
	 * set.
	 */
	private static WeakReference<IElvavoURLSpanResponder> responderRef;
	public static final Pattern INAPP_LINK_PATTERN = Pattern.compile("inapp://.*", Pattern.CASE_INSENSITIVE);

	public ElvavoURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		Log.debug(TAG + ".onClick() URL:" + getURL());
		
		if (!doInApp(getURL())) {
			try {
				super.onClick(widget);
			} catch (ActivityNotFoundException e) {
				Log.error(e.toString());
			}
		}
		
	}
	

	/**
	 * Sets the responder that handles in-app links. It is held weakly.
	 */
	public static void setListFragmentListener(IElvavoURLSpanResponder urlResponder) {
		responderRef = new WeakReference<>(urlResponder);
	}
	
	public static boolean doInApp(String url) {
		if (url == null || !INAPP_LINK_PATTERN.matcher(url).matches()) {
			Log.error(TAG, "url=" + url + "  Not match inapp link pattern!");
			return false;
		}
		
		//Do internal process. Do not send implicit intent.
		if (responderRef != null) {
			IElvavoURLSpanResponder urlResponder = responderRef.get();
			if (urlResponder != null) {
				final String target = url.substring("inapp://".length());
				Log.debug(TAG, "link=" + url + " target=" + target);
				if (TextUtils.isEmpty(target)) {
					Log.error(TAG, "Parsing Error! Do nothing!");
					return false;
				}
				
				Map<String, String> queries = new HashMap<String, String>();
				List<String> paths = new ArrayList<String>();
				String action = parseInAppTarget(target, queries, paths);
				
				Log.debug(TAG, "action=" + action + " queries=" + queries + " paths=" + paths);
				urlResponder.onClickElvavoURL(action, queries, paths);
				return true;
			}
		}
		Log.error(TAG, "_urlResponder is not set!");
		return false;
	}
	
	private static String parseInAppTarget(String target, Map<String, String> queries, List<String> paths) {
		String action;
		final String[] splitHash = target.split("#");
		// The action is set only when the target has exactly one '#'. With none or several, the
		// action is null and only the first piece is parsed.
		if (splitHash.length == 2) {
			action = splitHash[1];
		} else {
			action = null;
		}
		
		// A target made only of '#' characters splits to an empty array, hence the length guard.
		parsePathAndQuery(splitHash.length > 0 ? splitHash[0] : "", queries, paths);
		Log.debug("", "");
		return action;
	}
	
	private static void parsePathAndQuery(String str, Map<String, String> queries, List<String> paths) {
		final String[] splitQuery = str.split("\\?");
		// Queries are parsed only when there is exactly one '?'.
		if (splitQuery.length == 2) {
			parseQueries(splitQuery[1], queries);
		}
		
		final String[] splitPath = (splitQuery.length > 0 ? splitQuery[0] : "").split("/");
		// Every '/' piece is kept in order, including empty leading or middle ones, so "/a" gives
		// ["", "a"]; split drops trailing empty pieces.
		Collections.addAll(paths, splitPath);
	}

	private static void parseQueries(String str, Map<String, String> queries) {
		if (str == null || str.length() == 0) return;
		
		final String[] splitAnd = str.split("&");
		
		for (String entry : splitAnd) {
			// A pair without '=' maps to an empty value, a later duplicate key overwrites an
			// earlier one, and "a=b=c" stores b under a.
			final String[] splitEqual = entry.split("=");
			final String key = splitEqual[0];
			final String value = splitEqual.length > 1 ? splitEqual[1] : "";
			queries.put(key, value);
			
		}
	}

}
