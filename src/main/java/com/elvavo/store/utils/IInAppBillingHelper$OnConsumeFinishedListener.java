package com.elvavo.store.utils;

import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;

/**
 * Listener for consume finish process.
 */
public interface IInAppBillingHelper$OnConsumeFinishedListener {
	
   /**
    * Callback provided to {@link IInAppBillingHelper#consumeAsync}.
    *
    * @param purchase The purchase whose consumption was completed
    * @param result The result of the consumption operation
    */
   void onConsumeFinished(final IPurchaseDetails purchase, final IabResult result);
}
