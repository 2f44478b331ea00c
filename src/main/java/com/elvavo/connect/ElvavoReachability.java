package com.elvavo.connect;

import com.elvavo.type.ElvavoError;

/**
 * Callbacks for requests whose result arrives later from the server.
 */
public interface ElvavoReachability {

    interface Callback<T> {

        /**
         * The request has been handled by the server, before the result is delivered.
         */
        void onProcessed();

        void onSuccess(T result);

        void onError(ElvavoError error);
    }
}
