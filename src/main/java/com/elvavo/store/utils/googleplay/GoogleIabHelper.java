/*
 * Wraps in-app billing version 3 of the Play Store behind IInAppBillingHelper. startSetup binds
 * the billing service and, once connected, stores its binder and checks inapp support, which sets
 * setupDone; purchases, price queries, inventory and consume all read that service field, so setup
 * must have connected first. A purchase spans two calls: launchPurchaseFlow records the request
 * code, item type and listener, and handleActivityResult matches the activity result against them
 * and reports once. Inventory and consume run on their own threads and post results to the main
 * looper through mainHandler. Purchase data counts only when verifyPurchase confirms its RSA
 * signature with the given public key.
 */
package com.elvavo.store.utils.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.elvavo.Log;
import com.elvavo.store.StoreType;
import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.dto.Inventory;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.store.utils.IInAppBillingHelper$OnConsumeFinishedListener;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabPurchaseFinishedListener;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabSetupFinishedListener;
import com.elvavo.store.utils.IInAppBillingHelper$QueryInventoryFinishedListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app billing over the Play Store's billing service (IInAppBillingService, API
 * version 3). Setup binds the service and asks whether billing is supported; a purchase runs the
 * service's buy intent and ends in handleActivityResult; inventory lists the owned purchases; prices
 * come from the SKU details. A purchase counts only when its signature verifies with the public key
 * the app gives.
 */
public class GoogleIabHelper implements IInAppBillingHelper {

    private static final String TAG = "GoogleIabHelper";
    private static final int API_VERSION = 3;
    /**
     * Item type strings the service takes: one-time products use inapp and subscriptions subs, and
     * each Purchase keeps the type it was bought or listed under.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";
    /** The helper's own result codes, beside the service's. */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Kept as the application context, so bindService and unbindService use one context whichever
     * context the caller passed.
     */
    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper, so inventory and consume results reach listeners on the main
     * thread whatever thread started them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * setupDone is true only after the service reported inapp billing as supported; disposed makes
     * a late connection callback and a late inventory result go unreported.
     */
    private boolean setupDone = false;
    private boolean disposed = false;
    /**
     * Set on connect and cleared on disconnect or dispose; the query and consume paths check it
     * for null, and in launchPurchaseFlow a null service throws a NullPointerException that is
     * caught as a RuntimeException.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * The pending purchase: launchPurchaseFlow sets these three fields and handleActivityResult
     * reads them; a null purchaseListener means no purchase is pending.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private IInAppBillingHelper$OnIabPurchaseFinishedListener purchaseListener;

    /**
     * publicKey is the Base64 X.509 RSA key that verifyPurchase checks every signature against; an
     * empty or null key makes every verification fail.
     */
    public GoogleIabHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /** A purchase as the billing service reports it; the store's id for it is its SKU. */
    static final class Purchase implements IPurchaseDetails {
        final String itemType;
        final String originalJson;
        final String signature;
        final String sku;
        final String developerPayload;
        final String token;

        /**
         * Missing fields become empty strings through optString, and the token is read from token
         * or, failing that, purchaseToken; only JSON that cannot be parsed throws.
         */
        Purchase(String itemType, String originalJson, String signature) throws JSONException {
            JSONObject json = new JSONObject(originalJson);
            this.itemType = itemType;
            this.originalJson = originalJson;
            this.signature = signature;
            this.sku = json.optString("productId");
            this.developerPayload = json.optString("developerPayload");
            this.token = json.optString("token", json.optString("purchaseToken"));
        }

        @Override
        public String getItemId() {
            return sku;
        }

        @Override
        public String getPurchaseId() {
            // Both ids are the product id; the purchase token is kept apart and used only by
            // consumeAsync.
            return sku;
        }

        @Override
        public String getDeveloperPayload() {
            return developerPayload;
        }

        @Override
        public String getReceipt() {
            // The JSON exactly as received, which is the text the signature covers.
            return originalJson;
        }

        @Override
        public String getSignature() {
            return signature;
        }
    }

    @Override
    public StoreType getStoreType() {
        return StoreType.GooglePlay;
    }

    @Override
    public boolean isSetupDone() {
        return setupDone;
    }

    @Override
    public void startSetup(final IInAppBillingHelper$OnIabSetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it; its callbacks run later on the main thread.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, so the listener of a disposed
                // helper hears nothing.
                if (disposed) {
                    return;
                }
                // A null binder gives a null interface, which is reported as billing unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (service == null) {
                    result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else try {
                    // Only inapp support is checked, so setupDone says nothing about
                    // subscriptions.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    setupDone = response == IabResult.BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, setupDone ? "Setup successful." : "Billing v3 is not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // setupDone stays as it was; later calls meet the null service and fall back to
                // their null-service results.
                service = null;
            }
        };

        // The intent is limited to the Play Store package, so only its billing service can answer
        // the bind.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = context.bindService(bind, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.error(TAG, "Cannot bind the billing service", e);
        }
        // Both a false return and a SecurityException end here: the connection is dropped and the
        // listener is told at once, since no connection callback will follow.
        if (!bound) {
            serviceConnection = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    @Override
    public void setupOnce(IInAppBillingHelper$OnIabSetupFinishedListener listener) {
        // A finished setup is answered at once with a success result instead of binding again.
        if (setupDone) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        } else {
            startSetup(listener);
        }
    }

    @Override
    public void dispose() {
        // Set first, so a connection callback or inventory result arriving after this is dropped.
        disposed = true;
        setupDone = false;
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.warn(TAG, "Billing service was not bound");
            }
        }
        serviceConnection = null;
        service = null;
        // With the listener cleared, a later handleActivityResult for a pending purchase returns
        // false.
        purchaseListener = null;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, boolean isSubscription,
                                   IInAppBillingHelper$OnIabPurchaseFinishedListener listener, String extraData) {
        String itemType = isSubscription ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
        IabResult failure;
        try {
            // If setup has not connected, service is null; the NullPointerException is caught
            // below as a RuntimeException and reported with the remote-exception code.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != IabResult.BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // A support FragmentActivity takes only the lower 16 bits of a request code.
                purchaseRequestCode = requestCode & 0xffff;
                // handleActivityResult matches against the masked value, so a request code of
                // 0x12345 is matched as 0x2345.
                purchaseItemType = itemType;
                purchaseListener = listener;
                // Returning here leaves the pending state set; the outcome arrives later through
                // handleActivityResult.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), purchaseRequestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException | RuntimeException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Each failure path clears any pending listener and reports a null purchase.
        purchaseListener = null;
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or no pending purchase, return false so the caller can pass the
        // result on; otherwise the listener is taken and cleared first, so each purchase is
        // reported once.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        IInAppBillingHelper$OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK, leaving the activity result code to decide.
        int response = data.getIntExtra("RESPONSE_CODE", IabResult.BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (resultCode == Activity.RESULT_OK && response == IabResult.BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification, so a failed signature can still hand the
                // parsed purchase to the listener.
                purchase = new Purchase(purchaseItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.sku), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            // Keeps the service's error code, or uses the bad-response code when the service said
            // OK: result OK with response 4 reports 4, while another result code with response 0
            // reports -1002.
            listener.onIabPurchaseFinished(new IabResult(response != IabResult.BILLING_RESPONSE_RESULT_OK ? response
                    : IABHELPER_BAD_RESPONSE, "Problem purchasing item."), null);
        }
        return true;
    }

    /** The SKUs' prices as the store gives them; SKUs it does not know are left out. */
    @Override
    public Map<String, String> querySkuPrices(List<String> skus) {
        // Calls the service on the calling thread; the map stays empty when the service is
        // missing, no SKUs are given, or the query fails, and a JSON error keeps the prices read
        // before it.
        Map<String, String> prices = new HashMap<String, String>();
        if (service == null || skus == null || skus.isEmpty()) {
            return prices;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        try {
            // Only inapp items are queried, so subscription SKUs get no price.
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (details.getInt("RESPONSE_CODE") == IabResult.BILLING_RESPONSE_RESULT_OK && list != null) {
                for (String item : list) {
                    JSONObject json = new JSONObject(item);
                    // A repeated productId keeps the later price.
                    prices.put(json.optString("productId"), json.optString("price"));
                }
            }
        } catch (RemoteException | JSONException e) {
            Log.error(TAG, "querySkuPrices failed", e);
        }
        return prices;
    }

    /** Lists the owned purchases whose signatures verify, off the main thread; answers on it. */
    @Override
    public void queryInventoryAsync(final IInAppBillingHelper$QueryInventoryFinishedListener listener) {
        // Each call starts a new thread; both item types fill one Inventory, and subscriptions are
        // queried only if the inapp query succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = queryPurchases(inventory, ITEM_TYPE_INAPP);
                if (result.isSuccess()) {
                    result = queryPurchases(inventory, ITEM_TYPE_SUBS);
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the helper was disposed while the query ran.
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }, "iab-inventory").start();
    }

    /**
     * Pages through the owned purchases by continuation token until none is returned; purchases
     * added before an error stay in the inventory while the error result is returned.
     */
    private IabResult queryPurchases(Inventory inventory, String itemType) {
        if (service == null) {
            return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
        }
        String continueToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != IabResult.BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Purchases and signatures are paired by index; a missing signature fails
                // verification, and that purchase is skipped with a warning.
                for (int i = 0; purchases != null && i < purchases.size(); i++) {
                    String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
                    if (verifyPurchase(purchases.get(i), signature)) {
                        inventory.addPurchaseDetails(new Purchase(itemType, purchases.get(i), signature));
                    } else {
                        Log.warn(TAG, "Purchase signature verification failed; the purchase is not added.");
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Consumes the purchase at the service, off the main thread; answers on it. */
    @Override
    public void consumeAsync(final IPurchaseDetails purchase, final IInAppBillingHelper$OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Only a Purchase made by this helper carries a token; any other IPurchaseDetails
                // is reported as not owned without calling the service.
                String token = purchase instanceof Purchase ? ((Purchase) purchase).token : null;
                if (service == null || TextUtils.isEmpty(token)) {
                    result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "No purchase token to consume.");
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
                        result = new IabResult(response, response == IabResult.BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getItemId() : "Error consuming sku " + purchase.getItemId());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called on the main thread even if the helper was disposed meanwhile.
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }, "iab-consume").start();
    }

    /** Whether the signature is the app key's RSA (SHA1withRSA) signature of the purchase data. */
    private boolean verifyPurchase(String signedData, String signature) {
        // Empty data, key or signature fails at once; a decoding or crypto error also returns
        // false and is logged.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.error(TAG, "Purchase signature cannot be verified", e);
            return false;
        }
    }
}
