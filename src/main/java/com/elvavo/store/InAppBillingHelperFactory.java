/*
 * Makes the billing helper for a store type, giving GoogleIabHelper the public key that is
 * currently set on StoreType.
 */
package com.elvavo.store;

import android.content.Context;

import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.store.utils.googleplay.GoogleIabHelper;

class InAppBillingHelperFactory {

    public static IInAppBillingHelper create(StoreType type, Context context) {
        IInAppBillingHelper helper;

        switch (type) {
            case GooglePlay:
                helper = new GoogleIabHelper(context, StoreType.GooglePlay.getPublicKey());
                break;
            // Any type without a case gets null, so callers must check the result.
            default:
                helper = null;
        }
        return helper;
   }
}
