/*
 * Runs CallManager end to end against a test server. Each test starts the server, signs in a
 * MainActivity and waits for the call engine; tearDown ends any call before it stops the server.
 * Calls are placed through CallManager or MainActivity, or arrive as pushes handed to
 * GCMIntentService. The far end is driven through CallsSupport.engineCall, and its state is
 * checked together with the fragment shown, the services started or stopped and the notifications
 * posted. Under Robolectric the tests idle the main looper and build started services from the
 * recorded queue themselves. Helpers join Wi-Fi, build call pushes, set up an answered video call
 * and leave the app.
 */
package com.elvavo.elvavo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.elvavo.elvavo.GCMIntentService;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.dialog.ElvavoSurveyDialog;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.EndCallDialogFragment;
import com.elvavo.elvavo.ui.call.voip.FloatingVideoCallScreenService;
import com.elvavo.elvavo.ui.call.voip.VideoCallFragment;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.widget.FloatingVideoFrameLayout;
import com.m800.msme.api.M800Client;
import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.MSMECall;
import com.m800.msme.jni.MSMECallState;
import com.m800.msme.jni.MSMECallType;
import com.welvetra.wispiapp.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;


import standin.server.StandInServer;

/**
 * Robolectric provides the application, the looper and the started-service, started-activity and
 * stopped-service queues the tests drain.
 */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {

    /**
     * Started anew for each test and stopped in tearDown. Its domain builds the callee addresses,
     * and its HTTP port builds the survey URL.
     */
    private StandInServer server;

    /**
     * The signed-in activity whose current fragment, views and new intents the tests inspect.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        // Waiting here lets each test start with the client already registered, as the first test
        // asserts.
        CallsSupport.awaitCallEngine(server);
    }

    @After
    public void tearDown() {
        // Calls are ended first, while the server is still up, so a test that failed mid-call
        // leaves none in progress.
        CallsSupport.endCalls();
        server.stop();
    }

    // A free call to an app user shows the call screen, talks when answered, ends on hang-up and is logged
    @Test
    public void onNetCallShowsCallScreenTalksAndIsLoggedAfterHangUp() throws Exception {
        CallManager calls = CallManager.getInstance();
        // The client must report Registered before a call is placed; the wait in setUp is what
        // makes this hold.
        assertEquals(M800Client.M800ClientState.Registered, calls.client.getState2());

        calls.startOnNetCallWithActivity("+85291234568@" + server.domain(), "Bob", false);
        // Idling runs the posted UI work, so the call fragment is in place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof VoipCallFragment);
        MSMECall far = CallsSupport.engineCall();
        // Ringing means the engine placed the call and the far end has not yet answered.
        assertEquals(MSMECallState.Ringing, far.state());

        far.peerAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MSMECallState.Talking, far.state());
        // The screen shows the name, the call's status or timer and each control with its word, at a height (the name in 24dp text).
        View screen = main.getCurrentFragment().getView();
        // Each control is found by its visible label, polling up to 5 seconds per label.
        for (int label : new int[] {R.string.hang_up, R.string.chat_room_settings_mute, R.string.audio_route_speaker,
                R.string.HOLD_TXT, R.string.three_way_add_call, R.string.Keypad}) {
            assertTrue(main.getString(label), StandIn.waitFor(() -> MainSupport.shown(screen, main.getString(label)) != null, 5000));
        }
        // Here 24 is compared with the raw pixel height. It is not scaled by display density,
        // unlike the 48dp checks in later tests.
        assertTrue(screen.findViewById(R.id.caller_name).getHeight() >= 24 && screen.findViewById(R.id.caller_status).getHeight() > 0);

        ViewGroup lifecycle = main.findViewById(R.id.call_lifecycle_actions_layout);
        // The first child of the lifecycle row is tapped as the hang-up button. The call must then
        // end, and exactly one call to the callee's number must be logged.
        lifecycle.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.waitFor(() -> !calls.hasCallInProgress(), 5000));
        assertTrue(StandIn.waitFor(() -> CallsSupport.loggedCalls("+85291234568") == 1, 5000));
    }

    // An incoming call push rings with a notification; its Accept action opens the call screen and answers
    @Test
    public void incomingCallPushRingsAndAcceptFromNotificationAnswers() throws Exception {
        // Carries the same extras callPush builds, with the incoming-call type and its own call
        // id.
        Intent push = new Intent();
        push.putExtra("type", "com.elvavo.notification.incoming.call");
        push.putExtra("c", "call-in-1");
        push.putExtra("f", "+85291234568@" + server.domain());
        push.putExtra("n", "Bob");
        push.putExtra("m", "AUDIO");
        // The service is created and started directly, as the host would do on delivery.
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        CallManager calls = CallManager.getInstance();
        assertTrue(StandIn.waitFor(() -> calls.hasCallInProgress(), 5000));

        // The host runs the call service CallManager started; it posts the call notification.
        Notification ringing = null;
        // Drains the started-service queue. Only ActiveCallService is built and started, and the
        // notification it put in the foreground is kept; other started services are skipped.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ActiveCallService.class.getName().equals(started.getComponent().getClassName())) {
                ActiveCallService service = Robolectric.buildService(ActiveCallService.class, started).create().startCommand(0, 1).get();
                ringing = shadowOf(service).getLastForegroundNotification();
            }
        }
        assertNotNull("no call notification", ringing);
        // A tap on the notification shows the ringing screen: Hang up and Answer share their row, each a finger's height.
        MainSupport.newIntent(main, shadowOf(ringing.contentIntent).getSavedIntent());
        View row = main.findViewById(R.id.call_lifecycle_actions_layout);
        for (int label : new int[] {R.string.hang_up, R.string.ANSWER}) {
            assertTrue(main.getString(label), StandIn.waitFor(() -> {
                View button = MainSupport.shown(row, main.getString(label));
                // Multiplying 48 by the display density turns 48dp into pixels. A width of at
                // least half the row, less one pixel for rounding, means the two buttons split the
                // row.
                return button != null && button.getHeight() >= 48 * main.getResources().getDisplayMetrics().density
                        && button.getWidth() >= row.getWidth() / 2 - 1;
            }, 5000));
        }
        Notification.Action accept = null;
        // Looks for the action whose saved intent carries NotificationCallAction.ACCEPT. The null
        // check covers a notification with no actions.
        for (int i = 0; ringing.actions != null && i < ringing.actions.length; i++) {
            Intent target = shadowOf(ringing.actions[i].actionIntent).getSavedIntent();
            if (target.getSerializableExtra(MainActivity.EXTRA_CALL_ACTION) == NotificationCallAction.ACCEPT) {
                accept = ringing.actions[i];
            }
        }
        assertNotNull("no Accept action in the call notification", accept);
        // Sending the pending intent records an activity start. That intent is taken from the
        // queue and given to the existing activity as a new intent.
        accept.actionIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, opened);
        shadowOf(Looper.getMainLooper()).idle();

        // Answering from the notification must bring the engine call to Talking and leave
        // VoipCallFragment on screen.
        MSMECall far = CallsSupport.engineCall();
        assertTrue(StandIn.waitFor(() -> far.state() == MSMECallState.Talking, 5000));
        assertTrue(main.getCurrentFragment() instanceof VoipCallFragment);
    }

    // After the device joins Wi-Fi the call engine registers again, so a call placed then
    // rings and talks; the same address again keeps the call, a new address ends it
    @Test
    public void callAfterNetworkChangeConnects() throws Exception {
        // Address .20 is joined before the call, again while talking, then .21, so each case is
        // tested in turn.
        joinWifi("192.168.1.20");
        CallManager.getInstance().startOnNetCallWithActivity("+85291234568@" + server.domain(), "Bob", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The status text must read the ringing string right after the call is placed on the new
        // network.
        assertEquals(main.getString(R.string.call_status_ringing), ((TextView) main.findViewById(R.id.caller_status)).getText().toString());
        MSMECall far = CallsSupport.engineCall();
        far.peerAnswer();
        // Joining again with the same address must leave the call in Talking; only the new address
        // .21 moves it to Terminating.
        joinWifi("192.168.1.20");
        assertEquals(MSMECallState.Talking, far.state());
        joinWifi("192.168.1.21");
        assertEquals(MSMECallState.Terminating, far.state());
        // The error screen tells why, its close X a finger's size below the message
        ViewGroup error = main.findViewById(R.id.call_screen_error);
        assertTrue(StandIn.waitFor(error::isShown, 5000));
        View message = error.getChildAt(0);
        View close = error.getChildAt(1);
        // The close button must be at least 48dp in each direction, and its top must not be above
        // the message's bottom.
        assertTrue(close.getWidth() >= 48 * main.getResources().getDisplayMetrics().density
                && close.getHeight() >= 48 * main.getResources().getDisplayMetrics().density && close.getTop() >= message.getBottom());
    }

    /** The device joins Wi-Fi with this address and tells the apps as the system does (a sticky broadcast). */
    private void joinWifi(String address) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi NetworkInfo, set both as the Wi-Fi entry and as the active network, so
        // queries to the connectivity manager agree with the broadcast.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        // The address is placed on WifiInfo and set as the WifiManager's connection info, where
        // the app can read it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        // Sent sticky, so receivers registered later still get the last change. Idling runs the
        // receivers already registered now.
        app.sendStickyBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // In-call controls reach the engine: mute the microphone, hold the call, send a keypad tone
    @Test
    public void inCallControlsMuteHoldAndSendDtmf() throws Exception {
        CallManager.getInstance().startOnNetCallWithActivity("+85291234568@" + server.domain(), "Bob", false);
        shadowOf(Looper.getMainLooper()).idle();
        MSMECall far = CallsSupport.engineCall();
        far.peerAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        VoipCallFragment screen = (VoipCallFragment) main.getCurrentFragment();

        CallsSupport.pressCallAction(main, R.string.chat_room_settings_mute);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Mute is checked on the AudioManager's microphone state, not on the engine call.
        assertTrue(audio.isMicrophoneMute());

        CallsSupport.pressCallAction(main, R.string.Keypad);
        // The keypad is opened first. The digit is then pressed through the fragment's button
        // handler and must reach the engine as the string 5.
        screen.onButtonClick(DTMFEnum.KEY_5);
        assertTrue(StandIn.waitFor(() -> "5".equals(far.dtmfSent()), 5000));

        CallsSupport.pressCallAction(main, R.string.HOLD_TXT);
        // Hold must bring the engine call to LocalHold, polled for up to 5 seconds.
        assertTrue(StandIn.waitFor(() -> far.state() == MSMECallState.LocalHold, 5000));
    }

    // A call that rings unanswered until the missed-call push ends and is logged as a new
    // missed call; its notification's Message action opens the chat with the caller, Call back calls him
    @Test
    public void missedCallPushEndsRingingCallAndLogsItMissed() throws Exception {
        // The incoming-call push opens a ringing call. The missed-call push then carries the same
        // call id from callPush and must end it.
        Robolectric.buildService(GCMIntentService.class, callPush("com.elvavo.notification.incoming.call")).create().startCommand(0, 1);
        CallManager calls = CallManager.getInstance();
        assertTrue(StandIn.waitFor(calls::hasCallInProgress, 5000));

        Robolectric.buildService(GCMIntentService.class, callPush("com.elvavo.notification.missed.call")).create().startCommand(0, 1);
        assertTrue(StandIn.waitFor(() -> !calls.hasCallInProgress(), 5000));
        // Exactly one missed call must be counted, so the call is logged once.
        assertTrue(StandIn.waitFor(() -> ElvavoCallLogHelper.getMissedCallCount() == 1, 5000));

        Notification[] missed = new Notification[1];
        // The one-element array carries the found notification out of the lambda, which can only
        // capture effectively final locals.
        assertTrue(StandIn.waitFor(() -> (missed[0] = NotificationSupport.posted(main.getString(R.string.ss_missed_call))) != null, 5000));
        // As the checks below show, action 1 opens the chat room and action 0 places a call. The
        // room id is matched only by its prefix: the caller's address followed by an opening
        // parenthesis.
        MainSupport.newIntent(main, shadowOf(missed[0].actions[1].actionIntent).getSavedIntent());
        assertTrue("shown: " + main.getCurrentFragment(), main.getCurrentFragment() instanceof RoomFragment
                && main.getCurrentFragment().getArguments().getString(MainActivity.ARG_ROOM_ID).startsWith("+85291234568@" + server.domain() + "("));
        MainSupport.newIntent(main, shadowOf(missed[0].actions[0].actionIntent).getSavedIntent());
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 5000));
        // The remote username is the bare number, without the domain the push carried.
        assertEquals("+85291234568", CallsSupport.engineCall().remoteUsername());
    }

    private Intent callPush(String type) {
        // Only the type changes between pushes; the other extras are fixed, so the incoming and
        // missed pushes share the call id call-in-7.
        Intent push = new Intent();
        push.putExtra("type", type);
        push.putExtra("c", "call-in-7");
        push.putExtra("f", "+85291234568@" + server.domain());
        push.putExtra("n", "Bob");
        push.putExtra("m", "AUDIO");
        return push;
    }

    // A video call to an app user opens the video call screen with video enabled on the engine call
    @Test
    public void videoCallOpensVideoCallScreen() throws Exception {
        // Passing both AUDIO and VIDEO media is what should bring up VideoCallFragment rather than
        // VoipCallFragment.
        CallManager.getInstance().startOnNetCallWithActivity("+85291234568@" + server.domain(), "Bob", false,
                ICallSession.Media.AUDIO, ICallSession.Media.VIDEO);
        assertTrue("shown: " + main.getCurrentFragment(), StandIn.waitFor(() -> main.getCurrentFragment() instanceof VideoCallFragment, 5000));
        assertTrue(CallsSupport.engineCall().isMediaEnabled(EMsmeMediaType.eMSME_MEDIA_VIDEO));
        // The controls show on the screen over the video, with their words
        View screen = main.getCurrentFragment().getView();
        for (int label : new int[] {R.string.hang_up, R.string.media_switch_camera}) {
            assertTrue(main.getString(label), StandIn.waitFor(() -> {
                TextView shown = MainSupport.shown(screen, main.getString(label));
                // getGlobalVisibleRect returns true only when part of the view is visible on
                // screen, so a label fully covered or clipped fails.
                return shown != null && shown.getGlobalVisibleRect(new android.graphics.Rect());
            }, 5000));
        }
    }

    // After a paid call to a phone number ends, the main screen shows the end-of-call
    // summary; closing it opens the call-quality survey, the operator's page for paid calls
    @Test
    public void paidCallEndShowsCallSummaryThenSurvey() throws Exception {
        // The number has no domain and goes through makeOffnetCall; the engine call must then be
        // of type Offnet.
        main.makeOffnetCall("+85221234567", "Shop");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 5000));
        MSMECall far = CallsSupport.engineCall();
        assertEquals(MSMECallType.Offnet, far.callType());
        far.peerAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        // After the far end hangs up, the end-of-call summary arrives as an activity start, which
        // is given to the activity as a new intent.
        far.peerHangup();

        Intent[] opened = new Intent[1];
        // Polls the started-activity queue and keeps the intent in a one-element array for use
        // outside the lambda.
        assertTrue(StandIn.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, opened[0]);
        assertTrue(StandIn.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentByTag(EndCallDialogFragment.class.getName()) != null, 5000));

        EndCallDialogFragment summary = (EndCallDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(EndCallDialogFragment.class.getName());
        // Closing the summary must leave the survey dialog showing, with a page on the server's
        // HTTP port under /survey/call.offnet.
        MainSupport.tap(summary.getDialog().findViewById(R.id.btn_close));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ElvavoSurveyDialog && ShadowDialog.getLatestDialog().isShowing());
        String page = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.survey_webview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:" + server.httpPort() + "/survey/call.offnet?"));
        // The page is fetched over HTTP to check that the server answers with status 200 and the
        // expected title.
        HttpURLConnection survey = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, survey.getResponseCode());
        assertTrue(new String(survey.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>How was your call?</title>"));
    }

    // During a call the call service keeps a notification that brings back the call screen
    @Test
    public void callInProgressKeepsOngoingNotification() throws Exception {
        CallManager.getInstance().startOnNetCallWithActivity("+85291234568@" + server.domain(), "Bob", false);
        shadowOf(Looper.getMainLooper()).idle();
        CallsSupport.engineCall().peerAnswer();
        shadowOf(Looper.getMainLooper()).idle();

        Notification ongoing = null;
        // Same drain as in the incoming-call test. The kept notification's content intent must
        // open MainActivity.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ActiveCallService.class.getName().equals(started.getComponent().getClassName())) {
                ActiveCallService service = Robolectric.buildService(ActiveCallService.class, started).create().startCommand(0, 1).get();
                ongoing = shadowOf(service).getLastForegroundNotification();
            }
        }
        assertNotNull("no call notification", ongoing);
        assertEquals(MainActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // The user leaving the app during a video call gets the floating window with the remote
    // video over other apps; it goes away when the call ends
    @Test
    public void floatingVideoWindowShowsRemoteVideoUntilCallEnds() throws Exception {
        MSMECall far = answeredVideoCall();
        // leaveApp returns the controller, so the test can destroy the service later as the host
        // would.
        ServiceController<FloatingVideoCallScreenService> floating = leaveApp();
        assertEquals("floating windows", 1, windowViews().size());
        View window = windowViews().get(0);
        ViewGroup video = window.findViewById(R.id.small_incall_video_holder);
        // The looper is idled inside the poll, so the remote video can attach between checks.
        // Exactly one SurfaceView child is expected.
        assertTrue("no remote video", StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return video.getChildCount() == 1 && video.getChildAt(0) instanceof SurfaceView;
        }, 5000));

        far.peerHangup();
        Intent[] stopped = new Intent[1];
        // The hang-up must ask the floating service to stop. Robolectric only records that
        // request, so the test destroys the service itself, and then no floating window may
        // remain.
        assertTrue(StandIn.waitFor(() -> (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null, 5000));
        assertEquals(FloatingVideoCallScreenService.class.getName(), stopped[0].getComponent().getClassName());
        floating.destroy(); // the host stops the service as asked
        assertTrue(windowViews().isEmpty());
    }

    // With the screen off the floating window is not shown; back in the app, its service is stopped
    @Test
    public void floatingVideoWindowNotShownWithScreenOff() throws Exception {
        answeredVideoCall();
        // With the device not interactive, leaving the app must add no floating window.
        shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        leaveApp();
        assertTrue(windowViews().isEmpty());

        // Restart, start and resume play the return to the app, and resuming must stop the
        // floating service.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(FloatingVideoCallScreenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    private MSMECall answeredVideoCall() throws Exception {
        CallManager.getInstance().startOnNetCallWithActivity("+85291234568@" + server.domain(), "Bob", false,
                ICallSession.Media.AUDIO, ICallSession.Media.VIDEO);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VideoCallFragment, 5000));
        MSMECall far = CallsSupport.engineCall();
        far.peerAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        return far;
    }

    /**
     * The user leaves the app (home), as the system tells the activity in front; the host runs the
     * floating window's service the app started.
     */
    private ServiceController<FloatingVideoCallScreenService> leaveApp() {
        // Empties the stopped-service queue first, so stops recorded earlier cannot satisfy a
        // later check.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            // stops asked before (each resume)
        }
        // The callbacks the system gives the front activity when the user goes home: user leaving,
        // then pause, then stop.
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        Intent started;
        // Skips started services until the floating one. If it was never started, the queue runs
        // out and the test ends with an exception.
        while (!FloatingVideoCallScreenService.class.getName().equals(
                (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName())) {
            // other services the call started
        }
        // Creates and starts the service from its recorded intent, as the host would; callers then
        // check the windows it added.
        return Robolectric.buildService(FloatingVideoCallScreenService.class, started).create().startCommand(0, 1);
    }

    /** The floating video windows the window manager holds. */
    private List<View> windowViews() {
        // The window manager's shadow lists every view added to it.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        // Copied into a new list, so removeIf leaves the shadow's own list unchanged.
        List<View> views = new ArrayList<>(windows.getViews());
        // Keeps only FloatingVideoFrameLayout views, so other windows such as dialogs are not
        // counted.
        views.removeIf(view -> !(view instanceof FloatingVideoFrameLayout));
        return views;
    }
}
