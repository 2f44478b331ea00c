/*
 * Consume callback used after the server rejected a paid item's receipt as illegal. It consumes
 * the store purchase, then ends the flow with false whatever the consume result, naming the
 * purchase payload in the message.
 */
package com.elvavo.store;

import com.elvavo.Log;
import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper$OnConsumeFinishedListener;

class PurchaseFlowRunner$6$1 implements IInAppBillingHelper$OnConsumeFinishedListener {
    final PurchaseFlowRunner$6 outer;

    PurchaseFlowRunner$6$1(PurchaseFlowRunner$6 outer) {
        this.outer = outer;
    }

    @Override
    public void onConsumeFinished(IPurchaseDetails purchaseDetails, IabResult result) {
        if (result.isFailure()) {
            Log.warn("Failed transaction consumed with result failed!");
        } else {
            Log.debug("Failed transaction consumed.");
        }
        // End with fail claim on fake transaction.
        outer.runner.finish(false, "Error transaction: " + purchaseDetails.getDeveloperPayload());
    }
}
