package com.elvavo.elvavo.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.MediaPlaybackService;
import com.elvavo.elvavo.testsupport.DeviceMediaSessions;
import com.elvavo.elvavo.testsupport.DeviceSpeaker;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMediaSessions.Controller.class, DeviceMediaSessions.Session.class, DeviceSpeaker.class})
public class SocialFragmentTest {

    // The Social tab loads the portal that the login's settings name, for this
    // user; the page's radio button plays its station through the social radio player, which the
    // page then finds playing (by its stream's URL), as it does a second station it switches to,
    // and its stop button stops it.
    @Test
    public void socialTabLoadsThePortalWhoseRadioPlaysAndStops() throws Exception {
        StandInServer server = MainSupport.signedUp();
        try {
            server.addStation("Jazz", "audio/wav", liveTone());
            server.addStation("Blues", "audio/wav", liveTone());
            MainActivity main = MainSupport.launchMain();
            main.findViewById(R.id.action_social).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            WebView web = main.getWebViewProvider().getWebView();
            // While the page loads, the tab shows a progress bar
            View progress = main.getCurrentFragment().getView().findViewById(R.id.progress_bar);
            assertTrue("progress bar while loading", progress instanceof ProgressBar && progress.isShown());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue("page in the tab", web.isAttachedToWindow() && web.getMeasuredHeight() > 300);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:" + server.httpPort() + "/social?ai=com.welvetra.wispiapp&")
                    && url.endsWith("&t=" + ElvavoDatabase$User.getToken()));
            // The WebView does not render here: the page is read as it would load it, and its
            // buttons' commands are handed to the bridge as their script does.
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>Alice</h1>"));
            JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");

            assertTrue(bridge.Command(command(page, "Jazz")).contains("\"Succeeded\":true"));
            MediaControllerCompat radio = new MediaControllerCompat(main,
                    StandIn.runStarted(MediaPlaybackService.class).getSessionToken());
            // Playing the station's stream, buffering first (the device's speaker plays it in real
            // time).
            assertTrue("playing", StandIn.waitFor(() -> playing(radio.getPlaybackState()), 30_000));
            // The page asks the app what plays: the social radio player follows the station, by
            // its stream's URL, and then the second station the page switches to.
            String stream = "http://127.0.0.1:" + server.httpPort() + "/radio/";
            assertTrue("station 1", StandIn.waitFor(() -> plays(bridge, stream + 1), 10_000));
            bridge.Command(command(page, "Blues"));
            StandIn.runStarted(MediaPlaybackService.class);
            assertTrue("station 2", StandIn.waitFor(() -> plays(bridge, stream + 2), 10_000));

            bridge.Command(command(page, "Stop"));
            StandIn.runStarted(MediaPlaybackService.class);
            assertTrue("stopped", StandIn.waitFor(
                    () -> radio.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE, 10_000));
        } finally {
            server.stop();
        }
    }

    /** The page's GetCurrentRadioInfo answers that the stream at url plays. */
    private static boolean plays(JavaScriptInterface bridge, String url) {
        return bridge.Command("{\"Command\":\"GetCurrentRadioInfo\"}")
                .equals("{\"Succeeded\":true,\"Result\":{\"Id\":\"" + url + "\",\"IsPlaying\":true}}");
    }

    private static boolean playing(PlaybackStateCompat state) {
        return state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING);
    }

    private static String command(String page, String button) {
        Matcher m = Pattern.compile("data-command=\"([^\"]*)\"[^>]*>" + button + "<").matcher(page);
        assertTrue(button, m.find());
        return m.group(1).replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** A second of a 440 Hz tone as a live WAV stream's opening (no data length). */
    private static byte[] liveTone() {
        int rate = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(-1).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(-1);
        for (int i = 0; i < rate; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }
}
