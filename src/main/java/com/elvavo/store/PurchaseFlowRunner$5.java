/*
 * Listener for the result of the store purchase UI. On failure it deletes the local transaction,
 * and the one named by the purchase payload, before ending with false. If the payload differs from
 * the current transaction but the item matches, it moves the transaction's data to a new
 * CheckedOut row keyed by the payload and drops the old row. A verified purchase is then marked
 * Paid and claimed with its receipt and signature, and mClaimListener handles the claim's answer.
 */
package com.elvavo.store;

import com.elvavo.Log;
import com.elvavo.NewLog;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.database.ElvavoDatabase$Store$PurchaseFlowDebugFlag;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabPurchaseFinishedListener;
import com.elvavo.type.ElvavoError;

import java.util.Map;

class PurchaseFlowRunner$5 implements IInAppBillingHelper$OnIabPurchaseFinishedListener {
    final PurchaseFlowRunner runner;

    PurchaseFlowRunner$5(PurchaseFlowRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, IPurchaseDetails purchaseDetails) {
        NewLog.debug("Purchase finished: " + result + ", purchase: " + purchaseDetails);

        // This matches the setEnabled(true) done just before the purchase flow was launched.
        runner.mElvavoStoreManager.getQueryClient().setEnabled(false);

        // the purchase failed or was canceled
        if (result.isFailure()) {
            // Delete the transactions made for the canceled payment.
            if (runner.mTransaction != null) {
                String canceledTransactionId = runner.mTransaction.getTransactionId();
                boolean deleted = ManagedObjectFactory$StoreTransaction.deleteTransaction(canceledTransactionId);
                //Reset reference
                runner.mTransaction = null;
                Log.error("Deleted transaction as canceled payment : " + canceledTransactionId + "->" + deleted);
            }

            // The payload is the transaction id passed when the purchase was launched, so this
            // also removes that checkout row when mTransaction was already cleared.
            if (purchaseDetails != null) {
                String canceledTransactionId = purchaseDetails.getDeveloperPayload();
                boolean deleted = ManagedObjectFactory$StoreTransaction.deleteTransaction(canceledTransactionId);
                Log.error("Deleted transaction as canceled payment : " + canceledTransactionId + "->" + deleted);
            }

            runner.finish(false, "Error purchasing: " + result);

            return;
        }

        // There are three outcomes. A payload equal to mTransaction's id goes on; a null value or
        // a different item fails. For the same item with another payload, say transaction A for
        // item X while the store returns payload B, B takes over as the transaction.
        if (!runner.verifyDeveloperPayload(purchaseDetails)) {
            if (purchaseDetails == null || purchaseDetails.getItemId() == null || runner.mTransaction == null || !purchaseDetails.getItemId().equals(runner.mTransaction.getItemId())) {
                runner.finish(false, "Error purchasing. purchase cannot be identified.");
                return;
            } else {
                // Same item but another payload: move the transaction over to the payload's id.
                Log.warn("Cannot verify purchase: " + purchaseDetails.getItemId() + "|" + purchaseDetails.getDeveloperPayload() + " which should be purchased before");

                ManagedObjectContext context = new ManagedObjectContext();
                DBStoreTransaction newTransaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(purchaseDetails.getDeveloperPayload(), context, true);
                if (newTransaction != null) {
                    newTransaction.setItemId(purchaseDetails.getItemId());
                    newTransaction.setIconUrl(runner.mTransaction.getIconUrl());
                    newTransaction.setNames(runner.mTransaction.getNames());
                    newTransaction.setStoreType(runner.mTransaction.getStoreType());
                    newTransaction.setTransactionState(DBStoreTransaction$TransactionState.CheckedOut);

                    ManagedObjectFactory$StoreTransaction.saveTransactionCategories(newTransaction.getTransactionId(), runner.mServerItem.getCategories(), context);
                    // The old row is deleted only after the new one is saved, so a failed save
                    // keeps the original transaction.
                    if (!context.save()) {
                        Log.error("DB error cannot save the restored transaction!");
                        runner.finish(false, "DB error cannot save the restored transaction!");
                        return;
                    } else {
                        ManagedObjectFactory$StoreTransaction.deleteTransaction(runner.mTransaction.getTransactionId());
                        // Its id is the payload, so updateTransactionState below attaches this
                        // instance instead of reloading it.
                        runner.mTransaction = newTransaction;
                    }
                } else {
                    Log.debug("[mPurchaseFinishedListener] - Cannot resume the purchase transaction for transactionId:" + purchaseDetails.getDeveloperPayload());
                    Log.warn("Maybe the device memory is full.");
                    runner.finish(false, "DB error cannot resume the purchase transaction: " + purchaseDetails.getDeveloperPayload());
                    return;
                }
            }
        }

        NewLog.debug("Purchase successful.");

        // purchaseDetails is non-null here, because a null one fails verifyDeveloperPayload and
        // then the null check above.
        String transactionId = purchaseDetails.getDeveloperPayload();
        if (runner.updateTransactionState(transactionId, DBStoreTransaction$TransactionState.Paid)) {
            // Start claim to elvavo
            Map<String, String> receiptMap = PurchaseFlowRunner.toReceiptMap(purchaseDetails);
            // The debug flag forces an UNKNOWN result without sending the claim, so the row stays
            // Paid.
            int ret = runner.mDebugFlag == ElvavoDatabase$Store$PurchaseFlowDebugFlag.FailOnClaim ? ElvavoError.UNKNOWN.getCode() : runner.mElvavoStoreManager.getQueryClient().claim(transactionId, runner.mClaimListener, receiptMap);
            if (ret != ElvavoError.NO_ERROR.getCode()) {
                runner.finish(false, "ElvavoConnect send IQ with error!");
            }
        } else {
            runner.finish(false, "Failed to update purchased transaction!");
        }
    }
}
