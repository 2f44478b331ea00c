package com.elvavo.elvavo.ui.crop;

/**
 * Read by name from the "VIEW_MODE_EXTRA" string; it selects the layout.
 */
public enum CropImageActivity$ViewMode {
    REGULAR,
    PROFILE,
    CHANNEL
}
