/*
 * Tests ElvavoStorefrontManager against a StandInServer that StoreSupport.signedIn loads with
 * CATALOG: one category, stickers, holding a free pack and a paid one. The tests read the
 * categories and items, buy the free pack and check its stored transaction is claimed. The last
 * test buys the paid pack through a GooglePlay store with no payment and checks it is not bought.
 * Results come back through callbacks that fill AtomicReferences, which StandIn.waitFor polls.
 */
package com.elvavo.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvavo.channel.packet.store.dto.ServerCategory;
import com.elvavo.channel.packet.store.dto.ServerItem;
import android.app.Activity;

import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoStorefrontManagerTest {

    /**
     * The free pack is listed before the paid one; the item test relies on that order when it
     * expects the first item to be free.
     */
    static final String CATALOG = "{\"categories\":[{\"identifier\":\"stickers\",\"name\":{\"en\":\"Stickers\"},\"display\":1}],"
            + "\"items\":[{\"identifier\":\"pack.free\",\"name\":{\"en\":\"Smiles\"},\"freeItem\":true,\"categories\":[\"stickers\"]},"
            + "{\"identifier\":\"pack.paid\",\"name\":{\"en\":\"Cats\"},\"freeItem\":false,\"price\":\"0.99\",\"categories\":[\"stickers\"]}]}";

    private StandInServer server;

    @Before
    public void signedIn() throws Exception {
        server = StandIn.startServer();
        // Runs before each test, so every test starts signed in on a new server holding the same
        // catalog.
        StoreSupport.signedIn(server, CATALOG, "+85291230051");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // The storefront API answers categories and a category's items from the store server.
    @Test
    public void categoriesAndItemsFromStoreServer() {
        ElvavoStorefrontManager store = ElvavoStorefrontManager.getInstance();
        AtomicReference<List<ServerCategory>> categories = new AtomicReference<>();
        store.getCategories(StoreSupport.listener(categories), 0);
        assertTrue(StandIn.waitFor(() -> categories.get() != null, 10_000));
        assertEquals("stickers", categories.get().get(0).getIdentifier());

        AtomicReference<List<ServerItem>> items = new AtomicReference<>();
        store.getItems("stickers", 0, 10, StoreSupport.listener(items), 0);
        assertTrue(StandIn.waitFor(() -> items.get() != null, 10_000));
        // Both packs belong to stickers, so the category returns two items, the free pack first.
        assertEquals(2, items.get().size());
        assertTrue(items.get().get(0).isFreeItem());
    }

    // Free item: a free sticker pack is checked out and claimed with the store server, no payment needed.
    @Test
    public void freeItemCheckedOutAndClaimed() {
        ServerItem free = StoreSupport.item("pack.free");
        AtomicReference<Boolean> done = new AtomicReference<>();
        // No activity is passed; the free pack must complete without any payment screen.
        ElvavoStorefrontManager.getInstance().purchaseItem(free, null, (success, itemId, message) -> done.set(success));
        assertTrue(StandIn.waitFor(() -> done.get() != null, 10_000));
        assertTrue(done.get());
        // The transaction is looked up by the item identifier in a new ManagedObjectContext, so it
        // reads what the purchase stored.
        DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findTransactionById("pack.free", new ManagedObjectContext());
        assertTrue("claimed: " + transaction.getTransactionState(), transaction.isClaimed());
    }

    // Paid item: without a payment (the billing stand-in answers unpaid) nothing is bought.
    @Test
    public void paidItemNotBoughtWithoutPayment() {
        ElvavoStorefrontManager store = ElvavoStorefrontManager.getInstance();
        AtomicReference<Boolean> ready = new AtomicReference<>();
        store.initStore(StoreType.GooglePlay, result -> ready.set(result.isSuccess()));
        // The outcome of initStore is not asserted; the test goes on whether or not the billing
        // setup succeeded.
        StandIn.waitFor(() -> ready.get() != null, 10_000);

        ServerItem paid = StoreSupport.item("pack.paid");
        AtomicReference<Boolean> done = new AtomicReference<>();
        // Robolectric's setup takes the activity through create, start and resume, giving the
        // purchase a shown activity to work from.
        store.purchaseItem(paid, Robolectric.buildActivity(Activity.class).setup().get(),
                (success, itemId, message) -> done.set(success));
        StandIn.waitFor(() -> done.get() != null, 10_000);
        // Passes when the callback reported false or never came (null); it fails only on true.
        assertFalse(Boolean.TRUE.equals(done.get()));
        DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findTransactionById("pack.paid", new ManagedObjectContext());
        // Either no transaction was recorded for the paid pack or the recorded one is not claimed.
        assertTrue(transaction == null || !transaction.isClaimed());
    }
}
