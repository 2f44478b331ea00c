package com.elvavo.store.utils;

import com.elvavo.store.dto.IabResult;
import com.elvavo.store.dto.Inventory;

/**
 * Listener that notifies when the inventory query operation finishes.
 */
public interface IInAppBillingHelper$QueryInventoryFinishedListener {
	/**
	 * Callback that notifies when the inventory query operation finishes.
	 *
	 * @param result The result of the operation.
	 * @param inventory The inventory.
	 */
	void onQueryInventoryFinished(final IabResult result,
									  final Inventory inventory);
 }
