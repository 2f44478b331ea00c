/*
 * Contract for per-chat-type room behaviour. It covers the lifecycle hooks, the input panel type
 * and which select actions the view shows. It also covers message actions: state sends, the delete
 * dialog and forwarding. RoomDecorator implements it by forwarding to a type-specific
 * implementation.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface IRoomDecorator {
    void setUiExecutor2(PublishSubject<Runnable> actionSubject);

    void onStart2();

    void onDestroy();

    int getInputPanelType2();

    void showAvailableSelectAction2(RoomStateMessage stateMessage);

    void showAvailableMultiSelectAction2(RoomStateMessage stateMessage);

    void onStop2();

    void onActionModeClick2();

    void sendRoomState2(ElvavoMessage.MessageState state);

    void createInputPanelView2();

    void showMessageDeleteDialog2(List<RoomStateMessage> messages);

    void startForwardAction2(List<RoomStateMessage> messages);
}
