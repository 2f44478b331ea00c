/*
 * Parses JSON commands sent by the page's JavaScript and answers each one with a JSON string.
 * Command reads the "Command" label into a WebCommandType and pulls typed arguments from "Params"
 * with the shared Gson instance. It then calls the WebActionListener for video or the
 * ISocialRadioPlayer for radio, and serializes a WebResult envelope holding a Succeeded flag and a
 * command-specific Result. The nested classes serve as Gson shapes, and their SerializedName
 * values fix the JSON keys that the page reads and writes.
 */
package com.elvavo.elvavo.social;

import android.os.Build;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.elvavo.Log;
import com.elvavo.elvavo.social.radio.ISocialRadioPlayer;

/**
 * Bridge exposed to the web page; handles the JSON commands passed to Command().
 */
@SuppressWarnings("unused")
public class JavaScriptInterface {
    private static final String TAG = JavaScriptInterface.class.getSimpleName();

    private final WebActionListener actionListener;
    private final ISocialRadioPlayer radioPlayer;
    private final Gson gson = new Gson();

    JavaScriptInterface(WebActionListener actionListener, ISocialRadioPlayer radioPlayer) {
        this.actionListener = actionListener;
        this.radioPlayer = radioPlayer;
    }

    /**
     * Runs on the WebView's bridge thread, not the UI thread. A null or malformed parameter, a
     * missing or unusable "Command" and an unknown label all end in the catch and return Java
     * null. A known label with no handler below returns the JSON text "null".
     */
    @JavascriptInterface
    @Keep
    public String Command(String parameter) {
        WebResult webResult;

        WebCommandType type = null;
        JsonObject jsonObject = null;
        try {
            jsonObject = gson.fromJson(parameter, JsonObject.class);
            // Matching ignores case, so {"Command":"playradio"} selects PLAY_RADIO.
            type = WebCommandType.fromLabel(jsonObject.get("Command").getAsString());
        } catch (Exception e) {
            Log.error(TAG, "Error reading command!", e);
            return null;
        }

        Log.debug(TAG, "Receive web callback: " + type.name());

        switch (type) {
            // Capability probes like this one answer {"Succeeded":true,"Result":{"Support":true}}.
            case SUPPORT_SHOW_VIDEO: {
                webResult = new WebResult<>(true, new WebResultSupport(true));
                break;
            }
            case SHOW_VIDEO: {
                // If Params is absent or JSON null, parseParams gives null and the call returns
                // Java null before the listener is reached.
                WebActionShowVideo actionShowVideo = parseParams(WebActionShowVideo.class, jsonObject);
                if (actionShowVideo == null) {
                    Log.debug(TAG, "Missing Params for command: " + type);
                    return null;
                }

                actionListener.showVideo(actionShowVideo.getUrl());

                // The reply echoes the IsPlaying and Position that the page sent; nothing here
                // reads them back from a player.
                webResult = new WebResult<>(true, new WebResultShowVideo(actionShowVideo.isPlaying(), actionShowVideo.getPosition()));

                break;
            }
            case SUPPORT_VIDEO_AUTO_PLAY: {
                webResult = new WebResult<>(true, new WebResultSupport(true));
                break;
            }
            case SUPPORT_PLAY_RADIO: {
                // Radio is reported as available only on API 21 (Lollipop) and above.
                boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                Log.debug(TAG, "Social radio supported is: " + supported);

                webResult = new WebResult<>(true, new WebResultSupport(supported));
                break;
            }
            case PLAY_RADIO: {
                SocialRadioMetadata metadata = parseParams(SocialRadioMetadata.class, jsonObject);
                if (metadata == null) {
                    Log.debug(TAG, "Missing Params for command: " + type);
                    return null;
                }

                // For all four radio actions, Succeeded carries the player's boolean result and
                // Result is fixed at Support true. The page must therefore read Succeeded to learn
                // whether the action worked.
                webResult = new WebResult<>(radioPlayer.play(metadata), new WebResultSupport(true));
                break;
            }
            case PAUSE_RADIO: {
                webResult = new WebResult<>(radioPlayer.pause(), new WebResultSupport(true));
                break;
            }
            case RESUME_RADIO: {
                webResult = new WebResult<>(radioPlayer.resume(), new WebResultSupport(true));
                break;
            }
            case STOP_RADIO: {
                webResult = new WebResult<>(radioPlayer.stop(), new WebResultSupport(true));
                break;
            }
            case GET_CURRENT_RADIO: {
                // The reply's Id key is filled from the player's playback URL, paired with its
                // playing state.
                webResult = new WebResult<>(
                        true,
                        new WebResultCurrentRadio(radioPlayer.getPlaybackUrl(), radioPlayer.isPlaying()));
                break;
            }
            // Reached by SHOW_IMAGE and DOWNLOAD. gson.toJson(null) then yields the string "null"
            // rather than a Java null.
            default: {
                Log.debug(TAG, "Unsupported operation for command:" + type);
                webResult = null;
                break;
            }
        }

        String resultString = gson.toJson(webResult);
        Log.debug(resultString);
        return resultString;
    }

    /**
     * Deserializes the "Params" member into classType. A missing or JSON-null member gives null,
     * and keys absent from Params leave the fields at their Java defaults.
     */
    private <T> T parseParams(Class<T> classType, JsonObject jsonObject) {
        return gson.fromJson(jsonObject.get("Params"), classType);
    }

    public interface WebActionListener {
        void showVideo(String videoUrl);
    }

    @SuppressWarnings("unused")
    private enum WebCommandType {
        SUPPORT_SHOW_VIDEO("SupportShowVideo"),
        SHOW_VIDEO("ShowVideo"),
        SUPPORT_VIDEO_AUTO_PLAY("SupportVideoAutoPlay"),
        SHOW_IMAGE("ShowImage"),
        DOWNLOAD("Download"),
        SUPPORT_PLAY_RADIO("SupportPlayRadio"),
        PLAY_RADIO("PlayRadio"),
        PAUSE_RADIO("PauseRadio"),
        RESUME_RADIO("ResumeRadio"),
        STOP_RADIO("StopRadio"),
        GET_CURRENT_RADIO("GetCurrentRadioInfo");

        private final String label;

        WebCommandType(String label) {
            this.label = label;
        }

        /**
         * Scans every constant, comparing labels without case. Any unmatched label, including
         * null, throws, and Command catches that.
         */
        static WebCommandType fromLabel(String commandLabel) throws IllegalArgumentException {
            for (WebCommandType webCommandType : values()) {
                if (webCommandType.label.equalsIgnoreCase(commandLabel)) {
                    return webCommandType;
                }
            }

            throw new IllegalArgumentException("Unknown command value: " + commandLabel);
        }
    }

    /**
     * Filled by Gson from the PlayRadio Params keys AudioUrl, ProfileUrl, Title and Id, then
     * passed as is to ISocialRadioPlayer.play.
     */
    public static class SocialRadioMetadata {
        @SerializedName("AudioUrl")
        public String audioUrl;

        @SerializedName("ProfileUrl")
        public String profileUrl;

        @SerializedName("Title")
        public String title;

        @SerializedName("Id")
        public String id;

        @Override
        public String toString() {
            return "SocialRadioMetadata{" +
                    "url='" + audioUrl + '\'' +
                    ", profileUrl='" + profileUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    @Keep
    static class WebResultShowVideo {
        @SerializedName("IsPlaying")
        private final boolean playing;

        @SerializedName("Position")
        private final long position;

        WebResultShowVideo(boolean playing, long position) {
            this.playing = playing;
            this.position = position;
        }
    }

    /**
     * Envelope for every non-null reply. With Gson's default settings, a null result is left out
     * of the JSON.
     */
    @Keep
    static class WebResult<T> {
        @SerializedName("Succeeded")
        private final boolean succeeded;

        @SerializedName("Result")
        private final T result;

        WebResult(boolean succeeded, T result) {
            this.succeeded = succeeded;
            this.result = result;
        }
    }

    @Keep
    static class WebResultSupport {
        @SerializedName("Support")
        private final boolean support;

        WebResultSupport(boolean support) {
            this.support = support;
        }
    }

    @Keep
    static class WebResultCurrentRadio {
        @SerializedName("Id")
        private final String id;

        @SerializedName("IsPlaying")
        private final boolean playing;

        WebResultCurrentRadio(String id, boolean playing) {
            this.id = id;
            this.playing = playing;
        }
    }

    /**
     * Gson builds this through the private constructor and sets the fields by reflection. Missing
     * keys leave playing false, position 0 and url null.
     */
    static class WebActionShowVideo {
        @SerializedName("IsPlaying")
        private boolean playing;

        @SerializedName("Position")
        private long position;

        @SerializedName("Url")
        private String url;

        private WebActionShowVideo() {
        }

        public boolean isPlaying() {
            return playing;
        }

        public long getPosition() {
            return position;
        }

        public String getUrl() {
            return url;
        }
    }
}
