/*
 * Drives one purchase of a store item through checkout, store payment, server claim and store
 * consume, keeping its progress in a local transaction row that a later run can resume. run first
 * looks for an existing transaction, which it resumes by state; otherwise it starts a checkout.
 * Each step is asynchronous, and the listener fields and the handler carry the chain forward. The
 * optional setters and attachActivityAndHelper must be called before run, which validates what
 * they set. Every path ends in finish. It removes the in-progress purchase record, releases the
 * helper, manager and listeners, and posts the finish callback once.
 */
package com.elvavo.store;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.NewLog;
import com.elvavo.channel.ElvavoJid;
import com.elvavo.channel.packet.store.CheckoutResponse;
import com.elvavo.channel.packet.store.ClaimResponse;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.channel.packet.store.enums.PaymentType;
import com.elvavo.channel.packet.store.enums.SocialType;
import com.elvavo.database.DBProcessingPurchaseTask;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.database.ElvavoDatabase$Social;
import com.elvavo.database.ElvavoDatabase$Store;
import com.elvavo.database.ElvavoDatabase$Store$PurchaseFlowDebugFlag;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.store.utils.IInAppBillingHelper$OnConsumeFinishedListener;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabPurchaseFinishedListener;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ISO4217Currency;

import java.lang.ref.WeakReference;
import java.util.Currency;
import java.util.List;
import java.util.Map;

/**
 * The main purchase flow runner
 */
class PurchaseFlowRunner {

    /**
     * Passed to launchPurchaseFlow, and it also controls whether finish shows its message in a
     * dialog.
     */
    private boolean enabled = true;

    /**
     * The full jid, used only as the beneficiary key in the purchase history records;
     * elvavoFriendJid holds its user part for lookup and checkout.
     */
    private String mElvavoJid;
    String elvavoFriendJid;
    private String socialToken;
    /**
     * Null before run, false while running, true after finish; finish can also set it to true
     * before run when the arguments are rejected.
     */
    private Boolean finished = null;
    String socialId;
    SocialType socialType;

    /**
     * The current local transaction. Callbacks replace it or set it to null as the flow moves on,
     * and the posted finish task reads it when it runs.
     */
    DBStoreTransaction mTransaction;
    PurchaseFlowRunner$PurchaseTarget mTarget;
    ElvavoStorefrontManager mElvavoStoreManager;
    IInAppBillingHelper mHelper;
    WeakReference<Activity> mActivityRef = null;
    final ServerItem mServerItem;
    final ElvavoStorefrontManager.OnPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * Built during construction, so it is bound to that thread's looper; finish sets it to null
     * after posting the final callback.
     */
    Handler mHandler = new PurchaseFlowRunner$2(this);

    /**
     * Read once at construction; the checks elsewhere use it to force failures at checkout, claim
     * or consume.
     */
    final ElvavoDatabase$Store$PurchaseFlowDebugFlag mDebugFlag;

    /**
     * A stored flag string that is not a known constant makes valueOf throw; the exception is
     * caught and Normal is kept.
     */
    protected PurchaseFlowRunner(ServerItem serverItem, ElvavoStorefrontManager storefrontManager, ElvavoStorefrontManager.OnPurchaseFinishedListener finishedListener) {
        mServerItem = serverItem;
        mElvavoStoreManager = storefrontManager;
        mPurchaseFinishedListener = finishedListener;

        //Check Debug flag
        String storeDebugFlag = ElvavoDatabase$Store.debugPurchaseFlag.getString();
        ElvavoDatabase$Store$PurchaseFlowDebugFlag flag = ElvavoDatabase$Store$PurchaseFlowDebugFlag.Normal;
        try {
            if (!Strings.isNullOrEmpty(storeDebugFlag)) {
                flag = ElvavoDatabase$Store$PurchaseFlowDebugFlag.valueOf(storeDebugFlag);
            }
        } catch (Exception ex) {
            Log.error("Error on getting debug flag.", ex);
        }
        mDebugFlag = flag;
    }

    /**
     * A weak reference keeps the runner from holding the activity alive; the dialog and the
     * purchase UI check that it is still there.
     */
    protected void attachActivityAndHelper(Activity activity, IInAppBillingHelper iabHelper) {
        mActivityRef = new WeakReference<Activity>(activity);
        mHelper = iabHelper;
    }

    /**
     * Keeps the full jid and its user part. A non-null elvavoFriendJid makes createTransaction pick
     * the ElvavoFriends target.
     */
    protected void setElvavoJid(String elvavoJid) {
        mElvavoJid = elvavoJid;
        ElvavoJid jid = new ElvavoJid(elvavoJid);
        elvavoFriendJid = jid.getUser();
    }

    /**
     * With a non-null socialType, run requires both socialId and socialToken, and fails at once
     * otherwise.
     */
    protected void setSocialInfo(String socialId, String socialToken, SocialType socialType) {
        this.socialId = socialId;
        this.socialToken = socialToken;
        this.socialType = socialType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Throws IllegalStateException on reuse or a second start. A missing manager, a missing helper
     * for a paid item or incomplete social info ends the flow at once with false.
     */
    public void run() {
        NewLog.debug("method_only");

        if (isFinished()) {
            throw new IllegalStateException(PurchaseFlowRunner.class.getSimpleName() + " has finished, so it cannot be used.");
        } else if (isRunning()) {
            throw new IllegalStateException(PurchaseFlowRunner.class.getSimpleName() + " is runnig already. No mutiple run is allowed.");
        } else if (mElvavoStoreManager == null || (!mServerItem.isFreeItem() && mHelper == null) || (socialType != null && (socialId == null || socialToken == null))) {
            finish(false, "Some argument is not provided");
            return;
        }

        // Marked as running before any asynchronous step begins, so a second run call throws
        // instead of starting a parallel flow.
        finished = false;

        if (createTransaction()) {
            if (mTransaction.isClaimed()) {
                // Passes null as the success flag, which differs from both true and false, to
                // report that nothing new was done.
                finish(null, "The item : " + mTransaction.getItemId() + " finished the whole purchase flow before.");
            } else {
                dispatchByTransactionState();
            }
        } else {
            // No unfinished transaction. Start the purchasing action
            recordPurchaseHistory();

            // A request that was sent leaves the flow to mCheckoutListener; only a send error, or
            // UNKNOWN from checkOut, ends it here.
            int ret = checkOut();
            if (ret != ElvavoError.NO_ERROR.getCode()) {
                finish(false, "ElvavoConnect send IQ with error!");
            }
        }
    }

    /**
     * Find the transaction instance for the server item and beneficiary from DB.
     *
     * @return true if a transaction is found
     */
    final boolean createTransaction() {
        ManagedObjectContext context = new ManagedObjectContext();

        if (elvavoFriendJid != null) {
            mTransaction = ManagedObjectFactory$StoreTransaction.findTransactionForBeneficiary(mServerItem.getIdentifier(), context, elvavoFriendJid);
            mTarget = PurchaseFlowRunner$PurchaseTarget.ElvavoFriends;
        } else if (socialType != null) {
            mTransaction = ManagedObjectFactory$StoreTransaction.findTransactionForBeneficiaryType(mServerItem.getIdentifier(), context, socialType, socialId);
            mTarget = PurchaseFlowRunner$PurchaseTarget.SocialFriends;
        } else {
            mTransaction = ManagedObjectFactory$StoreTransaction.findTransactionById(mServerItem.getIdentifier(), context);
            mTarget = PurchaseFlowRunner$PurchaseTarget.CurrentUser;
        }

        return (mTransaction != null);
    }

    /**
     * Dispatch action by the transaction state if we found a created transaction.
     */
    final void dispatchByTransactionState() {
        switch (mTransaction.getTransactionState()) {
            case CheckedOut:
                // Push checked out event to handler
                Message checkedOutMsg = mHandler.obtainMessage(200, 0, 0, mTransaction.getTransactionId());
                mHandler.sendMessage(checkedOutMsg);
                break;
            case Paid:
                // We have to call claim first.
                Message claimMsg = mHandler.obtainMessage(201, 0, 0, mHelper);
                mHandler.sendMessage(claimMsg);
                break;
            case ClaimedNotConsumed:
                // We have to call consume to be consumed by the client state
                Message consumeMsg = mHandler.obtainMessage(202, 0, 0, mHelper);
                mHandler.sendMessage(consumeMsg);
                break;
            default:
                finish(false, "Unhandled transaction state: " + mTransaction.getTransactionState());
        }
    }

    public boolean isRunning() {
        return finished != null && !finished;
    }

    public boolean isFinished() {
        return finished != null && finished;
    }

    /**
     * Only the first call has any effect; later calls log a warning and return, so callbacks that
     * finish again after a failure do no harm.
     */
    void finish(Boolean success, String message) {
        if (isFinished()) {
            Log.warn("The runner is end already.");
            return;
        }

        // This must come before mHelper is cleared below, because removePurchaseHistory returns
        // early when there is no helper.
        removePurchaseHistory();

        if (message != null) {
            NewLog.debug("**** " + PurchaseFlowRunner.class.getSimpleName() + " Message: " + message);

            // The dialog appears only when a log level is set and the runner is enabled; otherwise
            // the message is only logged.
            if (Log.isLogLevelSet() && isEnabled()) {
                Message msg = mHandler.obtainMessage(100, 0, 0, message);
                mHandler.sendMessage(msg);
            }
        }

        // Dispose the used instances
        mHelper = null;
        mElvavoStoreManager = null;

        mCheckoutListener = null;
        mIabPurchaseFinishedListener = null;
        mClaimListener = null;
        mConsumeListener = null;

        // Mark the flag.
        finished = true;

        if (mPurchaseFinishedListener != null) {
            // callback flow finish
            mHandler.post(new PurchaseFlowRunner$1(this, success, message));
        }

        // The final callback and any dialog message are already queued with their target handler,
        // so they still run after this field is cleared.
        mHandler = null;
    }

    /**
     * A null helper ends the flow at once. Otherwise the inventory is queried and the purchase
     * consumed with the given listener, which then decides how the flow ends.
     */
    void consumeItem(IInAppBillingHelper helper, final String itemId, IInAppBillingHelper$OnConsumeFinishedListener listener) {
        NewLog.debug("itemId: " + itemId);

        if (helper == null) {
            finish(false, "iabHelper is null !!");
        } else {
            helper.queryInventoryAsync(new PurchaseFlowRunner$3(this, itemId, helper, listener));
        }
    }

    /**
     * Returns the send result, or UNKNOWN when nothing was sent: when the debug flag forces it, or
     * when a social checkout lacks the current user's stored social info. Free items are sent as
     * PaymentType.Free, all others as Android.
     */
    private int checkOut() {
        NewLog.debug("method_only");

        int ret = ElvavoError.UNKNOWN.getCode();
        if (mDebugFlag == ElvavoDatabase$Store$PurchaseFlowDebugFlag.FailOnCheckOut)
            return ret;

        switch (mTarget) {
            case CurrentUser:
                ret = mElvavoStoreManager.getQueryClient().checkout(mServerItem.getIdentifier(), mServerItem.isFreeItem() ? PaymentType.Free : PaymentType.Android, mCheckoutListener);
                break;
            case ElvavoFriends:
                ret = mElvavoStoreManager.getQueryClient().checkoutForBeneficiary(mServerItem.getIdentifier(), elvavoFriendJid, mServerItem.isFreeItem() ? PaymentType.Free : PaymentType.Android, mCheckoutListener);
                break;
            case SocialFriends:
                String facebookId = null;
                String facebookUsername = null;
                // Only FACEBOOK fills in the user's id and name; any other social type leaves both
                // null, so the error below is logged and UNKNOWN is returned.
                switch (socialType) {
                    case FACEBOOK:
                        facebookId = ElvavoDatabase$Social.facebookId.getString();
                        facebookUsername = ElvavoDatabase$Social.facebookDisplayName.getString();
                }
                if (facebookId != null && facebookUsername != null) {
                    ret = mElvavoStoreManager.getQueryClient().checkoutSocial(mServerItem.getIdentifier(),
                            socialType, facebookId, facebookUsername,
                            socialId, socialToken,
                            mServerItem.isFreeItem() ? PaymentType.Free : PaymentType.Android, mCheckoutListener);
                } else {
                    Log.error("Current user social information is missing!");
                }
        }

        return ret;
    }

    /**
     * True only when the purchase's payload equals the current transaction's id. A null purchase,
     * a null mTransaction or an exception such as a null transaction id all give false.
     */
    boolean verifyDeveloperPayload(IPurchaseDetails purchaseDetails) {
        if (purchaseDetails == null) {
            return false;
        }

        String payload = purchaseDetails.getDeveloperPayload();
        try {
            return mTransaction != null && mTransaction.getTransactionId().equals(payload);
        } catch (Exception ex) {
            Log.error("verifyDeveloperPayload", ex);
            return false;
        }
    }

    /**
     * Builds the claim map with exactly two keys, receipt and signature. Null values from the
     * purchase are stored as they are, since a HashMap accepts them.
     */
    static Map<String, String> toReceiptMap(IPurchaseDetails purchaseDetails) {
        String receipt = purchaseDetails.getReceipt();
        String signature = purchaseDetails.getSignature();

        Map<String, String> receiptMap = Maps.newHashMap();
        receiptMap.put("receipt", receipt);
        receiptMap.put("signature", signature);

        return receiptMap;
    }

    /**
     * Reuses mTransaction when its id matches; otherwise the row is loaded by id and replaces
     * mTransaction, and a failed load returns false. The result is that of the context save.
     * Example: a row still Paid asked to become Claimed is set back to CheckedOut and saved, the
     * flow finishes with false, and false is returned.
     */
    boolean updateTransactionState(String transactionId, DBStoreTransaction$TransactionState state) {
        ManagedObjectContext context = new ManagedObjectContext();
        if (mTransaction != null && mTransaction.getTransactionId().equals(transactionId))
            context.attach(mTransaction);
        else {
            mTransaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(transactionId, context, false);
            if (mTransaction == null) return false;
        }

        if (mTransaction.getTransactionState() == DBStoreTransaction$TransactionState.Paid && state == DBStoreTransaction$TransactionState.Claimed) {
            // A paid transaction cannot jump to claimed: roll it back to checked out and fail
            mTransaction.setTransactionState(DBStoreTransaction$TransactionState.CheckedOut);
            context.save();
            finish(false, "Server cannot verify the payment!");
            return false;
        }

        mTransaction.setTransactionState(state);
        return context.save();
    }

    /**
     * Adds one ProcessingPurchaseTask row for this store type, item and beneficiary when none
     * exists yet; free items, which have no helper, are skipped. The beneficiary is the jid if one
     * is set, otherwise the social id, otherwise both stored as empty strings. Errors are only
     * logged, so they never stop checkout.
     */
    private void recordPurchaseHistory() {
        if (mHelper == null) {
            Log.info("recordPurchaseFlowHistory, this is free item.");
            return;
        }

        try {
            StoreType storeType = mHelper.getStoreType();
            String storeTypeText = (storeType != null) ? storeType.name() : "";
            ManagedObjectContext context = new ManagedObjectContext();
            String whereClause;
            String[] whereArgs;
            if (!TextUtils.isEmpty(mElvavoJid)) {
                whereClause = "storeType=? AND serverItemId=? AND beneficiaryJid=?";
                whereArgs = new String[]{storeTypeText, mServerItem.getIdentifier(), mElvavoJid};
            } else if (!TextUtils.isEmpty(socialId)) {
                whereClause = "storeType=? AND serverItemId=? AND beneficiarySocialId=?";
                whereArgs = new String[]{storeTypeText, mServerItem.getIdentifier(), socialId};
            } else {
                whereClause = "storeType=? AND serverItemId=? AND beneficiaryJid=? AND beneficiarySocialId=?";
                whereArgs = new String[]{storeTypeText, mServerItem.getIdentifier(), "", ""};
            }
            List<DBProcessingPurchaseTask> processingPurchaseTasks = context.query(ElvavoTable.ProcessingPurchaseTask, whereClause, whereArgs);
            // An existing matching row means the purchase is already recorded, so no duplicate is
            // added.
            if (processingPurchaseTasks.size() == 0) {
                DBProcessingPurchaseTask processingPurchaseTask = ManagedObjectFactory.newProcessingPurchaseTask();
                processingPurchaseTask.setServerItemId(mServerItem.getIdentifier());
                processingPurchaseTask.setServerItemData(mServerItem.toData());
                processingPurchaseTask.setBeneficiaryJid(!TextUtils.isEmpty(mElvavoJid) ? mElvavoJid : "");
                processingPurchaseTask.setBeneficiarySocialId(!TextUtils.isEmpty(socialId) ? socialId : "");
                processingPurchaseTask.setBeneficiarySocialName(!TextUtils.isEmpty(socialToken) ? socialToken : "");
                processingPurchaseTask.setBeneficiarySocialType(socialType != null ? socialType.name() : "");
                processingPurchaseTask.setStoreType(storeTypeText);
                processingPurchaseTask.setCreateTime(System.currentTimeMillis());
                context.attach(processingPurchaseTask);
                if (context.saveWithFlag(true)) {
                    Log.info("recordPurchaseFlowHistory item:" + mServerItem.getIdentifier() + " mElvavoJid:" + mElvavoJid + " mSocialId:" + socialId + " storeType:" + storeTypeText);
                }
            }
        } catch (Exception e) {
            Log.error("error on recordPurchaseFlowHistory", e);
        }
    }

    /**
     * Builds the same where clause as recordPurchaseHistory, so it finds the row written there;
     * every matching row is deleted in one save. Errors are only logged, so finish always goes on.
     */
    private void removePurchaseHistory() {
        if (mHelper == null) {
            return;
        }

        try {
            StoreType storeType = mHelper.getStoreType();
            String storeTypeText = (storeType != null) ? storeType.name() : "";
            ManagedObjectContext context = new ManagedObjectContext();
            String whereClause;
            String[] whereArgs;
            if (!TextUtils.isEmpty(mElvavoJid)) {
                whereClause = "storeType=? AND serverItemId=? AND beneficiaryJid=?";
                whereArgs = new String[]{storeTypeText, mServerItem.getIdentifier(), mElvavoJid};
            } else if (!TextUtils.isEmpty(socialId)) {
                whereClause = "storeType=? AND serverItemId=? AND beneficiarySocialId=?";
                whereArgs = new String[]{storeTypeText, mServerItem.getIdentifier(), socialId};
            } else {
                whereClause = "storeType=? AND serverItemId=? AND beneficiaryJid=? AND beneficiarySocialId=?";
                whereArgs = new String[]{storeTypeText, mServerItem.getIdentifier(), "", ""};
            }
            List<DBProcessingPurchaseTask> processingPurchaseTasks = context.query(ElvavoTable.ProcessingPurchaseTask, whereClause, whereArgs);
            if (processingPurchaseTasks.size() > 0) {
                for (DBProcessingPurchaseTask task : processingPurchaseTasks) {
                    context.deleteById(ElvavoTable.ProcessingPurchaseTask, task.getId());
                }
                if (context.saveWithFlag(true)) {
                    Log.info("removePurchaseFlowHistory item:" + mServerItem.getIdentifier() + " mElvavoJid:" + mElvavoJid + " mSocialId:" + socialId + " storeType:" + storeTypeText);
                }
            }
        } catch (Exception e) {
            Log.error("error on removePurchaseFlowHistory", e);
        }
    }

    /**
     * Logs an analytics purchase event with success false, adding the error text when it is
     * non-empty and the item type and id when a transaction is known.
     */
    void reportFailure(String errorText) {
        PurchaseEvent purchaseEvent = new PurchaseEvent();
        if (!TextUtils.isEmpty(errorText)) {
            purchaseEvent.putCustomAttribute("Error Message", errorText);
        }
        if (mTransaction != null) {
            if (mTransaction.getProductType() != null) {
                purchaseEvent.putItemType(mTransaction.getProductType().toString());
            }
            purchaseEvent.putItemId(mTransaction.getItemId());
        }
        purchaseEvent.putSuccess(false)
                .putCurrency(Currency.getInstance(ISO4217Currency.getCurrencyCode(ElvavoDatabase$UserCredit.currencyCode.getInt())));
        Answers.getInstance().logPurchase(purchaseEvent);
    }

    /**
     * Saves the Illegal state and the consumable flag through a fresh context; a null transaction
     * is only logged. The final error log is written in both cases.
     */
    static void markTransactionIllegal(DBStoreTransaction transaction) {
        if (transaction != null) {
            Log.warn("markTransactionIllegal : " + transaction.getTransactionId());

            ManagedObjectContext context = new ManagedObjectContext();
            context.attach(transaction);
            transaction.setTransactionState(DBStoreTransaction$TransactionState.Illegal);
            transaction.setConsumable(true);
            context.save();
        } else {
            Log.wtf("Who removed the transaction instance. I can't update it... - Sam");
        }

        Log.error("Got an illegal transaction! Don't try to make a fake transaction!");
    }

    /**
     * These listeners are created in field initializers, before the constructor body runs, and
     * finish sets each of them to null once the flow ends.
     */
    IInAppBillingHelper$OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new PurchaseFlowRunner$5(this);

    // Listener that's called when elvavo server gives anything back for Query
    private ResponseCallback<CheckoutResponse> mCheckoutListener = new PurchaseFlowRunner$4(this);

    // Listener that's called when elvavo server gives claim result back.
    ResponseCallback<ClaimResponse> mClaimListener = new PurchaseFlowRunner$6(this);

    // Called when consumption is complete
    IInAppBillingHelper$OnConsumeFinishedListener mConsumeListener = new PurchaseFlowRunner$7(this);

}
