package com.elvavo.elvavo.im.activity;

/**
 * Values travel as name strings in PREVIEW_FROM, so renaming one breaks callers and valueOf.
 */
public enum ProfileImagePreviewActivity$PreviewTarget {
    CHAT,
    PROFILE_AVATAR,
    PROFILE_COVER_IMAGE,
    PROFILE_COVER_VIDEO
}
