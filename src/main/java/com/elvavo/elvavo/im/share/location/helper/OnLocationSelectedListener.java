/*
 * Callback through which a selected location is handed over as a ShareLocationObject.
 */
package com.elvavo.elvavo.im.share.location.helper;

import com.elvavo.elvavo.im.share.location.ShareLocationObject;

public interface OnLocationSelectedListener {
    void onLocationSelected(ShareLocationObject location);
}
