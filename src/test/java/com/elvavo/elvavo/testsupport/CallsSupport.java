package com.elvavo.elvavo.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$CreateChannelChatRoomCallBack;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.type.ElvavoError;
import com.m800.msme.api.M800Client;
import com.m800.msme.jni.MSMECall;
import com.welvetra.wispiapp.R;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * Test support for the call and channel screens: a signed-up user on the main screen, the call
 * engine started from the allocations handed out at login, a channel made through the API.
 */
public final class CallsSupport {

    private CallsSupport() {
    }

    /**
     * Signs up (StandIn.signUp), grants what a user grants at the prompts (microphone, camera,
     * contacts, phone state) and starts the app through its launcher to MainActivity, its media
     * browser bound to the app's media service.
     */
    public static MainActivity signedInMain(StandInServer server, String e164, String name) throws Exception {
        StandIn.signUp(server, e164, name, "HK");
        return launchMain();
    }

    /** The host part of signedInMain, for an account already stored (StandIn.signUp or connect). */
    public static MainActivity launchMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (MainActivity) StandIn.launch();
    }

    /**
     * Alice, logged in, owns the channel alice_news ("Alice News"), then the app starts to
     * MainActivity. The channel is made before the main screen opens: the lists follow later
     * changes through LoadObjectsService, which is not in the build.
     */
    public static MainActivity mainWithOwnChannel(StandInServer server) throws Exception {
        StandIn.connect(server, "+85291234567", "Alice");
        assertTrue(createChannel("alice_news", "Alice News") instanceof DBChannelChatRoom);
        return launchMain();
    }

    /**
     * Waits until the call engine, started by the app when login stored the server's call-server
     * (SBC) allocation, registers.
     */
    public static void awaitCallEngine(StandInServer server) {
        assertTrue("the call engine did not register with the server's SBC allocation", StandIn.waitFor(() -> {
            try {
                MUMSInstanceAllocation sbc = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.SBC,
                        MUMSInstanceAllocation.Priority.MAIN);
                M800Client client = (M800Client) field(CallManager.getInstance(), "client");
                return sbc != null && "sips".equals(sbc.getProtocol()) && server.domain().equals(sbc.getHost())
                        && client != null && client.getState2() == M800Client.M800ClientState.Registered;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
    }

    /**
     * Creates a public channel through the channel API (ElvavoCCC.createChannel) and waits for
     * its answer: the room, or the error.
     */
    public static Object createChannel(String channelId, String title) {
        AtomicReference<Object> answer = new AtomicReference<>();
        ElvavoCCC.createChannel(channelId, title, "about " + title, ElvavoChatChannel.ChannelPrivacy.PUBLIC,
                new ElvavoCCC$CreateChannelChatRoomCallBack() {
                    @Override
                    public void onCreateSuccess(DBChannelChatRoom chatRoom) {
                        answer.set(chatRoom);
                    }

                    @Override
                    public void onCreateFailure(ElvavoError error, String description) {
                        answer.set(error);
                    }
                });
        StandIn.waitFor(() -> answer.get() != null, 10000);
        return answer.get();
    }

    /** Types the number on the shown keypad's keys, as the user does ('+' is a long press on 0). */
    public static void dial(MainActivity main, String number) {
        ViewGroup keys = main.findViewById(R.id.call_keypad_view);
        for (char c : number.toCharArray()) {
            if (c == '+') {
                keys.getChildAt(com.elvavo.elvavo.call.DTMFEnum.KEY_0.ordinal()).performLongClick();
            }
            for (com.elvavo.elvavo.call.DTMFEnum key : com.elvavo.elvavo.call.DTMFEnum.values()) {
                if (key.getDTMF().equals(String.valueOf(c))) {
                    MainSupport.tap(keys.getChildAt(key.ordinal()));
                }
            }
        }
    }

    /** How many calls with this number the app's call log provider lists. */
    public static int loggedCalls(String phone) {
        try (android.database.Cursor calls = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.elvavo.elvavo.calllog.ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(), null,
                com.elvavo.elvavo.calllog.ElvavoCallLogProvider.ElvavoCallHistoryColumn.CONTACT_PHONE + "=?", new String[] {phone}, null)) {
            return calls == null ? 0 : calls.getCount();
        }
    }

    /**
     * Ends the call a test left in progress: CallManager is a process-wide singleton and outlives
     * the test's application.
     */
    public static void endCalls() {
        CallManager calls = CallManager.getInstance();
        if (calls != null && calls.hasCallInProgress()) {
            calls.resetCall();
            StandIn.waitFor(() -> !calls.hasCallInProgress(), 5000);
        }
    }

    /**
     * The engine stand-in's side of the call the app is in (CallManager's strategy, its session,
     * the engine call): a test plays the far end through it (peerAnswer, peerHangup).
     */
    public static MSMECall engineCall() throws Exception {
        Object session = field(field(CallManager.getInstance(), "strategy"), "callSession");
        return (MSMECall) field(field(session, "m800Call"), "msmeCall");
    }

    /** The configuration the app last handed the call engine (CallManager's client, its engine client). */
    public static com.m800.msme.jni.MSMEClientConfiguration engineConfiguration() throws Exception {
        return (com.m800.msme.jni.MSMEClientConfiguration) field(field(field(CallManager.getInstance(), "client"), "jniClient"), "configuration");
    }

    /**
     * The engine call the app has with this number (the far end a test plays), among the calls of
     * CallManager's strategy (one call, a held and an active one, or an active and a waiting one).
     */
    public static MSMECall engineCallTo(String number) throws Exception {
        Object strategy = field(CallManager.getInstance(), "strategy");
        for (Class<?> type = strategy.getClass(); type != null; type = type.getSuperclass()) {
            for (Field session : type.getDeclaredFields()) {
                session.setAccessible(true);
                Object value = session.get(strategy);
                if (value instanceof ICallSession) {
                    MSMECall call = (MSMECall) field(field(value, "m800Call"), "msmeCall");
                    if (number.equals(call.remoteUsername())) {
                        return call;
                    }
                }
            }
        }
        throw new AssertionError("no call with " + number);
    }

    /**
     * Presses (as a touch does) the call screen's action (panel or answer row) whose label is the
     * given text, once it is enabled (an action is dimmed and off until its call state allows it).
     */
    public static void pressCallAction(MainActivity main, int label) {
        View[] action = new View[1];
        if (!StandIn.waitFor(() -> (action[0] = callAction(main, main.getString(label))) != null && action[0].isEnabled(), 20_000)) {
            throw new AssertionError("no enabled call action " + main.getString(label));
        }
        MainSupport.tap(action[0]);
    }

    private static View callAction(MainActivity main, String label) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(main.findViewById(R.id.call_option_menu_content));
        views.add(main.findViewById(R.id.call_lifecycle_actions_layout));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
