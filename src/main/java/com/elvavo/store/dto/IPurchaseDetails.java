package com.elvavo.store.dto;

/**
 * A purchase made in a store: what was bought, the store's id for it, and the data the server
 * checks the purchase with.
 */
public interface IPurchaseDetails {
    String getItemId();

    String getPurchaseId();

    String getDeveloperPayload();

    /**
     * The store's receipt of the purchase, as the store sent it.
     */
    String getReceipt();

    String getSignature();
}
