/*
 * Callback for the server's claim answer. A success applies the server's applying record to the
 * local transaction: a free item becomes Claimed and finishes with success, while a paid item
 * becomes ClaimedNotConsumed and message 202 asks the handler to consume it. An illegal-receipt
 * error marks the transaction Illegal, and for a paid item consumes it before failing. Other
 * errors lengthen the store task's retry delay when its provider is not loading.
 */
package com.elvavo.store;

import android.os.Message;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.ClaimResponse;
import com.elvavo.channel.packet.store.dto.ServerApplying;
import com.elvavo.connect.impl.ElvavoConnectWorker;
import com.elvavo.connect.task.ElvavoStoreTaskProvider;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;

class PurchaseFlowRunner$6 implements ResponseCallback<ClaimResponse> {
    final PurchaseFlowRunner runner;

    PurchaseFlowRunner$6(PurchaseFlowRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onResponse(ClaimResponse response) {

        ServerApplying serverApplying = response.getApplying();
        if (runner.mServerItem.isFreeItem()) {
            // The returned transaction replaces mTransaction; a null return means the local update
            // failed.
            DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.applyServerApplying(serverApplying, DBStoreTransaction$TransactionState.Claimed, false);
            if (transaction != null) {
                runner.mTransaction = transaction;
                runner.finish(true, "Finished the free item purchase : " + runner.mServerItem.getIdentifier());
            } else {
                //reset reference
                runner.mTransaction = null;
                runner.finish(false, "Failed to update claim free transaction!");
            }
        } else {
            DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.applyServerApplying(serverApplying, DBStoreTransaction$TransactionState.ClaimedNotConsumed, false);
            if (transaction != null) {
                runner.mTransaction = transaction;
                // We have to call consume to be consumed by the client state
                Message consumeMsg = runner.mHandler.obtainMessage(202, 0, 0, runner.mHelper);
                runner.mHandler.sendMessage(consumeMsg);
            } else {
                //reset reference
                runner.mTransaction = null;
                runner.finish(false, "Failed to update claim paid transaction!");
            }
        }

        // The retry delay is reset after any claim response, even when the local update above
        // failed.
        ElvavoStoreTaskProvider.getInstance().resetRetry();
    }

    @Override
    public void onError(ElvavoIQ iq) {
        String errorText = iq.getError().getMessage();
        if ("Transaction's receipt is illegal.".equalsIgnoreCase(errorText)) {
            Log.error("Got an illegal transaction!!");
            // mTransaction may already be null here; markTransactionIllegal then only logs.
            PurchaseFlowRunner.markTransactionIllegal(runner.mTransaction);

            if (!runner.mServerItem.isFreeItem()) {
                final String itemId = runner.mServerItem.getIdentifier();
                Log.error("Got an illegal transaction for paid item! Don't try to make a fake transaction!");
                // The return skips the finish and task enqueue below; the consume callback ends
                // the flow itself.
                runner.consumeItem(runner.mHelper, itemId, new PurchaseFlowRunner$6$1(this));
                return;
            }
        } else {
            ElvavoStoreTaskProvider provider = ElvavoStoreTaskProvider.getInstance();
            if (!provider.isLoading()) {
                Log.debug("Error on sending claim request. Increase Store task delay");
                provider.nextRetryDelay();
            }
        }
        runner.finish(false, "Claim Request Failed!\n" + errorText);

        // Enqueue provider tasks
        ElvavoConnectWorker.getInstance().enqueueProviderTasks();
    }
}
