/*
 * Application subclass that supplies the app key and client key strings and, through the
 * configureStorefront hook, registers a base64 Google Play public key with the storefront manager
 * under StoreType.GooglePlay.
 */
package com.elvavo.elvavo.main;

import com.elvavo.Log;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.StoreType;

public class ShatelApplicationClass extends ApplicationClass {

    private static final String logTag = ShatelApplicationClass.class.getSimpleName();

    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public String getClientKey() {
        return "YOUR_CLIENT_KEY";
    }

    @Override
    protected void configureStorefront(ElvavoStorefrontManager storefrontManager) {
        Log.debug(logTag, "setGooglePlayPublicKey(...) in ShatelApplicationClass");
        // Passed unchanged as the base64-encoded key for the Google Play store type.
        String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
        storefrontManager.setStoreKey(StoreType.GooglePlay, base64EncodedPublicKey);
    }
}
