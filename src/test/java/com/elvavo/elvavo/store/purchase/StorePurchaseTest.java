/*
 * Tests of the paid-purchase flow against a local store server and an in-process Play billing
 * service that answers the app's bind. Each test signs in with a one-item catalog and then drives
 * a purchase or seeds one into the database. It then checks the stored transaction and
 * running-purchase rows, the asset manager, and whether Play still owns the item. setUp registers
 * the billing bind before any test signs in, so the app's bind is answered from the start.
 */
package com.elvavo.elvavo.store.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.android.vending.billing.PlayBillingService;
import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.database.DBProcessingPurchaseTask;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.elvavo.elvavo.ui.ElvavoPopupActivity;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    /**
     * One category and one item, pack.paid, marked not free so the purchase goes through Play; the
     * same identifier is the product listed with Play in setUp.
     */
    private static final String CATALOG = "{\"categories\":[{\"identifier\":\"sticker\",\"name\":{\"en\":\"Stickers\"}}],"
            + "\"items\":[{\"identifier\":\"pack.paid\",\"name\":{\"en\":\"Gold\"},\"freeItem\":false,\"product\":\"sticker\",\"categories\":[\"sticker\"]}]}";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, stopped in tearDown.
        server = StandIn.startServer();
        // The device's Play Store: its billing service (the stand-in) answers the app's bind.
        PlayBillingService.reset();
        PlayBillingService.listProduct("pack.paid", "HK$7.80");
        Application app = RuntimeEnvironment.getApplication();
        // The bind intent is matched by action and package; Robolectric answers a matching bind
        // with the binder from the created service's onBind.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingService.class.getName()),
                Robolectric.buildService(PlayBillingService.class, bind).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up the stored transaction by item id in a fresh context; null means no purchase was
     * recorded.
     */
    private static DBStoreTransaction transaction(String item) {
        return ManagedObjectFactory$StoreTransaction.findTransactionById(item, new ManagedObjectContext());
    }

    // Buying a paid item checks it out at the store server and opens Play's purchase screen;
    // the purchase paid there is not claimed, since its receipt fails the app's public key check.
    @Test
    public void paidPurchaseFailingTheKeyCheckIsNotClaimed() throws Exception {
        MainActivity main = (MainActivity) StoreSupport.signedIn(server, CATALOG, "+85291230121");
        ServerItem item = StoreSupport.item("pack.paid");

        // The item is checked out at the store server before Play's screen arrives as an
        // IntentSender request, so the wait also covers that round trip.
        StoreRequestWrapper.getInstance().purchaseItem(item, main);
        assertTrue("Play purchase screen", StandIn.waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null, 20_000));
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        // Sending the request starts its intent, and the started intent carries the sku to check.
        request.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("pack.paid", screen.getStringExtra("sku"));

        // The payment data from PlayBillingService.pay goes back to the activity under the
        // request's code, as Play's result would.
        shadowOf(main).callOnActivityResult(request.requestCode, android.app.Activity.RESULT_OK, PlayBillingService.pay(screen));
        // The flow has ended (its record of a running purchase is gone), without claiming the item.
        assertTrue(StandIn.waitFor(() -> new ManagedObjectContext().query(ElvavoTable.ProcessingPurchaseTask,
                "serverItemId=?", new String[] {"pack.paid"}).isEmpty(), 10_000));
        assertNull(ElvavoAssetManager.getInstance().getAssetPackage("pack.paid"));
        // Play still owning the item shows the app never consumed the purchase.
        assertTrue("paid at Play, never consumed", PlayBillingService.owns("pack.paid"));
    }

    // Without a verified account no purchase starts; the user is told to verify.
    @Test
    public void purchaseNeedsVerifiedAccount() throws Exception {
        MainActivity main = (MainActivity) StoreSupport.signedIn(server, CATALOG, "+85291230122");
        ServerItem item = StoreSupport.item("pack.paid");
        // Cleared only after sign-in, so the account exists but counts as unverified.
        ElvavoDatabase$User.verified.setBoolean(false);

        StoreRequestWrapper.getInstance().purchaseItem(item, main);
        // The popup is started in place of Play's screen, with no transaction row and no
        // IntentSender request.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ElvavoPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertNull(transaction("pack.paid"));
        assertNull(shadowOf(main).getLastIntentSenderRequest());
    }

    // A purchase left paid by an earlier run is resumed when the app connects; its Play
    // receipt fails the app's key check, so the transaction is dropped, not claimed.
    @Test
    public void paidPurchaseResumedOnConnectEndsAsTheKeyCheckDecides() throws Exception {
        // Paid at Play before sign-in, with developerPayload equal to the transaction id, so the
        // payment is already there when the app connects.
        PlayBillingService.pay(new Intent().putExtra("sku", "pack.paid").putExtra("developerPayload", "tx-earlier"));
        ManagedObjectContext context = new ManagedObjectContext();
        // true creates the row; it is saved as Paid before sign-in so the app finds it when it
        // connects.
        DBStoreTransaction earlier = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction("tx-earlier", context, true);
        earlier.setItemId("pack.paid");
        earlier.setTransactionState(DBStoreTransaction$TransactionState.Paid);
        assertTrue(context.save());

        StoreSupport.signedIn(server, CATALOG, "+85291230123");
        // With false the lookup returns null once the row is gone, which is polled for.
        assertTrue("resumed and dropped", StandIn.waitFor(() -> ManagedObjectFactory$StoreTransaction
                .findOrCreateTransaction("tx-earlier", new ManagedObjectContext(), false) == null, 20_000));
        assertTrue("never consumed at Play", PlayBillingService.owns("pack.paid"));
        assertNull(ElvavoAssetManager.getInstance().getAssetPackage("pack.paid"));
    }

    // A purchase that an earlier run left checked out, with its record of a running
    // purchase, goes on when the user opens the store: Play's purchase screen opens again for it.
    @Test
    public void purchaseLeftCheckedOutResumesWhenTheStoreOpens() throws Exception {
        // Signed in first, so the seeded rows are written after sign-in and only taken up when the
        // store opens.
        MainActivity main = (MainActivity) StoreSupport.signedIn(server, CATALOG, "+85291230124");
        ManagedObjectContext context = new ManagedObjectContext();
        DBStoreTransaction earlier = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction("tx-open", context, true);
        earlier.setItemId("pack.paid");
        earlier.setTransactionState(DBStoreTransaction$TransactionState.CheckedOut);
        // The running-purchase task carries the item's serialized data and the GooglePlay store
        // type, and one save stores it with the CheckedOut transaction.
        DBProcessingPurchaseTask running = ManagedObjectFactory.newProcessingPurchaseTask();
        running.setServerItemId("pack.paid");
        running.setServerItemData(StoreSupport.item("pack.paid").toData());
        running.setStoreType("GooglePlay");
        running.setBeneficiaryJid("");
        running.setBeneficiarySocialId("");
        running.setCreateTime(System.currentTimeMillis());
        context.attach(running);
        assertTrue(context.save());

        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.store_row, 0);
        assertTrue("Play purchase screen", StandIn.waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null, 20_000));
        shadowOf(main).getLastIntentSenderRequest().send();
        // A developerPayload of tx-open shows the screen reopened for the earlier transaction, not
        // for a new one.
        assertEquals("tx-open", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("developerPayload"));
    }
}
