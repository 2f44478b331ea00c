/*
 * Gives each named image slot a radius equal to half the pixel size of its dimension resource.
 * Several slots share one resource, such as the three profile_list_icon_width entries.
 */
package com.elvavo.elvavo.utils.image;

import android.content.Context;

import com.welvetra.wispiapp.R;

/**
 * Image radii, each being half of a dimension resource in pixels.
 */
@Deprecated
public enum ImageRadius {
    ProfileIcon(R.dimen.profile_icon_size),
    ChatGroupHeaderIcon(R.dimen.chat_group_header_icon),
    ChatRoomIcon(R.dimen.chatroom_icon_width),
    ChatRoomImageMessage(R.dimen.chatroom_image_message_width),
    CallIcon(R.dimen.call_icon_width),
    ChatListIcon(R.dimen.profile_list_icon_width),
    NewChatListIcon(R.dimen.new_chat_list_icon_radius),
    CallListIcon(R.dimen.profile_list_icon_width),
    ContactListIcon(R.dimen.profile_list_icon_width),
    ContactDetailsIcon(R.dimen.call_icon_width);

    private static final String TAG = ImageRadius.class.getSimpleName();

    int sizeResId;

    ImageRadius(int sizeResId) {
        this.sizeResId = sizeResId;
    }

    public int getPixelSize(Context context) {
        int size = context.getResources().getDimensionPixelSize(sizeResId);
        // Integer division rounds down, so a 49-pixel dimension gives a radius of 24.
        return size / 2;
    }
}
