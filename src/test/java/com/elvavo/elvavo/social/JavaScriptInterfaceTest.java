/*
 * Unit tests call the bridge's Command entry point directly with JSON text, keeping the URL handed
 * to the web action listener and passing a radio player whose answers are fixed. They check the
 * reply's JSON for a handled command, and check that unreadable, unknown or incomplete requests
 * get null and never reach the listener.
 */
package com.elvavo.elvavo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.elvavo.elvavo.social.radio.ISocialRadioPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The commands the social web page sends through the Android bridge (the Social tab).
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {

    /**
     * Stays null until the listener runs, so the null checks below show that no video was opened.
     */
    private String shownVideo;

    private final JavaScriptInterface.WebActionListener listener = url -> shownVideo = url;

    /**
     * Every answer is constant, so no result here depends on real playback.
     */
    private final ISocialRadioPlayer radio = new ISocialRadioPlayer() {
        @Override public boolean resume() { return true; }
        @Override public boolean play(JavaScriptInterface.SocialRadioMetadata metadata) { return false; }
        @Override public boolean pause() { return true; }
        @Override public boolean stop() { return true; }
        @Override public boolean isPlaying() { return false; }
        @Override public String getPlaybackUrl() { return null; }
    };

    private final JavaScriptInterface bridge = new JavaScriptInterface(listener, radio);

    @Test
    public void showVideoOpensTheUrlAndEchoesThePlayState() {
        // The command name is lowercase here and is still handled; Params carries the video's URL
        // together with its play state and position.
        String reply = bridge.Command(
                "{\"Command\":\"showvideo\",\"Params\":{\"Url\":\"https://v.example/1\",\"IsPlaying\":true,\"Position\":42}}");

        assertEquals("https://v.example/1", shownVideo);
        JsonObject json = new JsonParser().parse(reply).getAsJsonObject();
        assertTrue(json.get("Succeeded").getAsBoolean());
        // The Result repeats IsPlaying and Position from the request's Params, so the 42 sent
        // comes back as the number 42.
        assertTrue(json.getAsJsonObject("Result").get("IsPlaying").getAsBoolean());
        assertEquals(42, json.getAsJsonObject("Result").get("Position").getAsLong());
    }

    @Test
    public void unreadableOrUnknownCommandsAnswerNull() {
        // Text that is not JSON and a command name the bridge does not know both get null, not an
        // error reply.
        assertNull(bridge.Command("not json"));
        assertNull(bridge.Command("{\"Command\":\"Teleport\"}"));
        assertNull(shownVideo);
    }

    @Test
    public void commandsWithoutParamsAnswerNull() {
        // Known commands with no Params object also get null, and ShowVideo then never calls the
        // listener.
        assertNull(bridge.Command("{\"Command\":\"ShowVideo\"}"));
        assertNull(bridge.Command("{\"Command\":\"PlayRadio\"}"));
        assertNull(shownVideo);
    }
}
