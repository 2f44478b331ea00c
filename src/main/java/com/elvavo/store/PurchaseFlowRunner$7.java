/*
 * Consume callback for a normal paid purchase. A failed consume ends the flow with false, and a
 * successful one marks the payload's transaction Claimed. If that row is still Paid,
 * updateTransactionState rolls it back, finishes with false itself, and the later finish call here
 * is ignored.
 */
package com.elvavo.store;

import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper$OnConsumeFinishedListener;

class PurchaseFlowRunner$7 implements IInAppBillingHelper$OnConsumeFinishedListener {
    final PurchaseFlowRunner runner;

    PurchaseFlowRunner$7(PurchaseFlowRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onConsumeFinished(IPurchaseDetails purchaseDetails, IabResult result) {
        if (result.isFailure()) {
            runner.finish(false, "Failed to consume purchase: " + result);
        } else {
            if (runner.updateTransactionState(purchaseDetails.getDeveloperPayload(), DBStoreTransaction$TransactionState.Claimed)) {
                runner.finish(true, "Finished the purchase : " + runner.mServerItem.getIdentifier());
            } else {
                runner.finish(false, "Failed to update consumed transaction!");
            }
        }
    }
}
