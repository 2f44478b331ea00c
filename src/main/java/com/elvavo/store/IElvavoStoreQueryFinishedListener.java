package com.elvavo.store;

import com.elvavo.channel.packet.ElvavoIQ;

/**
 * Receives the result of a store query, or the error IQ when it failed.
 */
public interface IElvavoStoreQueryFinishedListener<T> {
    void onQueryFinished(T result);

    void onQueryError(ElvavoIQ error);
}
