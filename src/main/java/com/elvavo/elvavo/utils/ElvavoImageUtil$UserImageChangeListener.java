/*
 * Told, on the main thread, which image type of a watched user changed.
 */
package com.elvavo.elvavo.utils;

public interface ElvavoImageUtil$UserImageChangeListener {

    void onImageChanged(ElvavoImageUtil$RequestType type);

}
