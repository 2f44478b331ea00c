package com.elvavo.elvavo.im.fragment.chatRoom.base;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoomFragmentTest {

    private StandInServer server;
    private ChatSupport.Peer peer;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = StandIn.startServer();
        StandIn.signUp(server, "+85261230001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261230002", "Bob");
        main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
    }

    @After
    public void stop() throws Exception {
        peer.close();
        server.stop();
    }

    // Job 29: open a chat, type a text and press send: the contact receives it
    @Test
    public void typedTextSentToContact() {
        main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)));
        StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000);
        ((EditText) main.findViewById(R.id.input_edit_field)).setText("hello from the room");
        StandIn.waitFor(() -> main.findViewById(R.id.input_send_action).isShown(), 5_000);
        main.findViewById(R.id.input_send_action).performClick();
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("hello from the room"), 10_000));
    }
}
