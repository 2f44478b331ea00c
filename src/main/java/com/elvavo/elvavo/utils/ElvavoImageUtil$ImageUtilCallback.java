/*
 * Receives a load's outcome: a bitmap with its jid and uri, a failure, or download progress.
 */
package com.elvavo.elvavo.utils;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ElvavoImageUtil$ImageUtilCallback {

    void onLoaded(String jid, Uri uri, Bitmap bitmap);

    void onFailed(String jid);

    void onProgress(String jid, int soFar, int max);

}
