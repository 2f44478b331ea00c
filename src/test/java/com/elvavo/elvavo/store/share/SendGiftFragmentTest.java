/*
 * Tests of sending a free pack as a gift and of receiving one, against a local store server with a
 * second chat account as the friend. One test goes through the pack page and friend picker and
 * checks what the friend's connection receives. The other plays the friend's side by sending store
 * RPC requests, then checks the stored transaction state and the posted notification. A server is
 * started and stopped around each test.
 */
package com.elvavo.elvavo.store.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.preview.StorePackFragment;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendGiftFragmentTest {

    /**
     * The pack is free, so gifting it needs no Play payment.
     */
    private static final String CATALOG = "{\"categories\":[{\"identifier\":\"sticker\",\"name\":{\"en\":\"Stickers\"}}],"
            + "\"items\":[{\"identifier\":\"pack.cats\",\"name\":{\"en\":\"Smiling Cats\"},\"freeItem\":true,\"product\":\"sticker\",\"categories\":[\"sticker\"]}]}";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The pack page's gift button opens the friend picker; a friend ticked and Done has
    // the store check the pack out and claim it for the friend, whose app is told of the gift.
    @Test
    public void packSentAsGiftReachesTheFriend() throws Exception {
        MainActivity main = (MainActivity) StoreSupport.signedIn(server, CATALOG, "+85291230131");
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230132", "Bob")) {
            // Befriends the app's own account, named from the client configuration, so the friend
            // picker lists exactly this peer.
            ChatSupport.befriend(bob, StandIn.client().getConfiguration().getUserName());
            // Opens the pack page directly through the navigation manager, without going through
            // the store list.
            main.getNavigationManager().beginTransaction().replace(StorePackFragment.newInstance(StoreSupport.item("pack.cats"))).commit();
            String gift = main.getString(R.string.GIFT_TITLE);
            assertTrue(StandIn.waitFor(() -> current(main) instanceof StorePackFragment && MainSupport.shown(current(main).getView(), gift) != null, 10_000));
            MainSupport.tap(MainSupport.shown(current(main).getView(), gift));

            // Waits until the picker's list holds exactly one row, the peer's.
            assertTrue(StandIn.waitFor(() -> current(main) instanceof SendGiftFragment && list(main).getAdapter().getItemCount() == 1, 10_000));
            list(main).getLayoutManager().findViewByPosition(0).performClick();
            shadowOf(main).clickMenuItem(R.id.select_menu_done);

            // The gift counts as delivered once the peer's received text holds both this marker
            // and the pack's id.
            assertTrue("the friend told", StandIn.waitFor(() -> bob.received().contains("c.m.n.s.g.r") && bob.received().contains("pack.cats"), 20_000));
        }
    }

    // A friend's gift reaches the app as the store's gift notification; the app keeps the
    // gift as a received, not yet viewed, purchase and shows it in the chat with the friend.
    @Test
    public void giftFromAFriendIsKeptAndShown() throws Exception {
        StoreSupport.signedIn(server, CATALOG, "+85291230133");
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230134", "Bob")) {
            String me = StandIn.client().getConfiguration().getUserName();
            // beneficiaryName is the local part of the app's own JID, the text before '@'.
            bob.send(storeRequest("g1", "{\"@type\":\"CheckoutRequest\",\"item\":\"pack.cats\",\"paymentType\":\"Free\",\"beneficiaryName\":\""
                    + me.substring(0, me.indexOf('@')) + "\"}"));
            // The matcher starts on empty text and is reset on each poll against everything
            // received; the id arrives with its quotes escaped as &quot;, which the pattern
            // matches, and group(1) is read only after a successful find.
            java.util.regex.Matcher checkout = java.util.regex.Pattern.compile("transactionId&quot;:&quot;(\\w+)").matcher("");
            assertTrue("checked out", StandIn.waitFor(() -> checkout.reset(bob.received()).find(), 10_000));
            // The claim names the transaction id taken from the checkout reply.
            bob.send(storeRequest("g2", "{\"@type\":\"ClaimRequest\",\"transactionId\":\"" + checkout.group(1) + "\"}"));

            assertTrue("kept as a received gift", StandIn.waitFor(() -> {
                // Looked up by item id; ClaimedNotViewed marks a gift received but not yet viewed.
                DBStoreTransaction gift = ManagedObjectFactory$StoreTransaction.findTransactionById("pack.cats", new ManagedObjectContext());
                return gift != null && gift.getTransactionState() == DBStoreTransaction$TransactionState.ClaimedNotViewed;
            }, 20_000));
            assertTrue("the gift shown", StandIn.waitFor(() -> NotificationSupport.posted("Bob") != null, 10_000));
        }
    }

    /**
     * The JSON goes inside CDATA in an iq set to the store node, so its quotes and braces need no
     * XML escaping.
     */
    private static String storeRequest(String id, String json) {
        return "<iq type='set' id='" + id + "'><query xmlns='urn:elvavo:rpc' node='store'><![CDATA[" + json + "]]></query></iq>";
    }

    /**
     * The fragment in the content container, which is the page on screen.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.select_user_list);
    }
}
