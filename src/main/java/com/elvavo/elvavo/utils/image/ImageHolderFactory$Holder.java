package com.elvavo.elvavo.utils.image;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.widget.ElvavoImageView;

public abstract class ImageHolderFactory$Holder {
    public final Uri uri;

    /**
     * The uri is null for a null or empty url, or when parsing throws. A parse failure is only
     * logged.
     */
    ImageHolderFactory$Holder(String imgUrl) {
        this.uri = parseUri(imgUrl);
    }

    /**
     * Copies the source holder's already-parsed uri instead of parsing again.
     */
    ImageHolderFactory$Holder(ImageHolderFactory$Holder source) {
        this.uri = source.uri;
    }

    private static Uri parseUri(String url) {
        Uri result = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                result = Uri.parse(url);
            } catch (Exception e) {
                Log.error(ImageHolderFactory.TAG, "Failed to parse uri: " + url);
            }
        }
        return result;
    }

    /**
     * Subclasses override this. The default is no fallback.
     */
    Drawable getFallbackDrawable() {
        return null;
    }

    public abstract void display(ElvavoImageView imgView);
}
