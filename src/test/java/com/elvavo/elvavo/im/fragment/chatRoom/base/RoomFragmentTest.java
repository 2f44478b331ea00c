package com.elvavo.elvavo.im.fragment.chatRoom.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.RoomDataLoader;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.m800.sdk.IM800Message;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import standin.server.StandInServer;

/** On a common phone's screen (411x891 dp), where a room shows several messages at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RoomFragmentTest {

    private StandInServer server;
    private ChatSupport.Peer peer;
    private StandIn.Account me;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = StandIn.startServer();
        me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261230002", "Bob");
        main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
    }

    @After
    public void stop() throws Exception {
        peer.close();
        server.stop();
    }

    private void openRoom() {
        main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)));
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000));
    }

    // Open a chat, type a text and press send: the contact receives it, the room shows it
    // under its own title and the input is emptied
    @Test
    public void typedTextSentToContact() {
        openRoom();
        EditText input = main.findViewById(R.id.input_edit_field);
        input.setText("hello from the room");
        StandIn.waitFor(() -> main.findViewById(R.id.input_send_action).isShown(), 5_000);
        main.findViewById(R.id.input_send_action).performClick();
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("hello from the room"), 10_000));
        assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "hello from the room"), 5_000));
        assertEquals("", input.getText().toString());
        assertFalse("the previous screen's toolbar", main.findViewById(R.id.main_toolbar).isShown());
        String title = ((TextView) main.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, !title.isEmpty() && ChatSupport.onScreen(main.getWindow().getDecorView(), title));

        // Another chat opened over this one (as a chat link opens it), then Back: the room
        // lists its message once.
        main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(
                server.createAccount("+85261230003", "Carol", "carol-device")[0] + "@" + server.domain())));
        assertTrue(StandIn.waitFor(() -> !ChatSupport.onScreen(main.getWindow().getDecorView(), "hello from the room"), 5_000));
        main.onBackPressed();
        assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "hello from the room"), 5_000));
        assertEquals(1, shown(main.getWindow().getDecorView(), "hello from the room"));
    }

    // A chat opened with more unread messages than fit shows their count in the toolbar,
    // beside the back arrow, not over the messages; the "Unread messages" bar is drawn once, above
    // the first unread message, and rows that hide it show none of its text
    @Test
    public void unreadCountShownBesideBackArrow() throws Exception {
        // A contact of its own: the other tests leave Bob's room open, and the app caches rooms statically.
        try (ChatSupport.Peer dave = ChatSupport.peer(server, "+85261230004", "Dave")) {
            for (int i = 1; i <= 24; i++) {
                dave.sendText(me.jid, "m-u" + i, "unread " + i);
            }
            assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "unread 24"), 10_000));
            main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(dave.jid)));
            assertTrue(StandIn.waitFor(() -> count(main.getWindow().getDecorView()) != null, 10_000));
        }
        android.graphics.Rect number = new android.graphics.Rect();
        android.graphics.Rect bar = new android.graphics.Rect();
        android.graphics.Rect back = new android.graphics.Rect();
        count(main.getWindow().getDecorView()).getGlobalVisibleRect(number);
        main.findViewById(R.id.actionbar_toolbar).getGlobalVisibleRect(bar);
        main.findViewById(R.id.action_mode_icon).getGlobalVisibleRect(back);
        assertTrue(number + " in " + bar, bar.contains(number) && number.left >= back.right);

        android.view.View screen = main.getWindow().getDecorView();
        String unread = main.getString(R.string.chat_unread_message_bar);
        assertEquals(1, shown(screen, unread));
        android.graphics.Rect label = new android.graphics.Rect();
        android.graphics.Rect first = new android.graphics.Rect();
        MainSupport.shown(screen, unread).getGlobalVisibleRect(label);
        for (android.view.View body : RoomSupport.views(main, R.id.msg_body)) {
            if (body.isShown() && "unread 1".equals(((TextView) body).getText().toString())) {
                body.getGlobalVisibleRect(first);
            }
        }
        assertTrue(label + " above " + first, !first.isEmpty() && label.bottom <= first.top);
        // Scrolled on to the latest message: the bar's row is reused for messages without it.
        RecyclerView list = RoomSupport.first(main.getCurrentFragment().getView(), RecyclerView.class);
        for (int i = 0; i < 20 && !ChatSupport.onScreen(screen, "unread 24"); i++) {
            list.scrollBy(0, list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ChatSupport.onScreen(screen, "unread 24"));
        assertEquals(0, shown(screen, unread));
    }

    /** The shown text that is a count (digits only). */
    private static TextView count(android.view.View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches("[0-9]+K?")) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = count(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int shown(android.view.View view, String text) {
        int count = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            count += shown(((android.view.ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    // Messages from the contact show in the open room and the contact gets its displayed
    // receipt; the contact's receipts show as ticks; each bubble's time reads on the drawn screen;
    // when the contact goes offline the room no longer says online
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void receivedMessageShownAndReadAndContactGoesOffline() throws Exception {
        ChatSupport.befriend(peer, me.jid);
        openRoom();
        TextView subtitle = main.findViewById(R.id.subtitle_text);
        String online = main.getString(R.string.ss_online);
        assertTrue(StandIn.waitFor(() -> online.equals(subtitle.getText().toString()), 10_000));

        peer.sendText(me.jid, "m-30", "hello alice");
        peer.sendText(me.jid, "m-31", "how are you");
        assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "how are you")
                && ChatSupport.onScreen(main.getWindow().getDecorView(), "hello alice"), 10_000));
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("<displayed xmlns=\"urn:elvavo:receipts\" id=\"m-31\""), 10_000));

        // Alice answers; Bob's delivered and read receipts arrive together: her bubble shows the read tick
        ((EditText) main.findViewById(R.id.input_edit_field)).setText("fine thanks");
        StandIn.waitFor(() -> main.findViewById(R.id.input_send_action).isShown(), 5_000);
        main.findViewById(R.id.input_send_action).performClick();
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.idOf("fine thanks") != null, 10_000));
        String id = peer.idOf("fine thanks");
        peer.send("<message to='" + me.jid + "' id='r-1'><received xmlns='urn:xmpp:receipts' id='" + id + "'/></message>"
                + "<message to='" + me.jid + "' id='r-2'><displayed xmlns='urn:elvavo:receipts' id='" + id + "'/></message>");
        assertTrue(StandIn.waitFor(() -> RoomSupport.tick(main, "fine thanks") == R.drawable.bubble_status_sent, 10_000));

        // A received, a sent and a YouTube bubble's time stand out from what is drawn behind them at least as well as the
        // grey and green times on the room's own background (2.6:1); the bubbles' colours gave 1.2:1, 2:1 and 2.3:1.
        peer.send("<message type='chat' to='" + me.jid + "' id='m-32'><resource xmlns='urn:elvavo:resource' network='youtube'"
                + " type='remote'><metadata><attribute name='videoId'>YtCatPiano1</attribute><attribute name='videoName'>Cat plays"
                + " the piano</attribute></metadata></resource></message>");
        assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "Cat plays the piano"), 10_000));
        for (String text : new String[] {"hello alice", "fine thanks", "Cat plays the piano"}) {
            double contrast = timeContrast(text);
            assertTrue(text + ": " + contrast, contrast >= 2.5);
        }

        peer.send("<presence type='unavailable'/>");
        assertTrue(StandIn.waitFor(() -> !online.equals(subtitle.getText().toString()), 10_000));
    }

    // A message older than all loaded ones goes to the end: the one before it is relinked, so two
    // messages of one sender on one day show no second header and no date line between them
    @Test
    public void olderMessageAtEndRelinksPreviousLast() {
        RoomDataLoader loader = new RoomDataLoader();
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.JUNE, 1, 12, 0);
        loader.onMessageFetched(message("m2", noon.getTimeInMillis()));
        loader.onMessageFetched(message("m1", noon.getTimeInMillis() - 60_000));
        RoomStateMessage newer = loader.getMessages().get(0);
        assertEquals("m2", newer.messageId);
        assertFalse("header", newer.isExpanded());
        assertFalse("date line", newer.isHidden());
    }

    private static RoomStateMessage message(String id, long date) {
        return new RoomStateMessage("room", id, id, "bob", "Bob", id, date, ElvavoChatType.NATIVE, IM800Message.ActionStatus.IDLE,
                IM800Message.MessageContentType.normal, IM800Message.MessageDirection.INCOMING, IM800Message.MessageStatus.INCOMING_READ);
    }

    /** The contrast ratio of the time under the shown message with the text to the pixel drawn behind the time. */
    private double timeContrast(String text) {
        android.view.View screen = main.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        for (android.view.View body : RoomSupport.views(main, R.id.msg_body)) {
            if (body.isShown() && text.equals(((TextView) body).getText().toString())) {
                TextView time = ((android.view.View) body.getParent()).findViewById(R.id.msg_time);
                int[] at = new int[2];
                time.getLocationInWindow(at);
                return ColorUtils.calculateContrast(time.getCurrentTextColor(), drawn.getPixel(at[0] + 1, at[1] + 1));
            }
        }
        throw new AssertionError(text + " not shown");
    }
}
