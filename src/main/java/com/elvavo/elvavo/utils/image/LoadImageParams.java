/*
 * A value object that keys an image load by URI, width and height. equals and hashCode both use
 * all three fields, so two requests for the same image at the same size count as one key. A null
 * URI matches only another null URI.
 */
package com.elvavo.elvavo.utils.image;

import android.net.Uri;

/**
 * One image load: the URI and the size to decode it at. Equal parameters share one load.
 */
public class LoadImageParams {
    public final Uri uri;
    public final int width;
    public final int height;

    public LoadImageParams(Uri uri, int width, int height) {
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoadImageParams)) {
            return false;
        }
        LoadImageParams that = (LoadImageParams) o;
        // Width and height are compared first, because they are cheap. The URI check is written to
        // allow null: it uses equals when this URI is set, and otherwise needs the other URI to be
        // null too.
        return width == that.width && height == that.height && (uri != null ? uri.equals(that.uri) : that.uri == null);
    }

    @Override
    public int hashCode() {
        // A null URI hashes as 0. For example, a null URI at 2x3 gives (0*31+2)*31+3 = 65.
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "LoadImageParams{" + uri + " " + width + "x" + height + "}";
    }
}
