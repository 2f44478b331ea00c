/*
 * Builds store request objects, wraps each in a StoreFrontIQ together with the connection's
 * configuration, and sends it on whatever channel the connection holds at call time. Replies come
 * back through the nested ResponseCallback, which hands a JSON reply's payload to the caller's
 * callback as the typed response and routes everything else to onError. The only state is the
 * connection, and nothing is cached between calls, so a lost channel shows up on the next call as
 * a NOT_CONNECTED_SERVER return code. Overloads without an attributes map forward a new empty
 * HashMap.
 */
package com.elvavo.store;

import com.elvavo.Log;
import com.elvavo.NewLog;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.channel.packet.store.BulkApplyRequest;
import com.elvavo.channel.packet.store.BulkApplyResponse;
import com.elvavo.channel.packet.store.CheckoutRequest;
import com.elvavo.channel.packet.store.CheckoutResponse;
import com.elvavo.channel.packet.store.ClaimRequest;
import com.elvavo.channel.packet.store.ClaimResponse;
import com.elvavo.channel.packet.store.GetCategoriesRequest;
import com.elvavo.channel.packet.store.GetCategoriesResponse;
import com.elvavo.channel.packet.store.GetItemDetailsRequest;
import com.elvavo.channel.packet.store.GetItemDetailsResponse;
import com.elvavo.channel.packet.store.GetItemsRequest;
import com.elvavo.channel.packet.store.GetItemsResponse;
import com.elvavo.channel.packet.store.GetMyApplyingsRequest;
import com.elvavo.channel.packet.store.GetMyApplyingsResponse;
import com.elvavo.channel.packet.store.StoreFrontIQ;
import com.elvavo.channel.packet.store.StoreResponse;
import com.elvavo.channel.packet.store.enums.PaymentType;
import com.elvavo.channel.packet.store.enums.SocialType;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sends store requests over the Elvavo channel.
 */
class StoreRequester {

    /**
     * Adapts a channel IQ callback to a typed ResponseCallback. Each result from the channel becomes
     * one call on the wrapped callback, or no call when that callback is null.
     */
    static class ResponseCallback<T extends StoreResponse> implements ElvavoIQCallback {

        final StoreRequester storeRequester;
        private final com.elvavo.store.ResponseCallback<T> callback;

        public ResponseCallback(StoreRequester storeRequester,
                                com.elvavo.store.ResponseCallback<T> callback) {
            this.storeRequester = storeRequester;
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(String packetID, ElvavoIQ responseIQ) {
            // Both entry points make this check, so with a null callback the adapter silently
            // drops every reply, but the request itself is still sent.
            if (callback == null) return;

            // Any reply that is not a ElvavoJsonResponseIQ, including null, goes to onError. The
            // callback's onError can therefore receive null.
            if ( responseIQ != null && responseIQ instanceof ElvavoJsonResponseIQ) {
                // The cast is unchecked: the payload is taken to be the T that matches the request
                // this adapter was created for, and it is not checked against T here.
                T response = (T) ((ElvavoJsonResponseIQ) responseIQ).getPayload();
                callback.onResponse(response);
            } else {
                callback.onError(responseIQ);
            }
        }

        /**
         * Errors reported by the channel pass straight through to the wrapped callback unchanged.
         */
        @Override
        public void onError(ElvavoIQ responseIQ) {
            if (callback == null) return;
            callback.onError(responseIQ);
        }
    }

    /**
     * Supplies the channel and configuration for every request, and holds the background setting
     * that setEnabled changes.
     */
    private final IElvavoConnect connection;

    /**
     * The connection is stored without a null check, and every request method dereferences it, so
     * it must not be null.
     */
    protected StoreRequester(IElvavoConnect connection) {
        this.connection = connection;
    }

    /**
     * Returns channel.sendIQ's result, or a ElvavoError code when nothing is sent. In that case the
     * callback is never invoked. The same holds for every request method below.
     */
    protected int bulkApply(final Set<String> transactionIds,
                            final com.elvavo.store.ResponseCallback<BulkApplyResponse> callback) {

        // This check runs before any channel lookup. A null or empty set therefore returns UNKNOWN
        // even when there is no connection, and only this method logs an error.
        if (transactionIds == null || transactionIds.isEmpty()) {
            Log.error("apply: given transactionIds is null or empty!");
            return ElvavoError.UNKNOWN.getCode();
        }

        BulkApplyRequest request = new BulkApplyRequest();
        request.setTransactionIds(transactionIds);
        // Looked up on each call. A null channel means no connection, and the request built above
        // is discarded.
        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {
            // Every request goes out inside a StoreFrontIQ that carries the connection's
            // configuration.
            StoreFrontIQ iq = new StoreFrontIQ(request,connection.getConfiguration());
            // A new adapter is made for each send, and it wraps only the callback passed to this
            // call.
            return channel.sendIQ(iq, new ResponseCallback<BulkApplyResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    protected int checkout(final String itemId,
                           final PaymentType paymentType,
                           final com.elvavo.store.ResponseCallback<CheckoutResponse> callback) {
        // Passes a fresh empty map rather than null, so checkouts made through this overload
        // always carry an attributes map.
        return checkout(itemId, paymentType, callback, new HashMap<String, String>());
    }

    protected int checkout(final String itemId,
                           final PaymentType paymentType,
                           final com.elvavo.store.ResponseCallback<CheckoutResponse> callback,
                           final Map<String, String> attributes) {
        // No argument is checked: a null itemId or paymentType is set on the request unchanged.
        CheckoutRequest checkoutRequest = new CheckoutRequest();

        // Only plain checkout logs; the beneficiary and social variants build their requests
        // without logging.
        NewLog.debug("Create new checkoutRequest: itemId: " + itemId);

        checkoutRequest.setItem(itemId);
        checkoutRequest.setPaymentType(paymentType);
        checkoutRequest.setAttributes(attributes);

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {

            StoreFrontIQ iq = new StoreFrontIQ(
                    checkoutRequest,
                    connection.getConfiguration());

            return channel.sendIQ(iq, new ResponseCallback<CheckoutResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    protected int checkoutForBeneficiary(final String itemId,
                                         final String beneficiaryName,
                                         final PaymentType paymentType,
                                         final com.elvavo.store.ResponseCallback<CheckoutResponse> callback) {
        // Same defaulting as checkout: a new empty attributes map.
        return checkoutForBeneficiary(itemId, beneficiaryName, paymentType, callback, new HashMap<String, String>());
    }

    protected int checkoutForBeneficiary(final String itemId,
                                         final String beneficiaryName,
                                         final PaymentType paymentType,
                                         final com.elvavo.store.ResponseCallback<CheckoutResponse> callback,
                                         final Map<String, String> attributes) {
        // Differs from checkout only by the beneficiary name set below; the send path and return
        // codes are the same.
        CheckoutRequest checkoutRequest = new CheckoutRequest();

        checkoutRequest.setItem(itemId);
        checkoutRequest.setBeneficiaryName(beneficiaryName);
        checkoutRequest.setPaymentType(paymentType);
        checkoutRequest.setAttributes(attributes);

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {

            StoreFrontIQ iq = new StoreFrontIQ(
                    checkoutRequest,
                    connection.getConfiguration());

            return channel.sendIQ(iq, new ResponseCallback<CheckoutResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    protected int checkoutSocial(final String itemId,
                                 final SocialType socialType,
                                 final String socialId,
                                 final String socialName,
                                 final String beneficiarySocialId,
                                 final String beneficiarySocialName,
                                 final PaymentType paymentType,
                                 final com.elvavo.store.ResponseCallback<CheckoutResponse> callback) {
        // Forwards all social fields unchanged and adds a new empty attributes map.
        return checkoutSocial(itemId, socialType, socialId, socialName, beneficiarySocialId, beneficiarySocialName, paymentType, callback, new HashMap<String, String>());
    }

    protected int checkoutSocial(final String itemId,
                                 final SocialType socialType,
                                 final String socialId,
                                 final String socialName,
                                 final String beneficiarySocialId,
                                 final String beneficiarySocialName,
                                 final PaymentType paymentType,
                                 final com.elvavo.store.ResponseCallback<CheckoutResponse> callback,
                                 final Map<String, String> attributes) {
        // Sets the buyer's social type, id and name plus the beneficiary's social id and name. No
        // field is checked, so null values are set on the request as passed.
        CheckoutRequest checkoutRequest = new CheckoutRequest();

        checkoutRequest.setItem(itemId);

        checkoutRequest.setSocialType(socialType);
        checkoutRequest.setSocialId(socialId);
        checkoutRequest.setSocialName(socialName);

        checkoutRequest.setBeneficiarySocialId(beneficiarySocialId);
        checkoutRequest.setBeneficiarySocialName(beneficiarySocialName);

        checkoutRequest.setPaymentType(paymentType);

        checkoutRequest.setAttributes(attributes);

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {

            StoreFrontIQ iq = new StoreFrontIQ(
                    checkoutRequest,
                    connection.getConfiguration());

            return channel.sendIQ(iq, new ResponseCallback<CheckoutResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    /**
     * Unlike the checkout methods, claim has no overload that supplies default attributes, so the
     * caller's map, null included, is set on the request.
     */
    protected int claim(final String transactionId,
                        final com.elvavo.store.ResponseCallback<ClaimResponse> callback,
                        final Map<String, String> attributes) {
        ClaimRequest request = new ClaimRequest();
        request.setAttributes(attributes);
        request.setTransactionId(transactionId);

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {
            StoreFrontIQ iq = new StoreFrontIQ(request, connection.getConfiguration());
            return channel.sendIQ(iq, new ResponseCallback<ClaimResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    /**
     * Sets no fields on the request; the reply is delivered as a GetCategoriesResponse.
     */
    protected int getCategories(com.elvavo.store.ResponseCallback<GetCategoriesResponse> callback) {
        GetCategoriesRequest request = new GetCategoriesRequest();

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {
            StoreFrontIQ iq = new StoreFrontIQ(request, connection.getConfiguration());
            return channel.sendIQ(iq, new ResponseCallback<GetCategoriesResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    protected int getItemDetails(String identifier,
                                 com.elvavo.store.ResponseCallback<GetItemDetailsResponse> callback) {
        GetItemDetailsRequest request = new GetItemDetailsRequest();
        // The identifier is set without a check, so a null identifier is not rejected here.
        request.setIdentifier(identifier);

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {
            StoreFrontIQ iq = new StoreFrontIQ(request, connection.getConfiguration());
            return channel.sendIQ(iq, new ResponseCallback<GetItemDetailsResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    protected int getItems(final String category,
                           final int first,
                           final int max,
                           final com.elvavo.store.ResponseCallback<GetItemsResponse> callback) {
        GetItemsRequest request = new GetItemsRequest();

        request.setCategory(category);
        request.setFirst(first);
        // The request's max is sent as the end position first + max, not as a count: first 20 and
        // max 10 send max 30. The int sum wraps if both values are near Integer.MAX_VALUE.
        request.setMax(first + max);

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {
            StoreFrontIQ iq = new StoreFrontIQ(request, connection.getConfiguration());
            return channel.sendIQ(iq, new ResponseCallback<GetItemsResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    protected int getMyApplyings(final com.elvavo.store.ResponseCallback<GetMyApplyingsResponse> callback) {
        // Like getCategories, this sets no request fields; only the response type differs.
        GetMyApplyingsRequest request = new GetMyApplyingsRequest();

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {
            StoreFrontIQ iq = new StoreFrontIQ(request, connection.getConfiguration());
            return channel.sendIQ(iq, new ResponseCallback<GetMyApplyingsResponse>(this, callback));
        } else {
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    /**
     * Does not touch the channel or pending requests; it only passes the flag to the connection's
     * keep-in-background setting.
     */
    public void setEnabled(boolean enabled) {
        connection.setKeepConnectionInBackground(enabled);
    }
}
