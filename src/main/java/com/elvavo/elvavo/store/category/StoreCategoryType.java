/*
 * Enumerates the store categories, each pairing a server identifier with a label string, an icon,
 * a small icon and an overlay drawable, where `-1` marks a slot with no resource. `toString`
 * returns the identifier, and `fromIdentifier` maps an identifier back to its constant through
 * that override, ignoring case.
 */
package com.elvavo.elvavo.store.category;

import com.welvetra.wispiapp.R;

public enum StoreCategoryType {
    /**
     * A `-1` resource means the category has none for that slot, so callers must check before
     * loading it.
     */
    FEATURE("featured", R.string.store_tab_featured, R.drawable.ic_store_home, -1, -1),
    STICKER("sticker", R.string.ss_sharing_stickerLabel, R.drawable.ic_store_sticker, -1, R.drawable.store_sticker_overlay),
    ANIMATION("animation", R.string.ss_sharing_animationLabel, R.drawable.ic_store_animation, R.drawable.ic_store_animation_small, R.drawable.store_animation_overlay),
    VOICE("voice_sticker", R.string.store_tab_sounds, R.drawable.ic_store_audio, R.drawable.ic_store_audio_small, R.drawable.store_audio_overlay),
    CREDIT("credit", R.string.store_tab_credits, R.drawable.ic_store_credit, -1, -1),
    /**
     * The only category without a label string (`-1`).
     */
    OTHERS("others", -1, R.drawable.tab_extra, -1, -1);

    private final String identifier;
    private final int stringResId;
    private final int drawableResId;
    private final int smallDrawableResId;
    private final int overlayDrawableResId;

    StoreCategoryType(String identifier, int stringResId, int drawableResId, int smallDrawableResId, int overlayDrawableResId) {
        this.identifier = identifier;
        this.stringResId = stringResId;
        this.drawableResId = drawableResId;
        this.smallDrawableResId = smallDrawableResId;
        this.overlayDrawableResId = overlayDrawableResId;
    }

    /**
     * Matches against `toString`, the identifier, ignoring case: "Voice_Sticker" gives VOICE, but
     * "voice" or a constant name like "FEATURE" matches nothing and throws. A null id never
     * matches and also throws.
     */
    public static StoreCategoryType fromIdentifier(String id) {
        for (StoreCategoryType type : values()) {
            if (type.toString().equalsIgnoreCase(id)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown id : " + id);
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        // Returns the identifier, not the constant name, so VOICE prints as "voice_sticker";
        // `fromIdentifier` relies on this.
        return identifier;
    }

    public int getResourceStringId() {
        return stringResId;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public int getSmallDrawableResId() {
        return smallDrawableResId;
    }

    public int getOverlayDrawableResId() {
        return overlayDrawableResId;
    }
}
