/*
 * Keeps the URI passed to the fetch callback in a public field for later reading.
 */
package com.elvavo.elvavo.ui.profile;

import android.net.Uri;

import com.elvavo.elvavo.utils.image.FetchUriCallback;

class AccountFragment$ImageFetcher extends FetchUriCallback {
    public Uri uri;

    @Override
    public void onUriReady(Uri imageUri) {
        uri = imageUri;
    }
}
