/*
 * Runs after the applyings re-sync that starts when checkout reports the item as already bought
 * for the current user. If the sync succeeds and a local transaction is then found, a claimed one
 * finishes with success and any other is resumed from its state. Otherwise the failure is reported
 * and the flow ends.
 */
package com.elvavo.store;

class PurchaseFlowRunner$4$1 implements ElvavoStorefrontManager.OnGetMyApplyingFinishedListener {
    final PurchaseFlowRunner$4 outer;

    PurchaseFlowRunner$4$1(PurchaseFlowRunner$4 outer) {
        this.outer = outer;
    }

    @Override
    public void onApplyingFinished(boolean success) {
        if (success && outer.runner.createTransaction()) {
            if (outer.runner.mTransaction.isClaimed()) {
                outer.runner.finish(true, "Resumed purchased item : " + outer.runner.mServerItem.getIdentifier());
            } else {
                outer.runner.dispatchByTransactionState();
            }
        } else {
            String errorText = "Check Out Request Failed! Get transactionID error! item: " + outer.runner.mServerItem.getIdentifier();
            outer.runner.reportFailure(errorText);
            outer.runner.finish(false, errorText);
        }
    }
}
