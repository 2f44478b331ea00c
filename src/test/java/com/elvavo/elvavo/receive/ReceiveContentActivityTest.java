/*
 * Tests sharing plain text from another app through ReceiveContentActivity's forward screen. Each
 * test builds the activity from an ACTION_SEND intent and then picks a target. One test taps a
 * chat on the chats tab, another taps a friend on the contacts tab, and a third checks the
 * contacts tab's empty view when there are no friends. tapRow waits for the name to appear, climbs
 * to the RecyclerView item and taps it. contactsTab selects the second tab and draws frames until
 * the pager has scrolled to it.
 */
package com.elvavo.elvavo.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiveContentActivityTest {

    private StandInServer server;
    private String me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        // The connected account's JID, used as the target of befriend and of the peer's messages.
        me = StandIn.connect(server, "+85291230031", "Alice").jid;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Text shared from another app goes to the chat the user taps on the forward screen's
    // chats tab (its row named after the friend); the chat then opens.
    @Test
    public void sharedTextSentToPickedChatAndChatOpened() throws Exception {
        // Try-with-resources closes the peer even when an assertion fails.
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230032", "Bob")) {
            ChatSupport.befriend(bob, me);
            bob.sendText(me, "hello-1", "Hello Alice");
            // Waiting for the stored message ensures the chat with Bob exists before the forward
            // screen loads its list.
            assertTrue("the chat with the friend", StandIn.waitFor(() -> stored("Hello Alice"), 10_000));
            ReceiveContentActivity activity = share("Shared from the browser");

            tapRow(activity, "Bob");

            assertTrue("text reached the friend", StandIn.waitFor(() -> bob.received().contains("Shared from the browser"), 10_000));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // The room id that was opened must be the one the store maps to Bob's JID.
            assertEquals(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(bob.jid)).getRoomId(), opened.getStringExtra(MainActivity.EXTRA_OPEN_ROOM));
            // isFinishing confirms the forward screen closes itself after handing off to
            // MainActivity.
            assertTrue(activity.isFinishing());
        }
    }

    // The contacts tab lists the friend by name; tapping the row sends the text to him.
    @Test
    public void sharedTextSentToContactPickedOnContactsTab() throws Exception {
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230033", "Bob")) {
            ChatSupport.befriend(bob, me);
            ReceiveContentActivity activity = share("Shared to a contact");
            // No message is exchanged in this test, so Bob's row has to come from the contacts
            // list built by befriend.
            contactsTab(activity);

            tapRow(activity, "Bob");

            assertTrue("text reached the contact", StandIn.waitFor(() -> bob.received().contains("Shared to a contact"), 10_000));
        }
    }

    // With no friends yet, the contacts tab says so instead of failing.
    @Test
    public void contactsTabWithoutContactsShowsItsEmptyView() throws Exception {
        ReceiveContentActivity activity = share("Shared from the browser");
        contactsTab(activity);
        assertTrue("no-contacts view shown", StandIn.waitFor(() -> {
            // The view can be null until the tab's page is inflated. isShown also requires every
            // ancestor to be visible.
            View empty = activity.findViewById(R.id.contacts_empty);
            return empty != null && empty.isShown();
        }, 10_000));
    }

    private static boolean stored(String body) {
        // Any row with this exact content counts, whatever its direction; the cursor is closed by
        // try-with-resources.
        try (Cursor c = ElvavoCursorFactory.rawQuery("SELECT _id FROM ChatMessage WHERE content=?", new String[] {body})) {
            return c.getCount() > 0;
        }
    }

    private static ReceiveContentActivity share(String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // setup() takes the activity through create, start and resume, so its lists begin loading
        // before the helper returns.
        return Robolectric.buildActivity(ReceiveContentActivity.class, share).setup().get();
    }

    /** The user taps the forward screen's contacts tab. */
    private static void contactsTab(ReceiveContentActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        View pager = activity.findViewById(R.id.content_pager);
        // The contacts tab is page index 1, so the pager has settled on it when scrollX equals one
        // page width.
        MainSupport.drawFrames(activity, () -> pager.getScrollX() == pager.getWidth());
    }

    /** Waits for a list row showing the name on the shown page and taps it. */
    private static void tapRow(ReceiveContentActivity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // Twenty seconds are allowed because the row appears only after the list loads
        // asynchronously.
        assertTrue("row of " + name + " shown", StandIn.waitFor(() -> ChatSupport.onScreen(root, name), 20_000));
        View row = MainSupport.shown(root, name);
        // Climbs from the view that shows the name to the direct child of the RecyclerView, so the
        // tap reaches the item's click handling.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        MainSupport.tap(row);
    }
}
