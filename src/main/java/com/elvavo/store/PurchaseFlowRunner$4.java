/*
 * Callback for the server's checkout answer. On success it stores a transaction for the returned
 * id in CheckedOut state, with the item, icon, beneficiary and store type. It then logs an
 * analytics purchase event, saves the categories and posts message 200 so the handler continues.
 * On error the already-bought code leads the current user into an applyings re-sync; any other
 * error is reported and ends the flow.
 */
package com.elvavo.store;

import android.os.Message;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.store.CheckoutResponse;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.utils.ISO4217Currency;

import java.util.Currency;

class PurchaseFlowRunner$4 implements ResponseCallback<CheckoutResponse> {
    final PurchaseFlowRunner runner;

    PurchaseFlowRunner$4(PurchaseFlowRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onResponse(CheckoutResponse response) {
        String transactionId = response.getTransactionId();
        // The id is the key of the local transaction and later the store payload, so an empty one
        // ends the flow before anything is stored.
        if (Strings.isNullOrEmpty(transactionId)) {
            String errorText = "Error on check out! Got empty transaction ID : " + transactionId;
            Log.debug(errorText);
            runner.reportFailure(errorText);
            runner.finish(false, errorText);
            return;
        }

        ManagedObjectContext context = new ManagedObjectContext();
        // Save transaction
        runner.mTransaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(transactionId, context, true);
        if (runner.mTransaction == null) {
            String errorText = "Cannot create a transaction for transactionId: " + transactionId;
            Log.debug(errorText);
            runner.reportFailure(errorText);
            runner.finish(false, errorText);
            return;
        }
        runner.mTransaction.setTransactionState(DBStoreTransaction$TransactionState.CheckedOut);
        // set item id
        runner.mTransaction.setItemId(runner.mServerItem.getIdentifier());
        runner.mTransaction.setIconUrl(runner.mServerItem.getIcon());
        // For CurrentUser no beneficiary fields are set.
        if (runner.mTarget == PurchaseFlowRunner$PurchaseTarget.ElvavoFriends) {
            // set beneficiary if purchased for another well-known user
            runner.mTransaction.setBeneficiarId(runner.elvavoFriendJid);
        } else if (runner.mTarget == PurchaseFlowRunner$PurchaseTarget.SocialFriends) {
            runner.mTransaction.setBeneficiarId(runner.socialId);
            runner.mTransaction.setBeneficiaryType(runner.socialType);
        }

        // Free items skip the helper check because they never reach the store purchase UI.
        if (!runner.mServerItem.isFreeItem()) {
            if (runner.mHelper == null || runner.mHelper.isDisposed()) {
                runner.finish(false, "IAB helper disposed");
                runner.reportFailure("IabHelper disposed");
                return;
            }

            runner.mTransaction.setStoreType(runner.mHelper.getStoreType());
        }
        // This event is logged with success true at checkout time, before any payment has
        // happened.
        PurchaseEvent purchaseEvent = new PurchaseEvent();
        // Set content name
        if (runner.mTransaction != null && runner.mTransaction.getLocalizedName("US") != null) {
            purchaseEvent.putItemId(runner.mTransaction.getItemId()).putCustomAttribute("name", runner.mTransaction.getLocalizedName("US"));
        }
        purchaseEvent.putSuccess(true)
                .putCurrency(Currency.getInstance(ISO4217Currency.getCurrencyCode(ElvavoDatabase$UserCredit.currencyCode.getInt())));

        Answers.getInstance().logPurchase(purchaseEvent);

        // save categories
        ManagedObjectFactory$StoreTransaction.saveTransactionCategories(transactionId, runner.mServerItem.getCategories(), context);
        // Message 200 is posted only after the transaction and its categories are saved, so the
        // handler's next step starts from a stored row.
        if (context.save()) {
            Message msg = runner.mHandler.obtainMessage(200, 0, 0, transactionId);
            runner.mHandler.sendMessage(msg);
        } else {
            runner.finish(false, "DB error!!! Cannot check out transaction.");
        }
    }

    @Override
    public void onError(ElvavoIQ iq) {
        String errorText = extractErrorText(iq);

        // Only the current user gets the re-sync; for a friend or social target the same text is
        // treated as an ordinary failure.
        if (runner.mTarget == PurchaseFlowRunner$PurchaseTarget.CurrentUser && "The item is already bought for the beneficiary.".equalsIgnoreCase(errorText)) {
            runner.mElvavoStoreManager.syncMyApplyings(new PurchaseFlowRunner$4$1(this), true);
        } else {
            runner.reportFailure(errorText);
            runner.finish(false, errorText);
        }
    }

    /**
     * Turns the StoreItemIsBought code into the fixed text that onError compares against; any
     * other error passes the server message through. A server message equal to that text, ignoring
     * case, takes the same path.
     */
    private String extractErrorText(ElvavoIQ iq) {
        String errorText;
        ElvavoPacketError packetError = iq.getPacketError();
        if ("StoreItemIsBought".equals(packetError.getErrorCode())) {
            errorText = "The item is already bought for the beneficiary.";
        } else {
            errorText = packetError.getMessage();
        }

        return errorText;
    }
}
