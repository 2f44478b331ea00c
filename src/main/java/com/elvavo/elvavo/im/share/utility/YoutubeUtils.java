/*
 * Static helpers for the YouTube Data API v3. They build request URLs for the popular chart,
 * search, video details and statistics, each carrying an API key read once from the app's manifest
 * meta-data, and they turn the JSON responses into YoutubeItem or YoutubeItemSnippet objects.
 * Search results lack duration and view count, so toYoutubeItems later combines snippets with
 * per-video detail JSON. Other helpers pack two history lines into one stored string and split
 * them again. The last pair opens a video, either in the app's details screen or through a generic
 * view intent on the YouTube site.
 */
package com.elvavo.elvavo.im.share.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.DBYouTubeHistory;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeItemSnippet;
import com.elvavo.elvavo.im.share.youtube.YoutubeVideoDetailsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeUtils {

    private static final String logTag = YoutubeUtils.class.getSimpleName();

    /**
     * Cached after the first successful read; it stays null when the lookup fails or finds
     * nothing, so the next call tries again.
     */
    private static String apiKey = null;
    /**
     * Order of preference for the large thumbnail: the first key present wins.
     */
    private static final String[] thumbnailQualities = {"high", "medium", "default"};

    private YoutubeUtils() {
        // Do not instantiate
    }

    /**
     * Requests the popular chart with id, snippet, contentDetails and statistics parts. regionCode
     * is added only when the user's stored country code is non-empty. Example: maxResults 10 with
     * code DE gives maxResults=10&regionCode=DE&key=...
     */
    public static String buildMostPopularUrl(Context context, int maxResults) {
        StringBuilder sb = new StringBuilder();

        sb.append("https://www.googleapis.com/youtube/v3/videos?part=id%2Csnippet%2CcontentDetails%2Cstatistics&");
        sb.append("chart=mostPopular&");
        sb.append("maxResults=").append(maxResults)
                .append(Strings.isNullOrEmpty(getRegionCode()) ? "" : "&regionCode=" + getRegionCode());
        sb.append("&");
        sb.append("key=").append(getApiKey(context));

        return sb.toString();
    }

    /**
     * The token is appended as given after the key; it comes from parseNextPageToken on the
     * previous response.
     */
    public static String buildMostPopularUrlWithPageToken(Context context, int maxResults, String nextPageToken) {
        return buildMostPopularUrl(context, maxResults) + "&pageToken=" + nextPageToken;
    }

    /**
     * Asks for the same parts as the chart URL but for one id, so parseYoutubeItems and
     * parseFirstVideoId can both read the response.
     */
    public static String buildVideoDetailsUrl(Context context, String videoId) {
        StringBuilder sb = new StringBuilder();

        sb.append("https://www.googleapis.com/youtube/v3/videos?part=id%2Csnippet%2CcontentDetails%2Cstatistics&");
        sb.append("id=").append(videoId);
        sb.append("&");
        sb.append("key=").append(getApiKey(context));

        return sb.toString();
    }

    /**
     * query must not be null. It is trimmed and form-encoded as UTF-8, so spaces become '+'.
     * type=video limits results to videos, whose id is an object holding videoId, the shape
     * parseYoutubeItemSnippets reads.
     */
    public static String buildSearchUrl(Context context, String query, int maxResults)
            throws UnsupportedEncodingException {
        String encodedQuery = URLEncoder.encode(query.trim(), "UTF-8");
        StringBuilder sb = new StringBuilder();

        sb.append("https://www.googleapis.com/youtube/v3/search?");
        sb.append("part=id%2Csnippet&");
        sb.append("q=").append(encodedQuery);
        sb.append("&");
        sb.append("type=video&");
        sb.append("maxResults=").append(maxResults);
        sb.append("&");
        sb.append("key=").append(getApiKey(context));

        return sb.toString();
    }

    public static String buildSearchUrlWithPageToken(Context context, String query, int maxResults,
                                                     String nextPageToken) throws UnsupportedEncodingException {
        return buildSearchUrl(context, query, maxResults) + "&pageToken=" + nextPageToken;
    }

    /**
     * A lighter request holding only the duration and view count parts that search snippets lack.
     */
    public static String buildVideoStatisticsUrl(Context context, String videoId) {
        StringBuilder sb = new StringBuilder();

        sb.append("https://www.googleapis.com/youtube/v3/videos?part=contentDetails%2Cstatistics&");
        sb.append("id=").append(videoId);
        sb.append("&");
        sb.append("key=").append(getApiKey(context));

        return sb.toString();
    }

    /**
     * Parses video-list responses, where id is a plain string. It returns null when the body isn't
     * JSON or has no items array. An item missing id, snippet or snippet.title is logged and
     * skipped. Missing thumbnails fall back to a null URL with width and height 0, a missing
     * duration to -1, and missing statistics to 0 views.
     */
    public static List<YoutubeItem> parseYoutubeItems(String jsonResponse) {
        JSONArray jsonItems;

        try {
            JSONObject json = new JSONObject(jsonResponse);
            jsonItems = json.getJSONArray("items");
        } catch (JSONException e) {
            Log.error(logTag, "Failed to get root nodes", e);
            return null;
        }

        if (jsonItems == null) return null;

        List<YoutubeItem> itemList = new ArrayList<>();

        for (int i = 0; i < jsonItems.length(); i++) {
            try {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                // ID
                String id = jsonItem.getString("id");
                // snippet
                JSONObject snippet = jsonItem.getJSONObject("snippet");
                // snippet.title
                String snippetTitle = snippet.getString("title");
                // snippet.thumbnails
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                // snippet.thumbnails.default
                String thumbnailUrlSD = null;
                int thumbnailWidth = 0;
                int thumbnailHeight = 0;
                if (thumbnails != null) {
                    JSONObject thumbnail = thumbnails.optJSONObject("default");
                    if (thumbnail != null) {
                        thumbnailUrlSD = thumbnail.optString("url");
                        thumbnailWidth = thumbnail.optInt("width");
                        thumbnailHeight = thumbnail.optInt("height");
                    }
                }
                // snippet.thumbnails.high
                String thumbnailUrlHD = parseThumbnailUrl(snippet);
                // contentDetails.duration
                String durationString = null;
                JSONObject jsonObject = jsonItem.optJSONObject("contentDetails");
                if (jsonObject != null) {
                    durationString = jsonObject.optString("duration");
                }
                // -1 when contentDetails or its duration is missing or can't be parsed.
                int duration = parseDurationSeconds(durationString);
                long viewCount = parseViewCount(jsonItem);

                YoutubeItem item = new YoutubeItem(id, snippetTitle, viewCount,
                        duration, thumbnailUrlSD, thumbnailUrlHD, thumbnailWidth, thumbnailHeight);
                itemList.add(item);
            } catch (JSONException e) {
                Log.warn(logTag, "Failed to parse item", e);
            }
        }

        return itemList;
    }

    /**
     * Same approach as parseYoutubeItems but for search responses, where the id is an object and
     * only snippet data exists. The queue keeps the response order.
     */
    public static ConcurrentLinkedQueue<YoutubeItemSnippet> parseYoutubeItemSnippets(String jsonResponse) {
        JSONArray jsonItems;

        try {
            JSONObject json = new JSONObject(jsonResponse);
            jsonItems = json.getJSONArray("items");
        } catch (JSONException e) {
            Log.error(logTag, "Failed to get root nodes");
            return null;
        }

        if (jsonItems == null) return null;

        ConcurrentLinkedQueue<YoutubeItemSnippet> snippets = new ConcurrentLinkedQueue<>();

        for (int i = 0; i < jsonItems.length(); i++) {
            try {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                // id.videoId
                String videoId = jsonItem.getJSONObject("id").getString("videoId");
                // snippet
                JSONObject snippet = jsonItem.getJSONObject("snippet");
                // snippet.title
                String snippetTitle = snippet.getString("title");
                // snippet.thumbnails
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                // snippet.thumbnails.default
                String thumbnailUrlSD = null;
                int thumbnailWidth = 0;
                int thumbnailHeight = 0;
                if (thumbnails != null) {
                    JSONObject thumbnail = thumbnails.optJSONObject("default");
                    if (thumbnail != null) {
                        thumbnailUrlSD = thumbnail.optString("url");
                        thumbnailWidth = thumbnail.optInt("width");
                        thumbnailHeight = thumbnail.optInt("height");
                    }
                }
                // snippet.thumbnails.high
                String thumbnailUrlHD = parseThumbnailUrl(snippet);

                YoutubeItemSnippet item =
                        new YoutubeItemSnippet(videoId, snippetTitle, thumbnailUrlSD, thumbnailUrlHD,
                                thumbnailWidth, thumbnailHeight);
                snippets.add(item);

            } catch (JSONException e) {
                Log.warn(logTag, "Failed to parse item", e);
            }
        }

        return snippets;
    }

    /**
     * Builds full items from snippets whose details JSON has been filled in. Duration and views
     * come from the first item of that JSON, and everything else from the snippet. Unlike the
     * parsers, one malformed details string throws and ends the whole conversion. An empty items
     * array gives duration -1 and view count 0.
     */
    public static ArrayList<YoutubeItem> toYoutubeItems(ConcurrentLinkedQueue<YoutubeItemSnippet> snippets)
            throws JSONException {

        ArrayList<YoutubeItem> list = new ArrayList<>();

        for (YoutubeItemSnippet snippet : snippets) {
            JSONObject detailedItem = null;

            JSONObject jsonResponse = new JSONObject(snippet.getDetailsJson());
            JSONArray videoItems = jsonResponse.getJSONArray("items");
            // `videoItems` may be empty when no video matches the id
            if (videoItems != null && videoItems.length() != 0)
                detailedItem = videoItems.getJSONObject(0);

            String durationString = null;

            JSONObject contentDetails = detailedItem == null ?
                    null : detailedItem.getJSONObject("contentDetails");
            if (contentDetails != null) {
                durationString = contentDetails.optString("duration");
            }

            int duration = parseDurationSeconds(durationString);
            long viewCount = parseViewCount(detailedItem);

            YoutubeItem item = new YoutubeItem(snippet.videoId, snippet.title, viewCount,
                    duration, snippet.thumbnailUrlSD, snippet.thumbnailUrlHD, snippet.thumbnailWidth,
                    snippet.thumbnailHeight);

            list.add(item);
        }

        return list;
    }

    /**
     * optLong gives 0 when statistics lacks viewCount; a null item or one without statistics also
     * gives 0.
     */
    private static long parseViewCount(JSONObject detailedItem) throws JSONException {
        if (detailedItem != null && detailedItem.has("statistics")) {
            JSONObject statistics = detailedItem.getJSONObject("statistics");
            return statistics.optLong("viewCount");
        }

        return 0l;
    }

    /**
     * Returns the id of the first item, or null when items is empty. Malformed JSON or a missing
     * items array or id throws JSONException.
     */
    public static String parseFirstVideoId(String videoDetailsResponse) throws JSONException {
        JSONObject json = new JSONObject(videoDetailsResponse);
        JSONArray items = json.getJSONArray("items");

        if (items == null || items.length() == 0) {
            return null;
        }

        JSONObject item = items.getJSONObject(0);

        return item == null ? null : item.getString("id");
    }

    /**
     * optString returns an empty string, not null, when a response has no nextPageToken; null
     * comes only from a body that isn't JSON.
     */
    public static String parseNextPageToken(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            return json.optString("nextPageToken");
        } catch (JSONException e) {
            Log.debug(logTag, "nextPageToken not found!");
            return null;
        }
    }

    /**
     * The thumbnailUrl field holds two lines joined by a newline, as mergeHistoryLines builds
     * them, and this returns the first. Example: 'a\nb' gives 'a'. A string made only of newlines
     * splits to an empty array, since split drops trailing empty strings, and gives null.
     */
    public static String getHistoryFirstLine(DBYouTubeHistory history) {
        String thumbnailUrl = history.getThumbnailUrl();
        if (thumbnailUrl == null) return null;
        String[] ret = thumbnailUrl.split("\n");

        if (ret.length > 0) return ret[0];

        return null;
    }

    /**
     * Returns the second line, or the first when only one is stored: 'a' gives 'a', 'a\nb' gives
     * 'b'.
     */
    public static String getHistorySecondLine(DBYouTubeHistory history) {
        String thumbnailUrl = history.getThumbnailUrl();

        if (thumbnailUrl == null) return null;

        String[] ret = thumbnailUrl.split("\n");

        if (ret.length > 0) return ret.length > 1 ? ret[1] : ret[0];

        return null;
    }

    /**
     * Fills a missing line with the other so both getters find a value: ('a', null) gives 'a\na'.
     * Returns null only when both lines are null.
     */
    public static String mergeHistoryLines(String line1, String line2) {
        if (line1 == null && line2 == null) return null;

        if (line1 == null) line1 = line2;
        else if (line2 == null) line2 = line1;

        return line1 + "\n" + line2;
    }

    /**
     * Any exception, including a missing meta-data bundle, is only logged, and the method then
     * returns the still-null field.
     */
    private static String getApiKey(Context context) {
        if (apiKey == null) {
            try {
                ApplicationInfo appInfo =
                        context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                apiKey = appInfo.metaData
                        .getString("com.google.android.browser.apps.API_KEY");
            } catch (Exception e) {
                Log.error(logTag, "Cannot retrieve Google YouTube API key!");
            }
        }

        return apiKey;
    }

    /**
     * May be null or empty, in which case buildMostPopularUrl leaves regionCode out.
     */
    private static String getRegionCode() {
        return ElvavoDatabase$User.isoCountryCode.getString();
    }

    /**
     * Converts an ISO 8601 duration to seconds. It returns -1 when the string is null, lacks the P
     * prefix, splits into more than four fields, or holds a part that is not a number. PT is
     * checked before P so the time designator is stripped along with it.
     */
    private static int parseDurationSeconds(String durationString) {
        if (durationString == null) {
            return -1;
        }
        String regex = null;
        if (durationString.startsWith("PT")) {
            regex = durationString.substring(2);
        } else if (durationString.startsWith("P")) {
            regex = durationString.substring(1);
        } else {
            // No PT or P was found.
            return -1;
        }

        // Splitting on the designators leaves only the numbers, with DT separating days from the
        // time part. Example: 'P1DT2H' leaves '1DT2H' and splits to ['1', '2'].
        String[] result = regex.split("DT|H|M|S");
        int day = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;

        try {
            if (result.length == 0 || result.length > 4) {
                Log.error(logTag, "Error on getting video duration");
                return -1;
            }
            // Each value takes its unit from the designator that follows it.
            int pos = 0;
            for (String part : result) {
                int value = Integer.parseInt(part);
                pos += part.length();
                char unit = pos < regex.length() ? regex.charAt(pos) : 'S';
                if (unit == 'D') {
                    day = value;
                    // Skips both D and T, so in '1DT2H' the next number starts at index 3.
                    pos += 2;
                } else {
                    if (unit == 'H') hour = value;
                    else if (unit == 'M') min = value;
                    else sec = value;
                    pos += 1;
                }
            }

            // Example: 'PT1H2M3S' gives 3600 + 120 + 3 = 3723, and 'P1DT2H' gives 86400 + 7200 =
            // 93600.
            return day * 24 * 60 * 60 + hour * 60 * 60 + min * 60 + sec;
        } catch (NumberFormatException e) {
            Log.error(logTag, "Error on getting video duration", e);
            return -1;
        }
    }

    /**
     * Returns the URL of the best thumbnail in thumbnailQualities order; a snippet with only
     * medium and default gives the medium URL. Returns null when there are no thumbnails.
     */
    private static String parseThumbnailUrl(JSONObject snippetNode) throws JSONException {
        if (snippetNode == null) return null;

        JSONObject thumbnails = snippetNode.optJSONObject("thumbnails");
        if (thumbnails == null) return null;

        for (String quality : thumbnailQualities) {
            if (thumbnails.has(quality)) {
                return thumbnails.getJSONObject(quality).optString("url");
            }
        }

        return null;
    }

    /**
     * A non-null item opens the app's details screen. CLEAR_TOP means that if an instance already
     * sits in the task, the activities above it are closed. A null item falls back to the YouTube
     * home page.
     */
    public static void openVideoDetails(Context context, YoutubeItem youTubeItem) {
        if (youTubeItem != null) {
            Intent intent = YoutubeVideoDetailsActivity.createIntent(context, youTubeItem,
                    0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            openYoutubeVideo(context, "");
        }
    }

    /**
     * An empty id opens the site's home page; any other id opens its watch page.
     */
    private static void openYoutubeVideo(Context context, String videoId) {
        String url =
                TextUtils.isEmpty(videoId) ? "http://www.youtube.com" : "http://www.youtube.com/watch?v=" + videoId;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
