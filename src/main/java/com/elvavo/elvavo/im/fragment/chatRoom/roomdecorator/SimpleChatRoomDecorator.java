/*
 * Connects a chat room to its view: lifecycle calls drive a RoomChangeController, and selection,
 * state and input-panel requests go to an IRoomView. The constructor passes itself, with the
 * room's type and id, to the controller's attach. The controller is started in onStart2 and
 * detached in onStop2. onDestroy checks the controller's active state after the superclass
 * cleanup. Title, subtitle, info and theme changes are forwarded directly to the view. Message
 * states are sent on a background executor. The input panel update is posted through the subject
 * that setUiExecutor2 supplies.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.im.fragment.chatRoom.base.IRoomView;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.IRoomChangeListener;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.RoomChangeController;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

class SimpleChatRoomDecorator extends EmptyDecorator implements IRoomChangeListener {
    protected final ElvavoChatRoom chatRoom;
    protected final IRoomView roomView;
    protected final RoomChangeController roomChangeController = new RoomChangeController();
    PublishSubject<Runnable> actionSubject;

    SimpleChatRoomDecorator(final ElvavoChatRoom chatRoom, final IRoomView roomView) {
        this.chatRoom = chatRoom;
        this.roomView = roomView;
        // Attaching in the constructor binds the controller to this room before any lifecycle
        // callback can call start or detach.
        this.roomChangeController.attach(this, chatRoom.getChatRoom().getType(), chatRoom.getRoomId());
    }

    @Override
    public void onStart2() {
        roomChangeController.start();
    }

    @Override
    public void onDestroy() {
        // The superclass cleanup runs before the controller's active state is checked.
        super.onDestroy();
        roomChangeController.checkActiveState();
    }

    @Override
    public void onStop2() {
        roomChangeController.detach();
    }

    /**
     * @return the input panel type that matches the type of this chat room.
     */
    @Override
    public int getInputPanelType2() {
        return convertRoomTypeToInputView(chatRoom.getChatRoom().getType());
    }

    @Override
    public void showAvailableSelectAction2(RoomStateMessage stateMessage) {
        // When the state message yields no indexes, the view is left untouched.
        final List<Integer> changedStates = getStateIndexes(stateMessage);
        if (!changedStates.isEmpty()) {
            roomView.showStateMessageWithIndexes(stateMessage, changedStates);
        }
    }

    @Override
    public void showAvailableMultiSelectAction2(RoomStateMessage stateMessage) {
        // Uses the same index lookup as the single-select path, but asks the view to remove the
        // state messages rather than show them.
        final List<Integer> changedStates = getStateIndexes(stateMessage);
        if (!changedStates.isEmpty()) {
            roomView.removeStateMessages(stateMessage, changedStates);
        }
    }

    @Override
    public void onActionModeClick2() {
        roomView.clearSelection();
    }

    @Override
    public void sendRoomState2(final ElvavoMessage.MessageState messageState) {
        // Send the state to the room only while connected
        ElvavoServiceExecutor.submit(() -> {
            // The lambda runs on ElvavoServiceExecutor, not the caller's thread; a null connection
            // instance also skips the send.
            final IElvavoConnect elvavoConnect = ElvavoConnectImpl.getInstance();
            if (elvavoConnect != null && elvavoConnect.isConnected()) {
                chatRoom.sendState(messageState);
            }
        });
    }

    @Override
    public void createInputPanelView2() {
        // actionSubject is assigned only by setUiExecutor2, so that must be called first. The
        // panel type is read when the runnable runs, not when it is posted.
        this.actionSubject.onNext((Runnable) () -> roomView.setInputPanelType(getInputPanelType2()));
    }

    @Override
    public void showMessageDeleteDialog2(final List<RoomStateMessage> stateMessages) {
        // The count is the list size, and the visibility flag comes from the overridable
        // isStateListVisible hook.
        roomView.updateStateCount(stateMessages.size(), isStateListVisible(stateMessages));
    }

    @Override
    public void setUiExecutor2(PublishSubject<Runnable> actionSubject) {
        this.actionSubject = actionSubject;
    }

    @Override
    public void startForwardAction2(final List<RoomStateMessage> stateMessages) {
        // The view is put into action mode 5 before the active action is fetched from the input
        // view and given the messages.
        roomView.setActionMode(5);
        roomView.getInputView().getActiveAction().showMessages(stateMessages);
    }

    /**
     * Package-private hook. The base version is true only when ChatRoomUtil reports that all given
     * messages are outgoing and were sent recently. SmsChatRoomDecorator overrides it.
     */
    boolean isStateListVisible(final List<RoomStateMessage> overflowStateMessages) {
        return hasStateListContent(overflowStateMessages);
    }

    private boolean hasStateListContent(final List<RoomStateMessage> overflowStateMessages) {
        return ChatRoomUtil.allOutgoingSentRecently(overflowStateMessages);
    }

    /**
     * Delegates to ChatRoomUtil.getMessageActions with a fixed true flag. Both select-action
     * methods rely on it.
     */
    List<Integer> getStateIndexes(final RoomStateMessage stateMessage) {
        return ChatRoomUtil.getMessageActions(stateMessage, true);
    }

    @Override
    public void onTitleChanged(final String showLabel) {
        roomView.getActionModeView().setTitle(showLabel);
    }

    @Override
    public void onSubtitleChanged(final String showLabel) {
        roomView.getActionModeView().setSubtitle(showLabel);
    }

    @Override
    public void onRoomInfoChanged() {
        roomView.resetInput();
    }

    @Override
    public void onThemeChanged(final String theme) {
        roomView.showTheme(theme);
    }

    /**
     * Block state changes deliberately leave the view as it is.
     */
    @Override
    public void onBlockStateChanged(final boolean unblocked) {
        // Do Nothing.
    }
}
