/*
 * Base for inventory query callbacks: a failed query ends the runner's flow with false, and only a
 * successful one reaches the subclass's onInventory.
 */
package com.elvavo.store;

import com.elvavo.store.dto.IabResult;
import com.elvavo.store.dto.Inventory;
import com.elvavo.store.utils.IInAppBillingHelper$QueryInventoryFinishedListener;

abstract class PurchaseFlowRunner$InventoryQueryListener implements IInAppBillingHelper$QueryInventoryFinishedListener {
    final PurchaseFlowRunner runner;

    PurchaseFlowRunner$InventoryQueryListener(PurchaseFlowRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isFailure()) {
            runner.finish(false, "Failed to query inventory: " + result);
        } else {
            onInventory(inv);
        }
    }

    /**
     * Called only after a successful query; implementations either end the flow or start its next
     * asynchronous step.
     */
    public abstract void onInventory(Inventory inventory);
}
