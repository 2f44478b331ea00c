package com.elvavo.store.utils.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvavo.store.StoreType;
import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.dto.Inventory;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.store.utils.IInAppBillingHelper$OnConsumeFinishedListener;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabPurchaseFinishedListener;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabSetupFinishedListener;
import com.elvavo.store.utils.IInAppBillingHelper$QueryInventoryFinishedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play billing, which is not part of this build: billing is unavailable.
 * Setup fails, a purchase flow ends without a purchase, the inventory holds no purchases and no
 * prices are known. It never grants a purchase.
 */
public class GoogleIabHelper implements IInAppBillingHelper {

    private static final String UNAVAILABLE = "Google Play billing is not available";

    private final Context context;
    private final String publicKey;
    private boolean disposed = false;

    public GoogleIabHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    private static IabResult unavailable() {
        return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE);
    }

    @Override
    public StoreType getStoreType() {
        return StoreType.GooglePlay;
    }

    /**
     * Setup never succeeds.
     */
    @Override
    public boolean isSetupDone() {
        return false;
    }

    @Override
    public void startSetup(IInAppBillingHelper$OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(unavailable());
        }
    }

    @Override
    public void setupOnce(IInAppBillingHelper$OnIabSetupFinishedListener listener) {
        startSetup(listener);
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * No purchase flow is ever launched, so no result is ours.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, boolean isSubscription,
                                   IInAppBillingHelper$OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(unavailable(), null);
        }
    }

    /**
     * No prices are known: the map is empty.
     */
    @Override
    public Map<String, String> querySkuPrices(List<String> skus) {
        return new HashMap<String, String>();
    }

    @Override
    public void queryInventoryAsync(IInAppBillingHelper$QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), new Inventory());
        }
    }

    @Override
    public void consumeAsync(IPurchaseDetails purchase, IInAppBillingHelper$OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(IabResult.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, UNAVAILABLE));
        }
    }
}
