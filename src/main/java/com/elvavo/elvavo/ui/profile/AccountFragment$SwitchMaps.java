/*
 * Translates each PickMediaDialog.DialogSelect constant into a fixed case number from 1 to 6. Code
 * that switches on a selection can then branch on these numbers instead of the enum's ordinals,
 * which shift if the constants are reordered.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.elvavo.imageeditor.PickMediaDialog;

class AccountFragment$SwitchMaps {
    /**
     * Sized by the enum's current constant count and indexed by ordinal. Any slot not filled below
     * stays 0, which matches none of the cases 1 to 6.
     */
    static final int[] $SwitchMap$com$elvavo$elvavo$imageeditor$PickMediaDialog$DialogSelect = new int[PickMediaDialog.DialogSelect.values().length];

    static {
        // Each assignment has its own try, so a constant absent at run time (NoSuchFieldError)
        // skips only its own slot and the others are still filled.
        try {
            $SwitchMap$com$elvavo$elvavo$imageeditor$PickMediaDialog$DialogSelect[PickMediaDialog.DialogSelect.SELECT_IMAGE_FROM_GALLERY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$imageeditor$PickMediaDialog$DialogSelect[PickMediaDialog.DialogSelect.SELECT_VIDEO_FROM_GALLERY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$imageeditor$PickMediaDialog$DialogSelect[PickMediaDialog.DialogSelect.SELECT_IMAGE_FROM_CAMERA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$imageeditor$PickMediaDialog$DialogSelect[PickMediaDialog.DialogSelect.SELECT_VIDEO_FROM_CAMERA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$imageeditor$PickMediaDialog$DialogSelect[PickMediaDialog.DialogSelect.SELECT_DELETE_IMAGE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$imageeditor$PickMediaDialog$DialogSelect[PickMediaDialog.DialogSelect.SELECT_DELETE_VIDEO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
