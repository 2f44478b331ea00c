package com.elvavo.elvavo.ui.roomlist;

import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.ui.roomlist.base.BaseRoomListAdapter;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import java.util.Date;

public class SearchRoomListAdapter$SearchRoomHolder extends BaseRoomListAdapter.RoomViewHolder {
    final SearchRoomListAdapter adapter;

    protected SearchRoomListAdapter$SearchRoomHolder(SearchRoomListAdapter searchRoomListAdapter, ViewGroup viewGroup) {
        super(searchRoomListAdapter, viewGroup);
        this.adapter = searchRoomListAdapter;
    }

    @Override
    protected void bindChannel(ChannelRoomItem item) {
        // The name shows roomId and the subject shows "@" plus title, each with the current
        // searchQuery highlighted.
        this.roomName.setText(UiUtils.highlightMatches(this.adapter.context, this.adapter.searchQuery, item.roomId));
        // Pinned channels load the channel avatar. Others load from imageUrl, roomId and title.
        if (item.pinned) {
            ImageManager.getInstance().loadChannelAvatar(this.avatarImage, item);
        } else {
            ImageManager.getInstance().loadAvatarTriple(this.avatarImage, item.imageUrl, item.roomId, item.title);
        }
        // A title "abc" gives "@abc", matching how channel-id queries start with '@'.
        String channelId = String.format("%s%s", new Object[]{"@", item.title});
        this.subject.setText(UiUtils.highlightMatches(this.adapter.context, this.adapter.searchQuery, channelId));
        this.subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // With no contentType the date shows the empty string resource instead of a formatted
        // timestamp.
        if (item.contentType == null ? true : false) {
            this.date.setText(R.string.ss_empty);
        } else {
            this.date.setText(DateUtil.formatRoomDate(new Date(item.timestamp), this.adapter.context));
        }
        // The end icon follows item.muted, and mutedBadge below follows item.starred.
        this.roomName.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.muted ? R.drawable.ic_channel_verified_blue : 0, 0);
        setUnreadBadge(item.getUnreadCount(), item.starred);
        this.mutedBadge.setVisibility(!item.starred ? View.GONE : View.VISIBLE);
    }
}
