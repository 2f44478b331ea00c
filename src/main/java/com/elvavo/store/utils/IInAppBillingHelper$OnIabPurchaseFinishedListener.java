package com.elvavo.store.utils;

import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;

/**
 * Listener that notifies when a purchase finishes
 */
public interface IInAppBillingHelper$OnIabPurchaseFinishedListener {
	
	/**
	 * Callback that notifies when a purchase is finished. 
	 * 
	 * @param result The result code of the purchase
	 * @param purchase The purchase information
	 */
	void onIabPurchaseFinished(final IabResult result,
							   final IPurchaseDetails purchase);
}
