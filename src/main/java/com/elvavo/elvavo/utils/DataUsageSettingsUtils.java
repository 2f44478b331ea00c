/*
 * Decides whether a message's media may be auto-downloaded on the current network, and stores and
 * summarizes the per-network choices. A content type or file name is mapped to a MediaType and the
 * active connection to a NetworkType. The download is allowed only when that media type is in the
 * network's enabled list. Choices are kept in PrefStore, one boolean per network and media pair,
 * and fall back to the default arrays below while unset.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.welvetra.wispiapp.R;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataUsageSettingsUtils {
    public enum NetworkType {
        MOBILE,
        WIFI,
        ROAMING,
    }

    public enum MediaType {
        /**
         * Each media type carries the string resource used for its label in summaries and
         * settings.
         */
        PHOTOS(R.string.settings_data_usage_photos),
        VOICE(R.string.settings_data_usage_voice_messages),
        VIDEO(R.string.settings_data_usage_videos),
        FILES(R.string.settings_data_usage_files),
        MUSIC(R.string.ss_sharing_online_music);

        private final int stringResId;

        MediaType(int stringResId) {
            this.stringResId = stringResId;
        }

        public String getLabel(Context context) {
            return context.getString(stringResId);
        }
    }

    /**
     * By default mobile and Wi-Fi allow photos, music and voice, roaming allows nothing, and video
     * and files are off on every network.
     */
    private static final MediaType[] mobileMediaTypes = {
            MediaType.PHOTOS,
            MediaType.MUSIC,
            MediaType.VOICE,
    };

    private static final MediaType[] wifiMediaTypes = {
            MediaType.PHOTOS,
            MediaType.MUSIC,
            MediaType.VOICE,
    };

    private static final MediaType[] roamingMediaTypes = {
    };

    /**
     * Content types with no mapping, such as text, give a null media type and are therefore never
     * allowed.
     */
    public static boolean isContentTypeAllowed(Context context, IM800Message.MessageContentType contentType) {
        return isMediaAllowed(context, mediaTypeOfContent(contentType));
    }

    public static boolean isFileAllowed(Context context, String fileName) {
        return isMediaAllowed(context, mediaTypeOfFile(fileName));
    }

    /**
     * No active network, or one that isn't Wi-Fi, roaming or mobile, blocks every download.
     */
    private static boolean isMediaAllowed(Context context, MediaType mediaType) {
        NetworkType networkType = getCurrentNetworkType(context);

        if (mediaType == null || networkType == null)
            return false;

        List<MediaType> enabledMediaTypes = getEnabledMediaTypes(networkType);
        return enabledMediaTypes.contains(mediaType);
    }

    public static String getNetworkMediaSummary(Context context, NetworkType networkType) {
        return buildMediaSummary(context, getEnabledMediaTypes(networkType));
    }

    public static String getMediaSummary(Context context, List<MediaType> mediaTypes) {
        return buildMediaSummary(context, mediaTypes);
    }

    /**
     * The result always follows MediaType declaration order, whatever order the choices were saved
     * in.
     */
    public static List<MediaType> getEnabledMediaTypes(NetworkType networkType) {
        List<MediaType> result = new ArrayList<>();
        for (MediaType mediaType : MediaType.values())
            if (getMediaPref(networkType, mediaType))
                result.add(mediaType);

        return result;
    }

    /**
     * Every media type is written, so a type missing from the list is stored as false rather than
     * left at its default.
     */
    public static void setEnabledMediaTypes(NetworkType networkType, List<MediaType> enabledMediaTypes) {
        for (MediaType mediaType : MediaType.values())
            setMediaPref(networkType, mediaType, enabledMediaTypes.contains(mediaType));
    }

    private static boolean getMediaPref(NetworkType networkType, MediaType mediaType) {
        String key = getMediaPrefKey(networkType, mediaType);
        // A key that was never written reads as the default from the arrays above.
        boolean defValue = isAutoDownloadAllowed(networkType, mediaType);
        return PrefStore.getBoolean2(key, defValue);
    }

    private static void setMediaPref(NetworkType networkType, MediaType mediaType, boolean enabled) {
        PrefStore.putBoolean(getMediaPrefKey(networkType, mediaType), enabled);
    }

    /**
     * Keys join the two enum names, for example "MOBILE.PHOTOS" or "ROAMING.VIDEO".
     */
    private static String getMediaPrefKey(NetworkType networkType, MediaType mediaType) {
        return networkType.toString() + "." + mediaType.toString();
    }

    private static String buildMediaSummary(Context context, List<MediaType> mediaTypes) {
        if (mediaTypes.isEmpty())
            return context.getString(R.string.settings_data_usage_no_media);

        // A list as long as MediaType.values(), five entries, reads as all media. Anything shorter
        // becomes the labels joined with ", ".
        if (mediaTypes.size() == MediaType.values().length)
            return context.getString(R.string.settings_data_usage_all_media);

        StringBuilder result = new StringBuilder();
        String separator = "";
        for (MediaType mediaType : mediaTypes) {
            result.append(separator).append(mediaType.getLabel(context));
            separator = ", ";
        }
        return result.toString();
    }

    private static MediaType mediaTypeOfContent(IM800Message.MessageContentType contentType) {
        switch (contentType) {
            case image:
                return MediaType.PHOTOS;
            case audio:
                return MediaType.VOICE;
            case video:
                return MediaType.VIDEO;
            case file:
                return MediaType.FILES;
            default:
                return null;
        }
    }

    /**
     * Files with an audio MIME type count as MUSIC, while audio message content counts as VOICE.
     * Anything that isn't image, audio or video falls back to FILES.
     */
    private static MediaType mediaTypeOfFile(String fileName) {
        String fileMimeType = URLConnection.guessContentTypeFromName(fileName);
        IM800Message.MessageContentType contentType = FileClassificationProvider.ClassificationMimeType.fromMimeType(fileMimeType);

        switch (contentType) {
            case image:
                return MediaType.PHOTOS;
            case audio:
                return MediaType.MUSIC;
            case video:
                return MediaType.VIDEO;
            default:
                return MediaType.FILES;
        }
    }

    /**
     * Wi-Fi is checked first, then the roaming flag, then mobile. A roaming mobile connection is
     * therefore ROAMING, and other connection types give null.
     */
    private static NetworkType getCurrentNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return NetworkType.WIFI;

            if (activeNetwork.isRoaming())
                return NetworkType.ROAMING;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return NetworkType.MOBILE;
        }

        return null;
    }

    private static boolean isAutoDownloadAllowed(NetworkType networkType, MediaType mediaType) {
        switch (networkType) {
            case MOBILE:
                return Arrays.asList(mobileMediaTypes).contains(mediaType);
            case WIFI:
                return Arrays.asList(wifiMediaTypes).contains(mediaType);
            case ROAMING:
                return Arrays.asList(roamingMediaTypes).contains(mediaType);
        }

        return true;
    }
}
