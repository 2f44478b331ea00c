/*
 * Re-sends a purchase for a stored transaction that is in the Paid state. When the storefront
 * manager singleton exists, it sets up Google Play billing. Once setup succeeds, it purchases a
 * ServerItem built from the transaction's item id. A missing manager, a failed setup or any other
 * transaction state is only logged.
 */
package com.elvavo.store;

import com.elvavo.Log;
import com.elvavo.NewLog;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.connect.task.ElvavoChannelTask;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabSetupFinishedListener;

public class ElvavoStoreClaimTransactionTask implements ElvavoChannelTask {

    final DBStoreTransaction transaction;

    public ElvavoStoreClaimTransactionTask(DBStoreTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void execute() {
        NewLog.debug("method_only");

        DBStoreTransaction$TransactionState transactionState = transaction.getTransactionState();
        final String transactionId = transaction.getTransactionId();

        if (transactionState == DBStoreTransaction$TransactionState.Paid) {
            Log.debug("Resend paid transaction" + transactionId);

            final ElvavoStorefrontManager manager = ElvavoStorefrontManager.getInstance();

            if (manager == null) {
                Log.debug("Skip. storefrontManager is not ready. " + transactionId);
                return;
            }

            // The purchase runs inside the setup callback, after execute has returned, so
            // transaction and transactionId are captured for later use.
            manager.initStore(StoreType.GooglePlay, new IInAppBillingHelper$OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        ServerItem item = new ServerItem();
                        item.setIdentifier(transaction.getItemId());
                        item.setPrice("$1");
                        // Both listener arguments are null, so this task never sees whether the
                        // purchase succeeded.
                        manager.purchaseItem(item, null, null);
                    } else {
                        Log.debug("Skip. storefrontManager is not ready. " + transactionId);
                    }
                }
            });
        } else {
            Log.debug("Skip. Transaction " + transactionId + " already is : " + transactionState);
        }
    }
}
