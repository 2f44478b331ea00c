package com.elvavo.elvavo.im.fragment.chatRoom.actionmode;

import android.view.Menu;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

/**
 * Callbacks from the chat room's action-mode toolbar: selection changes, close and title taps,
 * chosen message actions with the affected messages, and menu resets.
 */
public interface ActionModeListener {
    void onSelectionChanged();
    void onCloseClicked();
    void onTitleClicked();
    void onMessageAction(int type, List<RoomStateMessage> messages);
    void onMenuReset(Menu menu);
}
