package com.elvavo.elvavo.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$CreateChannelChatRoomCallBack;
import com.elvavo.chat.ElvavoChatChannel$ChannelPrivacy;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.type.ElvavoError;
import com.m800.msme.api.M800Client;
import com.m800.msme.api.M800Client$M800ClientState;
import com.m800.msme.jni.MSMECall;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
                        && client != null && client.getState2() == M800Client$M800ClientState.Registered;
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
        ElvavoCCC.createChannel(channelId, title, "about " + title, ElvavoChatChannel$ChannelPrivacy.PUBLIC,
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
