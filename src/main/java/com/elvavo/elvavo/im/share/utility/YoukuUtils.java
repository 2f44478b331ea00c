/*
 * Request URLs are plain strings joined from a fixed base, a resource path and query parameters,
 * and parseItems reads the JSON such a request returns. Every builder asks getClientId for the id,
 * which is cached in a static field after the first read that finds it. Pages start at 1, which is
 * what the builders without a page argument pass.
 */
package com.elvavo.elvavo.im.share.utility;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elvavo.Log;
import com.elvavo.elvavo.im.share.youku.YouKuItem;
import com.elvavo.elvavo.main.ApplicationClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds YouKu open API (v2) request URLs and turns their JSON answers into YouKuItems. The API's
 * client id is read once from the manifest meta-data "com.youku.api.CLIENT_ID".
 */
public class YoukuUtils {

    private static final String logTag = YoukuUtils.class.getSimpleName();
    private static final String API_BASE = "https://openapi.youku.com/v2/";

    /**
     * Stays null until a manifest read finds the value, so after a failed or empty read the next
     * URL tries the lookup again.
     */
    private static String clientId;

    private YoukuUtils() {
    }

    public static String createMostViewedUrl(int count) {
        return createMostViewedPageUrl(count, 1);
    }

    public static String createMostViewedPageUrl(int count, int page) {
        return API_BASE + "videos/by_category.json?client_id=" + getClientId()
                + "&orderby=view-count&count=" + count + "&page=" + page;
    }

    public static String createSearchUrl(String query, int count) throws UnsupportedEncodingException {
        return createSearchPageUrl(query, count, 1);
    }

    public static String createSearchPageUrl(String query, int count, int page) throws UnsupportedEncodingException {
        // The query is trimmed and then form-encoded as UTF-8, so "cat videos " becomes
        // keyword=cat+videos. Count and page are appended without encoding.
        return API_BASE + "searches/video/by_keyword.json?client_id=" + getClientId()
                + "&keyword=" + URLEncoder.encode(query.trim(), "UTF-8")
                + "&count=" + count + "&page=" + page;
    }

    /**
     * Reads the "videos" array. A video without an id is skipped; a missing view count or duration
     * gives 0. Throws when the answer is not JSON or has no "videos".
     */
    public static List<YouKuItem> parseItems(String response) throws JSONException {
        JSONArray videos = new JSONObject(response).getJSONArray("videos");
        List<YouKuItem> items = new ArrayList<>(videos.length());
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            // With a null default, an absent id gives null, so absent and empty ids are both
            // dropped and the result can be shorter than the array.
            String id = video.optString("id", null);
            if (id == null || id.isEmpty()) {
                continue;
            }
            // The int cast cuts a fractional duration, so 12.7 becomes 12, and a missing duration
            // gives 0.
            items.add(new YouKuItem(id,
                    video.optString("title"),
                    video.optLong("view_count"),
                    (int) video.optDouble("duration", 0),
                    video.optString("thumbnail", null)));
        }
        return items;
    }

    private static String getClientId() {
        if (clientId == null) {
            try {
                ApplicationClass context = ApplicationClass.getInstance();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    clientId = info.metaData.getString("com.youku.api.CLIENT_ID");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.error(logTag, "Cannot read the YouKu client id", e);
            }
        }
        // Callers never get null: an id that could not be read becomes an empty string, and the
        // URL is still built with it.
        return clientId == null ? "" : clientId;
    }
}
