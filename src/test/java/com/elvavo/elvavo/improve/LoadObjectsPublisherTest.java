/*
 * Checks that LoadObjectsPublisher fills its per-type list caches when the app starts and keeps
 * them in step as rows change. Each test gets a fresh server from setUp, and tearDown stops it.
 * logCall writes one call-log row in which only the id, number and time vary. cached reads a
 * cache's size, returning -1 when no list exists for that type. The test signs up, logs a call and
 * launches the app. It then checks the start counts and makes a friend, a chat and a second call
 * change them in that order.
 */
package com.elvavo.elvavo.improve;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoadObjectsPublisherTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void logCall(String id, String number) {
        ElvavoCallLogHelper.logCall(id, "Bob", number, "standin.local", System.currentTimeMillis(), 42,
                CallResult.Normal, false, null, null, 0, null, CallMedia.AUDIO);
    }

    /**
     * -1 tells a type that has not been loaded yet apart from a loaded, empty list (0).
     */
    private static int cached(LoadObjectType type) {
        List<DataItem> list = LoadObjectsPublisher.getInstance().getCache().get(type);
        return list == null ? -1 : list.size();
    }

    // The app's start loads the chat, room, contact and call log lists into the caches,
    // from which the screens start; the lists then follow their rows through the change
    // listeners: a friend added, a chat begun and a call logged while the Calls tab shows.
    @Test
    public void listsCachedAtStartAndFollowChanges() throws Exception {
        StandIn.Account me = StandIn.signUp(server, "+85291230161", "Alice", "HK");
        // The call is logged before launch, so the start-up load must find it: the call log
        // expects 1 while rooms, chat rooms and contacts expect 0.
        logCall("call-1", "+85291230162");
        MainActivity main = (MainActivity) StandIn.launch();
        assertTrue("cached at start", StandIn.waitFor(() -> cached(LoadObjectType.CALL_LOG) == 1 && cached(LoadObjectType.ROOM) == 0
                && cached(LoadObjectType.CHAT_ROOM) == 0 && cached(LoadObjectType.ENTIRE_CONTACT) == 0, 10_000));
        // The client must be connected before the peer acts; otherwise the friend request and
        // message could not reach this account.
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));

        // try-with-resources closes the peer after the contact and room checks, before the Calls
        // tab is used.
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230162", "Bob")) {
            ChatSupport.befriend(bob, me.jid);
            // The contact cache must reach 1 before the message is sent, so each count change is
            // tied to one event.
            assertTrue("contacts follow", StandIn.waitFor(() -> cached(LoadObjectType.ENTIRE_CONTACT) == 1, 10_000));
            bob.sendText(me.jid, "m1", "Hi Alice");
            assertTrue("rooms follow", StandIn.waitFor(() -> cached(LoadObjectType.ROOM) == 1, 10_000));
        }

        main.findViewById(R.id.action_call_history).performClick();
        // Idling the main looper runs the work the tab click posted, so the call log list exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.call_log_list);
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        // Logged while the Calls tab is open, so the shown adapter must grow from 1 to 2 without
        // reopening the screen.
        logCall("call-2", "+85291230163");
        assertTrue("the open call log follows", StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2, 10_000));
    }
}
