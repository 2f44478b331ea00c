/*
 * Inventory callback that consumeItem creates. After a successful query it looks up the purchase
 * for the given item id and passes it to the helper's asynchronous consume along with the caller's
 * listener. A null item id, or no purchase for that id, ends the flow with false, and the consume
 * listener is then never called.
 */
package com.elvavo.store;

import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.Inventory;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.store.utils.IInAppBillingHelper$OnConsumeFinishedListener;

class PurchaseFlowRunner$3 extends PurchaseFlowRunner$InventoryQueryListener {
    final IInAppBillingHelper helper;

    final String itemId;

    final IInAppBillingHelper$OnConsumeFinishedListener listener;

    final PurchaseFlowRunner runner2;

    PurchaseFlowRunner$3(PurchaseFlowRunner runner, String itemId, IInAppBillingHelper helper, IInAppBillingHelper$OnConsumeFinishedListener listener) {
        super(runner);
        this.runner2 = runner;
        this.itemId = itemId;
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onInventory(Inventory inv) {
        if (itemId != null) {
            IPurchaseDetails purchaseDetails = inv.getPurchaseDetails(itemId);
            if (purchaseDetails != null) {
                // From here the outcome, and the finish call, belong to the listener passed in by
                // the caller.
                helper.consumeAsync(purchaseDetails, listener);
            } else {
                runner2.finish(false, "Cannot consume null item info - " + itemId);
            }
        } else {
            runner2.finish(false, "Cannot consume null itemId !");
        }
    }
}
