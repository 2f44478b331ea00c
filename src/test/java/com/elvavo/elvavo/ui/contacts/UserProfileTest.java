package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.DeviceContacts;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.widget.ProfileInfoSimpleLayout;
import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.MSMECallType;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private static final String BOB = "+85291234568";
    private static final String CAROL = "+85291234569";

    private StandInServer server;
    private MainActivity main;
    private String bob;

    @After
    public void tearDown() {
        CallsSupport.endCalls();
        server.stop();
    }

    /**
     * Bob, an app user in Alice's address book, keeps a video caller ID at the server; Alice signs
     * up and the device syncs her address book (the app then holds Bob's profile).
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        bob = uploadVideo(BOB, "bob's clip");
        DeviceContacts.add("Bob Lee", "+852 9123 4568");
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        CallsSupport.awaitCallEngine(server);
        DeviceContacts.performRequestedSync();
        assertTrue(StandIn.waitFor(() -> DeviceContacts.rows(
                ContactSyncAdapter.getProfileMimeType(RuntimeEnvironment.getApplication())).size() == 1, 20_000));
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory$UserProfile.exists(bob), 20_000));
    }

    // Bob's row in the Contacts tab opens his profile; its video caller ID plays the server's
    // video; chat, free call, video call and SMS start from it
    @Test
    public void contactProfileStartsChatCallsAndSms() throws Exception {
        UserInfoFragment profile = MainSupport.openContactProfile(main, "Bob Lee");

        // The video caller ID: the header's second page plays the video Bob keeps at the server.
        ViewPager pager = profile.getView().findViewById(R.id.pager);
        assertTrue(StandIn.waitFor(() -> profile.videoUri != null && pager.getAdapter().getCount() == 2, 20_000));
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = RoomSupport.first(pager, VideoView.class);
        Uri played = Uri.parse(shadowOf(video).getVideoURIString());
        assertEquals("bob's clip", new String(Files.readAllBytes(FileProvider.resolveFile(played).toPath()), StandardCharsets.UTF_8));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        menu(ExtraUserControlHelper.Action.CHAT);
        assertTrue(main.getCurrentFragment() instanceof RoomFragment);
        assertTrue(main.getNavigationManager().hasFragment(FragmentInfo.NEW_CHAT_ROOM,
                ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(bob)).getRoomId()));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        menu(ExtraUserControlHelper.Action.FREE_CALL);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        assertFalse(CallsSupport.engineCallTo(BOB).isMediaEnabled(EMsmeMediaType.eMSME_MEDIA_VIDEO));
        CallsSupport.endCalls();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() == profile, 20_000));

        menu(ExtraUserControlHelper.Action.VIDEO_CALL);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        assertTrue(CallsSupport.engineCallTo(BOB).isMediaEnabled(EMsmeMediaType.eMSME_MEDIA_VIDEO));
        CallsSupport.endCalls();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() == profile, 20_000));

        MainSupport.tap(profile.getView().findViewById(R.id.send_sms));
        assertTrue(main.getCurrentFragment() instanceof RoomFragment);
        assertTrue(main.getNavigationManager().hasFragment(FragmentInfo.NEW_CHAT_ROOM, ElvavoChatRoom.getRoomByMember(
                new ElvavoChatMember(BOB, null, ElvavoChatType.SMS, "Bob Lee")).getRoomId()));
    }

    // The charged-call entry under a number's rates places a paid voice call to the number
    @Test
    public void numberRowChargedCallIsPaidVoiceCall() throws Exception {
        MainSupport.openContactProfile(main, "Bob Lee");
        main.findViewById(R.id.call_container).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        assertEquals(MSMECallType.Offnet, CallsSupport.engineCall().callType());
        assertFalse(CallsSupport.engineCall().isMediaEnabled(EMsmeMediaType.eMSME_MEDIA_VIDEO));
    }

    // The free-call icon of an app user's number places a free voice call to him
    @Test
    public void numberRowFreeCallIconIsFreeVoiceCall() throws Exception {
        MainSupport.openContactProfile(main, "Bob Lee");
        View icon = main.findViewById(R.id.icon_call);
        assertTrue(icon.isShown());
        MainSupport.tap(icon);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        assertEquals(MSMECallType.Onnet, CallsSupport.engineCall().callType());
        assertFalse(CallsSupport.engineCall().isMediaEnabled(EMsmeMediaType.eMSME_MEDIA_VIDEO));
    }

    // The header of a chat with a number not in the address book opens its profile
    // (UNKNOWN_USER_INFO), which shows the name the server holds and calls them for free
    @Test
    public void unknownNumberProfileShowsServerNameAndCalls() throws Exception {
        UnknownUserInfoFragment profile = openUnknownProfile();
        // The profile covers the room: its background is opaque
        assertTrue("profile opaque over the room", profile.getView().isOpaque());
        assertTrue(StandIn.waitFor(() -> "Carol".equals(((ProfileInfoSimpleLayout) profile.getView().findViewById(R.id.user_name_container)).getMainText()), 20_000));

        menu(ExtraUserControlHelper.Action.FREE_CALL);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        assertFalse(CallsSupport.engineCallTo(CAROL).isMediaEnabled(EMsmeMediaType.eMSME_MEDIA_VIDEO));
    }

    // With no network the profile's free call is refused with the network message
    @Test
    public void freeCallWithoutNetworkRefused() throws Exception {
        openUnknownProfile();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        menu(ExtraUserControlHelper.Action.FREE_CALL);
        assertEquals(main.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof UnknownUserInfoFragment);
    }

    /** Carol, who is not in Alice's address book, writes to her; Alice opens the chat and taps its header. */
    private UnknownUserInfoFragment openUnknownProfile() throws Exception {
        ChatSupport.Peer carol = ChatSupport.peer(server, CAROL, "Carol");
        carol.sendText("+85291234567@" + server.domain(), "c1", "hello alice");
        main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(carol.jid)));
        assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "hello alice"), 20_000));
        MainSupport.tap(main.findViewById(R.id.title_text));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof UnknownUserInfoFragment, 10_000));
        return (UnknownUserInfoFragment) main.getCurrentFragment();
    }

    /** Taps the action in the profile's options menu, as the user does in the toolbar. */
    private void menu(ExtraUserControlHelper.Action action) {
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        assertTrue(action + " offered", menu.performIdentifierAction(Menu.FIRST + action.ordinal(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user with this number sets a video caller ID at the file server, as the app's upload does; returns the JID. */
    private String uploadVideo(String e164, String content) throws Exception {
        String[] account = server.createAccount(e164, null, e164 + "-device");
        String jid = account[0] + "@" + server.domain();
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/profile/" + jid + "/video").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", " ELVAVO-SSO token=\"" + account[2] + "\"");
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        try (OutputStream body = post.getOutputStream()) {
            body.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"me.mp4\"\r\nContent-Type: video/mp4\r\n\r\n"
                    + content + "\r\n--part--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        return jid;
    }
}
