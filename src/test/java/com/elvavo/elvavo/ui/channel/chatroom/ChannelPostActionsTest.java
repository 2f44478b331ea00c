/*
 * Checks who may change channel posts. As the owner of "alice_news" the user publishes, edits from
 * a post's action dialog and deletes from the long-press selection bar, and the server's post log
 * and a subscribed peer, bob, must both see the changes. As a subscriber of bob's channel the user
 * is offered neither action. Posts are found by their shown text and climbed to their selection
 * area, which is what taps and long presses reach.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelPostActionsTest {

    private StandInServer server;
    private MainActivity main;
    private ChatSupport.Peer bob;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        // bob is a second client on the same server; he owns the channel in the subscriber test
        // and subscribes in the owner test.
        bob = ChatSupport.peer(server, "+85291230002", "Bob");
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() throws Exception {
        // bob is closed before the server stops, while his connection still has a server to close
        // against.
        bob.close();
        server.stop();
    }

    /** The post's selection area (what a tap or long press on the post reaches), scrolled into view. */
    private View post(String text) {
        RecyclerView list = main.findViewById(R.id.channel_post_recycler_view);
        View view = MainSupport.shown(list, text);
        // Rows are recycled, so when the text is not on screen the list is scrolled one position
        // at a time, up to the item count, until it appears; the result is null if it never does.
        for (int i = 0; view == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            StandIn.waitFor(() -> true, 0);
            view = MainSupport.shown(list, text);
        }
        // The shown text sits deep inside the row; climbing parents reaches the view carrying the
        // post's click handlers.
        while (view != null && view.getId() != R.id.post_selection_area) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the post; the labels of the action dialog it shows. */
    private List<String> actions(String post) {
        MainSupport.tap(post(post));
        // The dialog looked at is the latest one, so this must follow the tap directly.
        return actions(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
    }

    private void choose(String label) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = actions(items).indexOf(label);
        // The click is made with a view built from the adapter at the label's position, with that
        // position as the id too.
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
    }

    private static List<String> actions(ListView items) {
        List<String> labels = new ArrayList<>();
        // Labels are read from the adapter's items, so even rows not laid out are listed.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return labels;
    }

    private void publish(String text) {
        ((EditText) main.findViewById(R.id.chat_edit_text)).setText(text);
        MainSupport.tap(main.findViewById(R.id.chat_send_button));
        // Each publish waits for both the server log and the row, so later calls land in order:
        // the first, second and third posts are log entries 0, 1 and 2, which the checks below
        // index.
        assertTrue(StandIn.waitFor(() -> server.channelPosts("alice_news").toString().contains(text)
                && post(text) != null, 10000));
    }

    // The owner edits one post from its action dialog and deletes two from the selection
    // bar (long press, tap, Delete, confirmed); the server and a subscriber get both
    @Test
    public void ownerEditsOnePostAndDeletesTwo() throws Exception {
        // The pubsub subscribe request makes bob a subscriber of "alice_news", so he receives its
        // edit and delete notices.
        bob.send("<iq type='set' to='pubsub.127.0.0.1' id='s1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                + "<subscribe node='alice_news' jid='" + bob.jid + "'/></pubsub></iq>");
        main.openChannel("alice_news", null);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment, 10000));
        publish("first");
        publish("second");
        publish("third");

        // Only the dialog is needed here; choose reads its labels again.
        actions("first");
        choose(main.getString(R.string.EDIT));
        EditText input = main.findViewById(R.id.chat_edit_text);
        assertEquals("first", input.getText().toString());
        input.setText("first, edited");
        MainSupport.tap(main.findViewById(R.id.chat_edit_tick));
        // Entry 0 is the first post's record and must now read a leading token, EDIT, and the new
        // text.
        assertTrue(StandIn.waitFor(() -> server.channelPosts("alice_news").get(0).matches("\\S+ EDIT .* first, edited"), 10000));
        assertTrue(StandIn.waitFor(() -> post("first, edited") != null, 10000));

        // The long press starts selection with "second"; the following tap adds "third", so the
        // bar's count shows 2.
        post("second").performLongClick();
        MainSupport.tap(post("third"));
        ViewGroup bar = main.findViewById(R.id.action_mode_bar);
        assertTrue(MainSupport.shown(bar, "2") != null);
        MainSupport.tap(((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(0)); // the bar's Delete
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Entries 1 and 2 are "second" and "third", each of which must be marked as deleted.
        assertTrue(StandIn.waitFor(() -> server.channelPosts("alice_news").get(1).contains(" DELETE ")
                && server.channelPosts("alice_news").get(2).contains(" DELETE "), 10000));
        assertTrue(StandIn.waitFor(() -> post("second") == null && post("third") == null, 10000));
        // The edit's marker is expected at once, as the edit was already confirmed; the delete's
        // may still be on its way, so it is waited for.
        assertTrue(bob.received().contains("c.m.n.c.p.e"));
        assertTrue(StandIn.waitFor(() -> bob.received().contains("c.m.n.c.p.d"), 5000));
    }

    // A subscriber who is not an admin is offered neither edit nor delete, and a long
    // press selects nothing
    @Test
    public void subscriberCannotEditOrDelete() throws Exception {
        // bob's channel starts with one post, which is the post the user later taps.
        bob.createChannel("bob_news", "Bob News", "bob's post");
        bob.invite("bob_news", "+85291234567@127.0.0.1");
        // The channel must be in the local store before it can be opened.
        assertTrue(StandIn.waitFor(() -> com.elvavo.chat.ElvavoCCC.getChannelChatRoom(
                new com.elvavo.database.ManagedObjectContext(), "bob_news") != null, 10000));
        main.openChannel("bob_news", null);
        assertTrue(StandIn.waitFor(() -> post("bob's post") != null, 10000));

        List<String> offered = actions("bob's post");
        assertFalse(offered.toString(), offered.contains(main.getString(R.string.EDIT)));
        assertFalse(offered.toString(), offered.contains(main.getString(R.string.DELETE)));
        // The action dialog is dismissed so it does not sit over the list during the long press.
        ShadowDialog.getLatestDialog().dismiss();
        post("bob's post").performLongClick();
        // Passes whether the selection bar was never inflated or is inflated but hidden.
        assertFalse(main.findViewById(R.id.action_mode_bar) != null && main.findViewById(R.id.action_mode_bar).isShown());
    }
}
