/*
 * Callback for a store query that ends with either a typed response or an IQ error.
 */
package com.elvavo.store;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.StoreResponse;

interface ResponseCallback <T extends StoreResponse> {
    void onResponse(T response);
    void onError(ElvavoIQ error);
}
