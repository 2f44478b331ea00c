package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;

import java.util.List;

/**
 * Data-set sink that also takes loaded batches and controls scrolling and paging.
 */
public interface IAdapterChangeListener extends IDataSetChangeListener {

    void setScrollStrategy(IScrollStrategy scrollStrategy);

    void addMessages(List<RoomStateMessage> messages, int firstUnreadIndex, boolean shouldPlay);

    void setLoadingEnabled(boolean enabled);

    void setScrollLocked(boolean locked);

}
