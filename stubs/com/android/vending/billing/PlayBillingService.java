// Stand-in for the Play Store's in-app billing service (the service behind the
// "com.android.vending.billing.InAppBillingService.BIND" intent), which is not rebuilt here. It answers
// over the billing AIDL contract (IInAppBillingService, API 3) and answers unpaid: the buy intent it
// hands out leads to no payment, and the account owns nothing, until a test's own call to pay(...)
// records a paid purchase (as the Play purchase screen would). Purchases carry no Play signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps listed products and owned purchases in static maps shared by every instance and guarded by
 * the class lock. Tests fill them through listProduct, pay and reset, while the binder returned
 * from onBind reads and changes them. Purchases are keyed by SKU, so paying twice for one SKU
 * keeps only the second.
 */
public class PlayBillingService extends Service {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** The products the developer listed, by SKU: their prices. */
    private static final Map<String, String> prices = new LinkedHashMap<>();
    /** The purchases the account owns, by SKU: the purchase data. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    /** Lists a product with its price, as the developer's product list does. */
    public static synchronized void listProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Forgets products and purchases (a new device and account). */
    public static synchronized void reset() {
        prices.clear();
        owned.clear();
    }

    /** Whether the account owns the SKU (bought and not consumed). */
    public static synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /**
     * The test's own call: pays the purchase that the buy intent asks for, records it as owned and
     * returns the result the purchase screen hands back.
     */
    public static synchronized Intent pay(Intent purchaseScreen) throws JSONException {
        String sku = purchaseScreen.getStringExtra("sku");
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", purchaseScreen.getStringExtra("packageName"))
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", purchaseScreen.getStringExtra("developerPayload"))
                .put("purchaseToken", UUID.randomUUID().toString());
        owned.put(sku, purchase.toString());
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            synchronized (PlayBillingService.class) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (prices.containsKey(sku)) {
                        try {
                            // Details carry only productId, type and price, where Play's service
                            // also gives title, description and price_amount_micros.
                            details.add(new JSONObject().put("productId", sku).put("type", type)
                                    .put("price", prices.get(sku)).toString());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (PlayBillingService.class) {
                if (owned.containsKey(sku)) {
                    answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return answer;
                }
            }
            Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", type)
                    .putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // continuationToken is ignored: every owned purchase comes back in one answer with no
            // continuation token, unlike Play, which pages long lists.
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (PlayBillingService.class) {
                for (Map.Entry<String, String> purchase : owned.entrySet()) {
                    skus.add(purchase.getKey());
                    data.add(purchase.getValue());
                    // Each signature is an empty string, where Play signs every purchase's data
                    // with the app's key.
                    signatures.add("");
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", "inapp".equals(type) || "subs".equals(type) ? OK : ITEM_UNAVAILABLE);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", "inapp".equals(type) ? skus : new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", "inapp".equals(type) ? data : new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", "inapp".equals(type) ? signatures : new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (PlayBillingService.class) {
                for (Map.Entry<String, String> purchase : owned.entrySet()) {
                    if (purchase.getValue().contains("\"" + purchaseToken + "\"")) {
                        owned.remove(purchase.getKey());
                        return OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }

        @Override
        public int stub(int apiVersion, String packageName, String type) {
            return OK;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                                String type, String developerPayload) {
            return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                              String developerPayload, Bundle extraParams) {
            return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                         Bundle extraParams) {
            // History here is only what is owned now, so consumed purchases are missing, unlike
            // Play's history, which keeps them.
            return getPurchases(apiVersion, packageName, type, continuationToken);
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
            return isBillingSupported(apiVersion, packageName, type);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
