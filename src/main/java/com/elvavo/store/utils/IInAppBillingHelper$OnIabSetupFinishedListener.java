package com.elvavo.store.utils;

import com.elvavo.store.dto.IabResult;

/**
 * Listener executed when the setup process is finished.
 */
public interface IInAppBillingHelper$OnIabSetupFinishedListener {
	/**
	 * Callback provided to {@link IInAppBillingHelper#startSetup} to report service connection status.
	 *
	 * @param result the result of the connection
	 */
	void onIabSetupFinished(final IabResult result);
	
}
