package com.elvavo.elvavo.ui.profile;

/**
 * Names the profile part an update concerns. A photo deletion passes ProfileImage or CoverImage;
 * ElvavoMe is the video caller id.
 */
public enum AccountFragment$ProfileItem {
    ProfileImage, CoverImage, Name, Status, ElvavoMe
}
