/*
 * Factory methods for the three ImageEditorConfig presets. The room image preset leaves the editor
 * disabled and caps only height at 90. The two profile presets enable it and cap width at
 * defaultMaxDimension, differing only in FileSize.
 */
package com.elvavo.elvavo.imageeditor;

public final class ImageEditorUtils {
    /**
     * Public and mutable, and read when each profile config is built, so a change affects only
     * configs created afterwards.
     */
    public static int defaultMaxDimension = 1024;

    public static ImageEditorConfig createRoomImageConfig() {
        return new ImageEditorConfig.Builder(ImageEditorConfig.FileSize.ROOM_IMAGE)
            .setMaxHeight(90).build();
    }

    public static ImageEditorConfig createRoomProfileConfig() {
        return new ImageEditorConfig.Builder(ImageEditorConfig.FileSize.ROOM_PROFILE)
                .Enable()
                .setMaxWidth(ImageEditorUtils.defaultMaxDimension)
                .build();
    }

    public static ImageEditorConfig createAccountProfileConfig() {
        return new ImageEditorConfig.Builder(ImageEditorConfig.FileSize.ACCOUNT_PROFILE)
                .Enable()
                .setMaxWidth(ImageEditorUtils.defaultMaxDimension)
                .build();
    }
}
