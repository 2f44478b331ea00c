package com.elvavo.elvavo.utils;

/**
 * Mask and shift select the two bits of this type in the cached user media flag.
 */
public enum ElvavoImageUtil$RequestType {
    /**
     * ProfileThumbnail and ProfileFull share a mask and shift, so they read the same flag bits.
     */
    ProfileThumbnail(0x20, 4), ProfileFull(0x20, 4), CoverPhoto(0x08, 2), ElvavoMeThumbnail(0x02, 0);

    private final int mask;
    private final int shift;

    ElvavoImageUtil$RequestType(int mask, int shift) {
        this.mask = mask;
        this.shift = shift;
    }

    public int getMask() {
        return mask;
    }

    public int getShift() {
        return shift;
    }
}
