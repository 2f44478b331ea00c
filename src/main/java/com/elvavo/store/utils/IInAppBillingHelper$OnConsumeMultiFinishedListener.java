package com.elvavo.store.utils;

import com.elvavo.store.dto.IPurchaseDetails;
import com.elvavo.store.dto.IabResult;

import java.util.List;

/**
 * Listener that notifies other objects of multi-purchase finished event
 */
public interface IInAppBillingHelper$OnConsumeMultiFinishedListener {
	
    /**
     * Callback that notifies when a multi-item consumption operation finishes
     *
     * @param purchases The purchase list that was just consumed
     * @param results The result results of each purchase
     */
    void onConsumeMultiFinished(final List<IPurchaseDetails> purchases, final List<IabResult> results);
 }
