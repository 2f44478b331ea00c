package com.elvavo.store.utils.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.dto.Inventory;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Billing is not available in this build: setup fails and no purchase is ever granted.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIabHelperTest {

    @Test
    public void setupFailsAndNoPurchaseIsGranted() {
        GoogleIabHelper helper = new GoogleIabHelper(RuntimeEnvironment.getApplication(), "key");
        AtomicReference<IabResult> setup = new AtomicReference<>();
        AtomicReference<IabResult> purchase = new AtomicReference<>();
        AtomicReference<IPurchaseDetails> purchased = new AtomicReference<>();
        AtomicReference<Inventory> inventory = new AtomicReference<>();

        helper.startSetup(setup::set);
        helper.launchPurchaseFlow(null, "sticker.pack", 1, false, (result, details) -> {
            purchase.set(result);
            purchased.set(details);
        }, "payload");
        helper.queryInventoryAsync((result, inv) -> inventory.set(inv));

        assertTrue(setup.get().isFailure());
        assertFalse(helper.isSetupDone());
        assertEquals(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, purchase.get().getResponse());
        assertNull(purchased.get());
        assertTrue(inventory.get().getPurchaseIdsByItem("sticker.pack").isEmpty());
        assertTrue(helper.querySkuPrices(Arrays.asList("sticker.pack")).isEmpty());
    }
}
