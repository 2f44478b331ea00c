/*
 * Application class that, when configuring the storefront, logs the call and then registers a
 * public key for the Google Play store type with ElvavoStorefrontManager.
 */
package com.elvavo.elvavo.main;

import com.elvavo.Log;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.StoreType;

public class WispiApplicationClass extends ApplicationClass {
    private static final String logTag = WispiApplicationClass.class.getSimpleName();

    @Override
    protected void configureStorefront(ElvavoStorefrontManager storefrontManager) {
        Log.debug(logTag, "setGooglePlayPublicKey(...) in WispiApplicationClass");

        storefrontManager.setStoreKey(
                StoreType.GooglePlay,
                "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
    }

}
