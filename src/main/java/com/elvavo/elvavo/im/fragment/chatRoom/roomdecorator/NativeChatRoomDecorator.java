/*
 * Adds block handling to a native one-to-one room. onBlockStateChanged stores the blocked flag and
 * passes it to the view's send control. While blocked, the input panel type is 3 and multi-select
 * drops indexes 7 and 0 from the parent's list. Otherwise the room reports the NATIVE panel type.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.im.fragment.chatRoom.base.IRoomView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

class NativeChatRoomDecorator extends SimpleChatRoomDecorator {
    private boolean blocked;

    private final int defaultInputPanelType;

    NativeChatRoomDecorator(ElvavoChatRoom chatRoom, IRoomView roomView) {
        super(chatRoom, roomView);
        // Computed once. NATIVE falls to the default branch of the mapping, giving 1.
        defaultInputPanelType = convertRoomTypeToInputView(ElvavoChatType.NATIVE);
    }

    @Override
    public void showAvailableMultiSelectAction2(RoomStateMessage stateMessage) {
        List<Integer> hideIndexes = filterHiddenActions(stateMessage);
        if (!hideIndexes.isEmpty()) {
            roomView.removeStateMessages(stateMessage, hideIndexes);
        }
    }

    // Input panel type 3 is used while the user is blocked
    @Override
    public int getInputPanelType2() {
        Log.debug("getInputPanelType()");
        return blocked ? 3 : defaultInputPanelType;
    }

    /**
     * Example: blocked, with parent indexes [0, 2, 7], gives [2]; when not blocked the list is
     * returned unchanged.
     */
    private List<Integer> filterHiddenActions(RoomStateMessage stateMessage) {
        List<Integer> hideIndexes = super.getStateIndexes(stateMessage);
        if (blocked) {
            hideIndexes.remove(Integer.valueOf(7));
            hideIndexes.remove(Integer.valueOf(0));
        }
        return hideIndexes;
    }

    @Override
    public void onBlockStateChanged(boolean isBlocked) {
        roomView.setSendEnabled(isBlocked);
        this.blocked = isBlocked;
    }
}
