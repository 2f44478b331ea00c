/*
 * Handler that runs the purchase flow's steps on the looper of the thread that built the runner,
 * driven by messages that the runner and its callbacks post. After checkout, a free item is
 * claimed at once, and a paid item opens the store purchase UI with the transaction id as payload.
 * A Paid transaction is resumed by querying the inventory and claiming again. A ClaimedNotConsumed
 * transaction is reloaded and its store purchase consumed. Every failure here ends the flow
 * through runner.finish, and finish in turn uses message 100 to show the dialog.
 */
package com.elvavo.store;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvavo.Log;
import com.elvavo.NewLog;
import com.elvavo.database.ElvavoDatabase$Store$PurchaseFlowDebugFlag;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.type.ElvavoError;

class PurchaseFlowRunner$2 extends Handler {
    final PurchaseFlowRunner runner;

    PurchaseFlowRunner$2(PurchaseFlowRunner runner) {
        this.runner = runner;
    }

    // 100: show dialog, 200: checked out, 201: claim paid item, 202: consume claimed item
    @Override
    public void handleMessage(Message msg) {
        NewLog.debug("msg:  " + msg);
        // A what value with no case is ignored without being logged as an error.
        switch (msg.what) {
            case 100: {
                showAlertDialog((String) msg.obj);
                break;
            }
            case 200: {
                afterCheckoutAction((String) msg.obj);
                break;
            }
            case 202: {
                // mTransaction is set to null by a failed claim update or a canceled purchase; in
                // that case the error is only logged and no finish is called.
                if (runner.mTransaction == null) {
                    Log.error("mTransaction is null!!! It cannot be consumed!!!");
                } else {
                    // msg.obj is the helper the sender captured when it posted the message, so it
                    // may differ from runner.mHelper now.
                    consumePaidTransaction(runner.mTransaction.getTransactionId(), (IInAppBillingHelper) msg.obj);
                }

                break;
            }
            case 201: {
                resumeClaimForPaidItem((IInAppBillingHelper) msg.obj);
                break;
            }
        }
    }

    /**
     * Reloads the transaction by id into a fresh context, then lets consumeItem find the item's
     * store purchase and consume it with mConsumeListener. A failed reload gives a null item id,
     * which the inventory callback in consumeItem turns into a failed finish.
     */
    private void consumePaidTransaction(String transactionId, IInAppBillingHelper iabHelper) {
        NewLog.debug("method_only");

        if (iabHelper == null || iabHelper.isDisposed()) {
            Log.error("consumePaidTransaction : iabHelper is disposed!!");
            runner.finish(false, "iabHelper is disposed!!");
            return;
        }

        // The debug flag makes this step fail before any database or store work is done.
        if (runner.mDebugFlag == ElvavoDatabase$Store$PurchaseFlowDebugFlag.FailOnConsumeOnGooglePlay) {
            runner.finish(false, "Debug Error : FailOnConsumeOnGooglePlay");
            return;
        }

        ManagedObjectContext context = new ManagedObjectContext();
        runner.mTransaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(transactionId, context, false);
        String itemId = runner.mTransaction == null ? null : runner.mTransaction.getItemId();
        runner.consumeItem(runner.mHelper, itemId, runner.mConsumeListener);
    }

    private void resumeClaimForPaidItem(IInAppBillingHelper iabHelper) {
        // Like consumePaidTransaction, this ends the flow with false when the helper is unusable.
        if (iabHelper == null || iabHelper.isDisposed()) {
            Log.error("resumeClaimActionForPaidItem : iabHelper is disposed!!");
            runner.finish(false, "iabHelper is disposed!!");
            return;
        }

        // The callback looks the item up in the returned inventory and sends the claim; a failed
        // query ends the flow in the base listener.
        iabHelper.queryInventoryAsync(new PurchaseFlowRunner$2$1(this));
    }

    /**
     * The dialog is shown only while the weak activity reference still holds a live activity;
     * otherwise the message is dropped without notice.
     */
    private void showAlertDialog(String mesage) {
        NewLog.debug("Showing alert dialog: " + mesage);
        if (runner.mActivityRef != null) {
            Context context = runner.mActivityRef.get();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(mesage);
                builder.setNeutralButton("OK", null);
                builder.create().show();
            }
        }
    }

    /**
     * For a paid item the transaction id becomes the developer payload, which
     * verifyDeveloperPayload later compares with mTransaction's id to match the store result to
     * this flow.
     */
    private void afterCheckoutAction(String transactionId) {
        NewLog.debug("method_only");
        if (runner.mServerItem.isFreeItem()) {
            // If the server item is free, we don't need to check google play. Just claim it.
            int ret = runner.mElvavoStoreManager.getQueryClient().claim(transactionId, runner.mClaimListener, null);
            // A claim request that was sent leaves the flow to mClaimListener; only a send error
            // ends it here.
            if (ret != ElvavoError.NO_ERROR.getCode()) {
                runner.finish(false, "ElvavoConnect send IQ with error!");
            }
        } else {
            // If there's no problem on checked out, we start the purchase flow.
            final String payload = transactionId;
            try {
                // Throwing lets the catch below do the cleanup: it disables the query client again
                // and ends the flow with false.
                if (payload == null) {
                    throw new NullPointerException("afterCheckoutAction - transactionId is null!!");
                }
                // The client stays enabled while the store UI is open; the purchase-finished
                // listener disables it again, and the catch below does so on a launch error.
                runner.mElvavoStoreManager.getQueryClient().setEnabled(true);

                // 789510 is the purchase request code
                runner.mHelper.launchPurchaseFlow(runner.mActivityRef == null ? null : runner.mActivityRef.get(), runner.mServerItem.getIdentifier(), 789510, runner.isEnabled(), runner.mIabPurchaseFinishedListener, payload);
            } catch (Exception e) {
                runner.mElvavoStoreManager.getQueryClient().setEnabled(false);
                NewLog.error("mHelper.launchPurchaseFlow:" + e.toString());
                runner.finish(false, "mHelper.launchPurchaseFlow: " + e.getMessage());
            }
        }
    }
}
