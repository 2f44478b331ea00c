/*
 * Inventory callback that resumes the claim for a transaction already marked Paid, sending the
 * store purchase's receipt and signature to the claim request. If the debug flag forces a claim
 * failure, or the inventory has no purchase for the item, the result stays UNKNOWN and the flow
 * ends with false.
 */
package com.elvavo.store;

import com.elvavo.NewLog;
import com.elvavo.database.ElvavoDatabase$Store$PurchaseFlowDebugFlag;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.Inventory;
import com.elvavo.type.ElvavoError;

class PurchaseFlowRunner$2$1 extends PurchaseFlowRunner$InventoryQueryListener {
    final PurchaseFlowRunner$2 outer;

    PurchaseFlowRunner$2$1(PurchaseFlowRunner$2 outer) {
        super(outer.runner);
        this.outer = outer;
    }

    @Override
    public void onInventory(Inventory inventory) {
        IPurchaseDetails purchaseDetails = inventory.getPurchaseDetails(outer.runner.mServerItem.getIdentifier());

        int result;
        if (outer.runner.mDebugFlag == ElvavoDatabase$Store$PurchaseFlowDebugFlag.FailOnClaim) {
            result = ElvavoError.UNKNOWN.getCode();
        } else if (purchaseDetails == null) {
            result = ElvavoError.UNKNOWN.getCode();
            // The row is deleted and the field cleared, so the finish listener receives a null
            // transaction id.
            ManagedObjectFactory$StoreTransaction.deleteTransaction(outer.runner.mTransaction.getTransactionId());
            outer.runner.mTransaction = null;

            NewLog.error("purchaseDetails = null!");
        } else {
            result = outer.runner.mElvavoStoreManager.getQueryClient().claim(outer.runner.mTransaction.getTransactionId(), outer.runner.mClaimListener, PurchaseFlowRunner.toReceiptMap(purchaseDetails));
        }

        // A claim that was sent leaves the flow open; mClaimListener carries it on when the server
        // answers.
        if (result != ElvavoError.NO_ERROR.getCode()) {
            outer.runner.finish(false, "ElvavoConnect send IQ with error!");
        }
    }
}
