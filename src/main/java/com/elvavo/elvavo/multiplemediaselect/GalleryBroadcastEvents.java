package com.elvavo.elvavo.multiplemediaselect;

/**
 * Broadcast action names used when media is selected.
 */
public class GalleryBroadcastEvents {
    /**
     * The action name is prefixed with this class's canonical name.
     */
    private static final String canonicalName = GalleryBroadcastEvents.class.getCanonicalName();
    /**
     * Evaluates to "com.elvavo.elvavo.multiplemediaselect.GalleryBroadcastEvents.onMediasSelected".
     */
    public static final String onMediasSelectedAction = canonicalName + ".onMediasSelected";
}
