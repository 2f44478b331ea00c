package com.elvavo.elvavo.utils.image;

import android.text.TextUtils;

import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.type.UserProfile;

import java.net.URI;

public class ImageHolderFactory {
    final static String TAG = ImageHolderFactory.class.getSimpleName();

    private static URI baseUri;

    /**
     * Returns null when the color is null or empty, so callers get no gradient fallback and must
     * handle null.
     */
    static AvatarGradient createGradient(String color, String initials) {
        if (!TextUtils.isEmpty(color)) {
            return new AvatarGradient(color, initials);
        } else {
            return null;
        }
    }

    /**
     * Resolves a given image path into an image url for the given user.
     * A path containing "/" is appended to the profile image base URI, without a leading "/".
     * Any other path is appended to the user's source image url prefix.
     *
     * @param jid  Jabber id.
     * @param path Image path.
     * @return Resolved URL, or <code>null</code> if the path is null or the base URI is not available.
     */
    static String resolveImageUrl(String jid, String path) {
        if (path == null) {
            return null;
        }

        String url;
        // Paths containing "/" are relative to the shared base URI. Bare names use the per-user
        // source prefix, and there a missing base URI does not matter.
        if (path.contains("/")) {
            URI baseUri = getBaseUri();
            if (baseUri == null) {
                return null;
            }
            url = baseUri.toString();
            // Drops one leading slash, so "/p/x.jpg" is appended as "p/x.jpg" to the base URI
            // string.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
        } else {
            url = ManagedObjectFactory$UserProfile.getImageUrlPrefix(jid, UserProfile.ProfileImageType.source);
        }

        return url + path;
    }

    private static URI getBaseUri() {
        // Only a non-null base URI stays cached, so a null result is looked up again on the next
        // call.
        if (baseUri == null) {
            baseUri = ManagedObjectFactory$UserProfile.getImageBaseUri();
        }
        return baseUri;
    }
}
