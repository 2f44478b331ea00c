/*
 * Adapts a group room to its read-only flag. While the room is read-only, it reports the no-input
 * panel and hides the state list. It also ignores action-mode clicks, room-state sends and
 * forwards, and drops select indexes 7 and 0 before calling the view. A GroupRemoveListener is
 * registered from onStart2 until onStop2. When the room closes, a Runnable sent through
 * actionSubject resets the view's input panel type.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.base.IRoomView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

class GroupDecorator extends SimpleChatRoomDecorator implements GroupRemoveListener.IRoomRemovedListener {
    private final GroupRemoveListener roomRemoveListener;

    GroupDecorator(ElvavoChatRoom chatRoom, IRoomView roomView) {
        super(chatRoom, roomView);
        roomRemoveListener = new GroupRemoveListener(chatRoom.getRoomId(), this);
    }

    @Override
    public void onStart2() {
        super.onStart2();
        roomRemoveListener.register();
    }

    @Override
    public int getInputPanelType2() {
        // A read-only room is mapped as SYSTEM_TEAM to get panel 0; otherwise GROUP gives 1.
        ElvavoChatType roomType = chatRoom.isReadOnly()
                ? ElvavoChatType.SYSTEM_TEAM
                : ElvavoChatType.GROUP;
        return convertRoomTypeToInputView(roomType);
    }

    @Override
    public void showAvailableSelectAction2(RoomStateMessage stateMessage) {
        // When the filtered list is empty, the view is not called at all.
        List<Integer> hideActions = filterHiddenActions(stateMessage);
        if (!hideActions.isEmpty()) {
            roomView.showStateMessageWithIndexes(stateMessage, hideActions);
        }
    }

    @Override
    public void showAvailableMultiSelectAction2(RoomStateMessage stateMessage) {
        List<Integer> hideIndexes = filterHiddenActions(stateMessage);
        if (!hideIndexes.isEmpty()) {
            roomView.removeStateMessages(stateMessage, hideIndexes);
        }
    }

    /**
     * Starts from the parent's index list. For a read-only room it removes the values 7 and 0;
     * Integer.valueOf makes remove match by value rather than by position. Example: [0, 3, 7]
     * becomes [3].
     */
    private List<Integer> filterHiddenActions(RoomStateMessage stateMessage) {
        List<Integer> hideIndexes = super.getStateIndexes(stateMessage);
        if (chatRoom.isReadOnly()) {
            hideIndexes.remove(Integer.valueOf(7));
            hideIndexes.remove(Integer.valueOf(0));
        }
        return hideIndexes;
    }

    @Override
    public void onStop2() {
        super.onStop2();
        roomRemoveListener.unregister();
    }

    @Override
    public void onRoomRemoved() {
        chatRoom.setActive(true);
        // The view change is sent as a Runnable through the inherited actionSubject instead of
        // running inside the listener callback. It reads the panel type again at that point.
        actionSubject.onNext(() -> roomView.setInputPanelType(getInputPanelType2()));
    }

    @Override
    public void onActionModeClick2() {
        if (!chatRoom.isReadOnly()) {
            super.onActionModeClick2();
        }
    }

    @Override
    public void sendRoomState2(ElvavoMessage.MessageState state) {
        if (!chatRoom.isReadOnly()) {
            super.sendRoomState2(state);
        }
    }

    @Override
    boolean isStateListVisible(List<RoomStateMessage> currentSelectedMessages) {
        return !chatRoom.isReadOnly() && super.isStateListVisible(currentSelectedMessages);
    }

    @Override
    public void startForwardAction2(List<RoomStateMessage> messages) {
        if (!chatRoom.isReadOnly()) {
            super.startForwardAction2(messages);
        }
    }
}
