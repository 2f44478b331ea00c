/*
 * Forwards every IRoomDecorator call to one delegate chosen by room type. Until initDecorator
 * runs, the delegate is an EmptyDecorator, so calls only log. After it, GROUP, SMS and NATIVE
 * rooms get their own decorators and all other types get a SimpleChatRoomDecorator. Callers keep
 * this one object while the behaviour behind it changes.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.base.IRoomView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class RoomDecorator implements IRoomDecorator {
    private IRoomDecorator delegate = new EmptyDecorator();

    /**
     * The type comes from chatRoom.getChatRoom().getType(), not from the chatType argument. Each
     * call builds a new delegate and replaces the previous one without calling any of its methods,
     * so later lifecycle calls reach only the new one.
     */
    public void initDecorator(IRoomView roomView, ElvavoChatRoom chatRoom, ElvavoChatType chatType) {
        switch (chatRoom.getChatRoom().getType()) {
            case GROUP:
                delegate = new GroupDecorator(chatRoom, roomView);
                break;
            case SMS:
                delegate = new SmsChatRoomDecorator(chatRoom, roomView);
                break;
            case NATIVE:
                delegate = new NativeChatRoomDecorator(chatRoom, roomView);
                break;
            default:
                delegate = new SimpleChatRoomDecorator(chatRoom, roomView);
                break;
        }
    }

    @Override
    public void setUiExecutor2(PublishSubject<Runnable> actionSubject) {
        // Goes only to the current delegate, so it should follow initDecorator; a delegate created
        // later never receives this subject.
        delegate.setUiExecutor2(actionSubject);
    }

    @Override
    public void onStart2() {
        delegate.onStart2();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public int getInputPanelType2() {
        return delegate.getInputPanelType2();
    }

    @Override
    public void showAvailableSelectAction2(RoomStateMessage stateMessage) {
        delegate.showAvailableSelectAction2(stateMessage);
    }

    @Override
    public void showAvailableMultiSelectAction2(RoomStateMessage stateMessage) {
        delegate.showAvailableMultiSelectAction2(stateMessage);
    }

    @Override
    public void onStop2() {
        delegate.onStop2();
    }

    @Override
    public void onActionModeClick2() {
        delegate.onActionModeClick2();
    }

    @Override
    public void sendRoomState2(ElvavoMessage.MessageState state) {
        delegate.sendRoomState2(state);
    }

    @Override
    public void createInputPanelView2() {
        delegate.createInputPanelView2();
    }

    @Override
    public void showMessageDeleteDialog2(List<RoomStateMessage> messages) {
        delegate.showMessageDeleteDialog2(messages);
    }

    @Override
    public void startForwardAction2(List<RoomStateMessage> messages) {
        delegate.startForwardAction2(messages);
    }
}
