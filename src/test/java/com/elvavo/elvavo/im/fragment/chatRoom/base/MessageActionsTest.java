package com.elvavo.elvavo.im.fragment.chatRoom.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavo.elvavo.im.fragment.chatRoom.RoomRecyclerAdapter;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.Color;
import java.io.File;

import standin.server.StandInServer;

/** Acting on a chat message from its action list. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    private StandInServer server;
    private ChatSupport.Peer peer;
    private MainActivity main;

    /** Each test its own numbers: the app keeps chat rooms in static caches from test to test. */
    private static int run;

    @Before
    public void openChat() throws Exception {
        server = StandIn.startServer();
        run++;
        peer = ChatSupport.peer(server, "+8526123" + (1000 + 2 * run), "Bob");
        main = RoomSupport.openChat(server, "+8526123" + (1001 + 2 * run), peer);
    }

    @After
    public void stop() throws Exception {
        // The room listens to the app-wide event bus: its screen ends with the test (if it opened).
        if (main != null) {
            java.lang.reflect.Method destroy = Activity.class.getDeclaredMethod("performDestroy");
            destroy.setAccessible(true);
            destroy.invoke(main);
        }
        peer.close();
        server.stop();
    }

    private void type(String text) {
        ((EditText) main.findViewById(R.id.input_edit_field)).setText(text);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action).isShown(), 5_000));
        main.findViewById(R.id.input_send_action).performClick();
    }

    private RecyclerView messages() {
        return RoomSupport.first(main.getCurrentFragment().getView(), RecyclerView.class);
    }

    /** Taps the message showing the text and picks the action from the list the room offers; false when not offered. */
    private boolean act(String text, int actionLabel) {
        bubble(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView actions = dialog.getListView();
        String label = main.getString(actionLabel);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(actions.getAdapter().getItem(i)))) {
                actions.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        dialog.dismiss();
        return false;
    }

    /** The bubble of the message showing the text (or the file's name), once the list shows it. */
    private View bubble(String text) {
        RecyclerView list = messages();
        RoomRecyclerAdapter adapter = (RoomRecyclerAdapter) list.getAdapter();
        int[] found = {-1};
        // The list shows a sent message once its store update is loaded.
        assertTrue("no message " + text, StandIn.waitFor(() -> {
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (adapter.getMessage(i) != null && (text.equals(adapter.getMessage(i).content)
                        || adapter.getMessage(i).hasMediaContent() && text.equals(adapter.getMessage(i).getMediaInfo().fileName))) {
                    found[0] = i;
                }
            }
            return found[0] >= 0;
        }, 10_000));
        int position = found[0];
        list.scrollToPosition(position);
        int at = position;
        assertTrue(StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null, 5_000));
        return list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.mms_layout_view_parent);
    }

    /** The list's row of the message showing the text. */
    private View row(String text) {
        View row = bubble(text);
        while (row.getParent() != messages()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Waits until what the contact received passes the check. */
    private void contactGets(java.util.function.Predicate<String> check) {
        boolean got = StandIn.waitFor(() -> check.test(peer.received()), 10_000);
        assertTrue(peer.received(), got);
    }

    private void sentAndDelivered(String text) {
        type(text);
        contactGets(received -> received.contains(text));
        // The server's receipt has reached the app (the status is settled, as delete and media actions need).
        assertTrue(StandIn.waitFor(() -> statusOf(text) != null && statusOf(text) != IM800Message.MessageStatus.OUTGOING_DELIVERING
                && statusOf(text) != IM800Message.MessageStatus.OUTGOING_PROCESSING, 10_000));
    }

    // A reply to the contact's message and an edit of one's own message reach the contact;
    // the sent reply shows its quote above its text, and a plain text takes its text and time
    @Test
    public void replyAndEditReachContact() throws Exception {
        peer.sendText(StandIn.client().getConfiguration().getUserName(), "m-peer-2", "a question");
        assertTrue(act("a question", R.string.ss_reply));
        type("a reply");
        contactGets(received -> received.matches("(?s).*<body>a reply</body><thread>[^<]*m-peer-2.*"));
        View reply = row("a reply");
        android.graphics.Rect quote = new android.graphics.Rect();
        android.graphics.Rect text = new android.graphics.Rect();
        assertTrue(reply.findViewById(R.id.reply_bubble_content).getGlobalVisibleRect(quote)
                && reply.findViewById(R.id.msg_body).getGlobalVisibleRect(text));
        assertTrue(quote + " above " + text, quote.bottom <= text.top);

        sentAndDelivered("first words");
        // Beside its text and time, the row has only the bubble's padding (less than two lines).
        View plain = row("first words");
        int lines = plain.findViewById(R.id.msg_body).getHeight() + plain.findViewById(R.id.msg_time).getHeight();
        assertTrue(plain.getHeight() + " px for " + lines, plain.getHeight() - lines < lines);
        assertTrue(act("first words", R.string.EDIT));
        ((EditText) main.findViewById(R.id.input_edit_field)).setText("better words");
        main.findViewById(R.id.input_send_tick).performClick();
        contactGets(received -> received.contains("better words"));
    }

    // The contact's two answers arrive before the message they answer, which was sent before
    // them: once it arrives, both answers quote it
    @Test
    public void lateQuestionQuotedInBothAnswers() throws Exception {
        String me = StandIn.client().getConfiguration().getUserName();
        for (String answer : new String[] {"first answer", "second answer"}) {
            peer.send("<message type='chat' to='" + me + "' id='m-" + answer.replace(' ', '-') + "'><body>" + answer
                    + "</body><thread>R-m-question</thread></message>");
            bubble(answer);
        }
        peer.send("<message type='chat' to='" + me + "' id='m-question'><body>the question</body>"
                + "<delay xmlns='urn:xmpp:delay' stamp='2024-06-01T12:00:00.000Z'/></message>");
        bubble("the question");
        for (String answer : new String[] {"first answer", "second answer"}) {
            assertTrue(answer, StandIn.waitFor(() -> {
                TextView quote = row(answer).findViewById(R.id.reply_bubble_content);
                return quote.isShown() && "the question".equals(quote.getText().toString());
            }, 10_000));
        }
    }

    // Recalled for everyone, a message is retracted at the contact; deleted here, one leaves only this chat; a copied one is on the clipboard
    @Test
    public void recallDeleteAndCopy() {
        sentAndDelivered("oops");
        String oopsId = peer.idOf("oops");
        assertTrue(act("oops", R.string.DELETE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        contactGets(received -> received.contains("<retract xmlns=\"urn:xmpp:message-retract:0\" id=\"" + oopsId + "\""));

        sentAndDelivered("just here");
        assertTrue(act("just here", R.string.DELETE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> !shows("just here"), 10_000));
        assertFalse(peer.received().contains("id=\"" + peer.idOf("just here") + "\"/>"));

        sentAndDelivered("copy me");
        assertTrue(act("copy me", R.string.MESSAGE_POPUP_COPY));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).equals("copy me"));
    }

    // A long-press starts the selection (ActionModeView); a tap adds a message to it, and
    // the toolbar's delete removes both from this chat
    @Test
    public void selectedMessagesDeleted() {
        sentAndDelivered("one");
        sentAndDelivered("two");
        bubble("one").performLongClick();
        bubble("two").performClick();
        // Both are marked: the bubble's row is painted in the selection colour over its text.
        // (Waited for: one clean-clone CI run found a row not yet painted right after the tap.)
        for (String text : new String[] {"one", "two"}) {
            android.graphics.Rect painted = new android.graphics.Rect();
            android.graphics.Rect body = new android.graphics.Rect();
            assertTrue(painted + " over " + body, StandIn.waitFor(() -> {
                View marked = bubble(text);
                marked.getGlobalVisibleRect(painted);
                row(text).findViewById(R.id.msg_body).getGlobalVisibleRect(body);
                return painted.contains(body) && marked.getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) marked.getBackground()).getColor() == main.getColor(R.color.selected_message);
            }, 5_000));
        }
        Toolbar toolbar = main.findViewById(R.id.actionbar_toolbar);
        assertTrue("2".equals(((TextView) toolbar.findViewById(R.id.title_text)).getText().toString()));
        assertTrue(toolbar.getMenu().findItem(R.id.chat_bubble_delete).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.chat_bubble_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> !shows("one") && !shows("two"), 10_000));
    }

    private boolean shows(String text) {
        RoomRecyclerAdapter adapter = (RoomRecyclerAdapter) messages().getAdapter();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.getMessage(i) != null && text.equals(adapter.getMessage(i).content)) {
                return true;
            }
        }
        return false;
    }

    // A photo the contact sent, once downloaded, is saved to the device's pictures
    @Test
    public void photoSavedToPictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        peer.sendMedia(StandIn.client().getConfiguration().getUserName(), "p-harbour", MediaSupport.jpeg(Color.BLUE),
                "harbour.jpg", "image/jpeg", 4, "the harbour", MediaSupport.jpeg(Color.BLUE));
        // A received photo downloads on its first tap.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.msg_display) != null, 10_000));
        main.findViewById(R.id.msg_display).performClick();
        assertTrue("downloaded", StandIn.waitFor(() -> {
            RoomRecyclerAdapter adapter = (RoomRecyclerAdapter) messages().getAdapter();
            return adapter.getDataCount() > 0 && adapter.getMessage(0) != null && adapter.getMessage(0).hasMediaContent()
                    && adapter.getMessage(0).getMediaInfo().localPath != null
                    && new File(adapter.getMessage(0).getMediaInfo().localPath).exists();
        }, 10_000));

        // The device's storage has room (Robolectric reports none).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, 100_000, 100_000);
        assertTrue(act("the harbour", R.string.save_to_gallery));
        File pictures = new File(FileUtil.getPublicDirectoryPath(FileUtil.FileType.Image)).getParentFile();
        assertTrue("saved to the pictures", StandIn.waitFor(() -> pictures.list() != null && pictures.list().length > 0, 10_000));

    }

    // A photo the contact sent as a file, once downloaded, is shared: the chooser offers its content
    @Test
    public void fileShared() throws Exception {
        // A file bubble's spinner would otherwise draw frame after frame without the clock moving on.
        ShadowChoreographer.setPaused(true);
        MediaSupport.publicFolders();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        byte[] photo = MediaSupport.jpeg(Color.GREEN);
        peer.sendMedia(StandIn.client().getConfiguration().getUserName(), "f-field", photo, "field.jpg", "application/octet-stream", 0, null, null);
        // A received file downloads on its first tap.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.msg_display) != null, 10_000));
        main.findViewById(R.id.msg_display).performClick();
        assertTrue("downloaded", StandIn.waitFor(() -> {
            RoomRecyclerAdapter adapter = (RoomRecyclerAdapter) messages().getAdapter();
            return adapter.getDataCount() > 0 && adapter.getMessage(0) != null && adapter.getMessage(0).getMediaInfo().localPath != null
                    && new File(adapter.getMessage(0).getMediaInfo().localPath).exists();
        }, 20_000));

        assertTrue(act("field.jpg", R.string.default_maaiime_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Intent.ACTION_SEND.equals(shared.getAction()) && "image/jpeg".equals(shared.getType()));
        // A file URI may not leave an app of this target SDK: the content is handed on by the app's provider.
        android.net.Uri content = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(content.toString(), "content".equals(content.getScheme()));
        try (java.io.InputStream in = main.getContentResolver().openInputStream(content)) {
            assertTrue(java.util.Arrays.equals(photo, in.readAllBytes()));
        }
    }

    // A quick flick of the contact's message to the left opens its reply above the input,
    // and the bubble slides back to its place
    @Test
    public void flickedMessageOpensReply() throws Exception {
        peer.sendText(StandIn.client().getConfiguration().getUserName(), "m-peer-3", "flick me");
        RecyclerView list = messages();
        View item = row("flick me");
        float x = list.getWidth() * 0.75f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 8 * i, MotionEvent.ACTION_MOVE, x - 25 * i, y, 0));
            frame();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 150, y, 0));
        View flicked = item;
        StandIn.waitFor(() -> frame() && flicked.getTranslationX() == 0, 3_000);
        assertTrue("bubble at " + flicked.getTranslationX(), flicked.getTranslationX() == 0);
        assertTrue(StandIn.waitFor(() -> frame() && ChatSupport.onScreen(main.findViewById(R.id.main_input_header), "flick me"), 3_000));
    }

    /** Draws the screen, as the device does each frame. */
    private boolean frame() {
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    // Check: another user's message offers no edit
    @Test
    public void contactsMessageCannotBeEdited() throws Exception {
        peer.sendText(StandIn.client().getConfiguration().getUserName(), "m-peer-1", "from bob");
        assertTrue(StandIn.waitFor(() -> {
            RoomRecyclerAdapter adapter = (RoomRecyclerAdapter) messages().getAdapter();
            return adapter.getDataCount() > 0 && adapter.getMessage(0) != null && "from bob".equals(adapter.getMessage(0).content);
        }, 10_000));
        assertFalse(act("from bob", R.string.EDIT));
        assertTrue(act("from bob", R.string.ss_reply));
    }

    // A message forwarded from the room reaches another chat (Chats page of the forward
    // screen); forwarded on from there, it reaches a contact (Contacts page)
    @Test
    public void forwardedToAChatAndToAContact() throws Exception {
        String me = StandIn.client().getConfiguration().getUserName();
        ChatSupport.Peer carol = ChatSupport.peer(server, "+8526124" + (1000 + 2 * run), "Carol");
        ChatSupport.Peer dave = ChatSupport.peer(server, "+8526124" + (1001 + 2 * run), "Dave");
        try {
            carol.sendText(me, "m-carol-1", "hi from carol");
            ChatSupport.befriend(dave, me);
            sentAndDelivered("pass it on");

            assertTrue(act("pass it on", R.string.ss_forward));
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ForwardMainFragment, 5_000));
            View chats = main.getCurrentFragment().getView();
            assertTrue(StandIn.waitFor(() -> MainSupport.shown(chats, "hi from carol") != null, 10_000));
            RoomSupport.tap(chats, "hi from carol");
            boolean atCarol = StandIn.waitFor(() -> carol.received().contains("pass it on"), 10_000);
            assertTrue(carol.received(), atCarol);

            // The forward opened the chat with Carol, which shows the forwarded message.
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof RoomFragment, 5_000));
            assertTrue(act("pass it on", R.string.ss_forward));
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ForwardMainFragment, 5_000));
            ((ViewPager) main.getCurrentFragment().getView().findViewById(R.id.content_pager)).setCurrentItem(1);
            View contacts = main.getCurrentFragment().getView();
            assertTrue(StandIn.waitFor(() -> MainSupport.shown(contacts, "Dave") != null, 10_000));
            RoomSupport.tap(contacts, "Dave");
            boolean atDave = StandIn.waitFor(() -> dave.received().contains("pass it on"), 10_000);
            assertTrue(dave.received(), atDave);
        } finally {
            carol.close();
            dave.close();
        }
    }

    // A message sent while offline is resent when the client reconnects; one that failed
    // is resent from its bubble's Retry
    @Test
    public void failedMessagesResent() throws Exception {
        StandIn.client().disconnectChannel();
        assertTrue(StandIn.waitFor(() -> !StandIn.client().isConnected(), 10_000));
        type("sent offline");
        type("sent offline too");
        assertTrue(StandIn.waitFor(() -> statusOf("sent offline too") != null, 10_000));
        assertFalse(peer.received().contains("sent offline"));
        // The channel keeps its connect lock a moment after a disconnect.
        StandIn.waitFor(() -> !StandIn.client().getChannel().isConnecting(), 5_000);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        contactGets(received -> received.contains("<body>sent offline</body>") && received.contains("<body>sent offline too</body>"));
        // Both keep the server's receipt in the store (none is put back to delivering).
        assertTrue(StandIn.waitFor(() -> stored("sent offline") == IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED
                && stored("sent offline too") == IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED, 10_000));
        // The open room shows it too: both bubbles leave the loading tick for the server's.
        assertTrue(StandIn.waitFor(() -> RoomSupport.tick(main, "sent offline") == R.drawable.bubble_tick_green
                && RoomSupport.tick(main, "sent offline too") == R.drawable.bubble_tick_green, 5_000));

        // A message that Bob's server refuses (Bob has blocked this user) fails while online; once
        // Bob unblocks, the bubble's Retry sends it.
        String me = StandIn.client().getConfiguration().getUserName();
        peer.send("<iq type='set' id='b1'><block xmlns='urn:xmpp:blocking'><item jid='" + me + "'/></block></iq>");
        assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"b1\""), 5_000));
        type("retried");
        assertTrue("failed", StandIn.waitFor(() -> statusOf("retried") == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED, 20_000));
        peer.send("<iq type='set' id='b2'><unblock xmlns='urn:xmpp:blocking'><item jid='" + me + "'/></unblock></iq>");
        assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"b2\""), 5_000));
        assertTrue(act("retried", R.string.Retry));
        contactGets(received -> received.contains("retried"));
    }

    private static IM800Message.MessageStatus stored(String text) {
        try (android.database.Cursor c = com.elvavo.database.ElvavoCursorFactory.rawQuery(
                "SELECT status FROM ChatMessage WHERE content=?", new String[] {text})) {
            return c.moveToFirst() ? IM800Message.MessageStatus.valueOf(c.getString(0)) : null;
        }
    }

    private IM800Message.MessageStatus statusOf(String text) {
        RoomRecyclerAdapter adapter = (RoomRecyclerAdapter) messages().getAdapter();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.getMessage(i) != null && text.equals(adapter.getMessage(i).content)) {
                return adapter.getMessage(i).status;
            }
        }
        return null;
    }
}
