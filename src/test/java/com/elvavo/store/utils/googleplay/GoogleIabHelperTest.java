/*
 * Checks GoogleIabHelper on a device where the billing service's bind action cannot be bound:
 * setup is started, then an inventory query is issued at once. Setup must report billing
 * unavailable and leave the helper not set up. The query callback must still arrive with the same
 * response and an inventory that holds no purchases, and a price lookup must return nothing.
 */
package com.elvavo.store.utils.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.dto.Inventory;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A device without the Play Store's billing service: setup fails and nothing is owned or priced.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIabHelperTest {

    @Test
    public void setupFailsWithoutTheBillingService() {
        // With this action unbindable, binding to the billing service fails, so the helper finds
        // no billing service to talk to.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        GoogleIabHelper helper = new GoogleIabHelper(RuntimeEnvironment.getApplication(), "key");
        AtomicReference<IabResult> setup = new AtomicReference<>();
        AtomicReference<IabResult> query = new AtomicReference<>();
        AtomicReference<Inventory> inventory = new AtomicReference<>();

        // Setup's result is read straight after this call, so the unavailable answer must be
        // delivered before startSetup returns or no later than the assertion below.
        helper.startSetup(setup::set);
        helper.queryInventoryAsync((result, inv) -> {
            query.set(result);
            inventory.set(inv);
        });

        assertEquals(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, setup.get().getResponse());
        assertFalse(helper.isSetupDone());
        // The query result is polled for up to 10,000 ms rather than read at once, so the test
        // passes whether the callback runs on this thread or another.
        assertTrue(StandIn.waitFor(() -> query.get() != null, 10_000));
        assertEquals(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, query.get().getResponse());
        // The callback is given an Inventory object even on failure (a null here would throw), and
        // it lists no purchase IDs for the item.
        assertTrue(inventory.get().getPurchaseIdsByItem("sticker.pack").isEmpty());
        assertTrue(helper.querySkuPrices(Arrays.asList("sticker.pack")).isEmpty());
    }
}
