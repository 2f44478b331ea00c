package com.elvavo.store.utils;

import android.app.Activity;
import android.content.Intent;

import com.elvavo.store.StoreType;
import com.elvavo.store.dto.IPurchaseDetails;

import java.util.List;
import java.util.Map;

/**
 * This is the contract for a store-specific billing helper, and getStoreType tells which store it
 * serves. Setup, purchase, inventory query and consumption report back through the separate
 * IInAppBillingHelper$ listener interfaces. querySkuPrices returns its map directly, so the caller
 * waits for the whole query. A purchase flow launched here finishes through the activity's result.
 * That result must reach handleActivityResult, which reports whether it handled the result.
 */
public interface IInAppBillingHelper {
	
	/**
	 * Returns the store type this helper works with.
	 *
	 * @return the store type.
	 */
	StoreType getStoreType();
	
	/**
	 * Tests whether setup has finished.
	 *
	 * @return true if setup is done, false otherwise
	 */
	boolean isSetupDone();
	
	/**
	 * Establish the connection with the service asynchronously.
	 *
	 * @param listener The listener to be notified when setup is finished.
	 */
	void startSetup(final IInAppBillingHelper$OnIabSetupFinishedListener listener);
	
	/**
	 * Establish the connection with the service if no active connection is 
	 * present or just yields the current state if one is already active.
	 * 
	 * @param listener The listener to be notified when setup is finished.
	 */
	void setupOnce(final IInAppBillingHelper$OnIabSetupFinishedListener listener);

	/**
	 * Cleanup the setup and free all resources.
	 */
	void dispose();

	/**
	 * Tests whether dispose has been called.
	 *
	 * @return true once disposed.
	 */
	boolean isDisposed();

	/**
	 * Handle response from the interactive purchase flow.
	 * 
	 * @param requestCode Request code field from the response
	 * @param resultCode Result code field from the response
	 * @param data Data field from the response
	 * @return true if the response handled; false otherwise.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Launch the interactive purchase flow.
	 * 
	 * @param activity The activity.
	 * @param sku The SKU of the item to purchase.
	 * @param requestCode Request code field from the response.
	 * @param isSubscription Whether the item is a subscription.
	 * @param onIabPurchaseFinishedListener The listener to be notified when purchase is finished.
	 * @param extraData Extra data.
	 */
	void launchPurchaseFlow(final Activity activity,
							final String sku,
							final int requestCode, 
							final boolean isSubscription,
							final IInAppBillingHelper$OnIabPurchaseFinishedListener onIabPurchaseFinishedListener,
							final String extraData);
    
    /**
     * Returns a map of sku price mapping
     * @param skus The list of skus to query
     * @return A map of sku price mapping
     */
    Map<String, String> querySkuPrices(final List<String> skus);
    
	/**
	 * Asynchronous wrapper for inventory query.
	 * 
	 * @param listener The listener to be notified when the query is finished.
	 */
	void queryInventoryAsync(final IInAppBillingHelper$QueryInventoryFinishedListener listener);
	
	/**
	 * Asynchronous wrapper to item consumption. 
	 * 
	 * Notifies completion through the provided listener.
     * @param purchasePayload Purchase payload that identifies this purchase
	 * @param listener The listener to be notified when the consume is finished.
	 */
	void consumeAsync(final IPurchaseDetails purchasePayload, final IInAppBillingHelper$OnConsumeFinishedListener listener);
}
