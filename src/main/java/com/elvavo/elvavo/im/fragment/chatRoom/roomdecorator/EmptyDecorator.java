/*
 * Default room decorator that does nothing but log. Its input panel type is the one for an invalid
 * room, which is 0 (no input). It also holds convertRoomTypeToInputView, the chat-type-to-panel
 * mapping that the other decorators call. RoomDecorator starts with this as its delegate, so calls
 * made before initDecorator only log.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class EmptyDecorator implements IRoomDecorator {

    @Override
    public void setUiExecutor2(PublishSubject<Runnable> runnableSubject) {
        Log.debug("setUiExecutor()");
    }

    @Override
    public void onStart2() {
        Log.debug("onStart()");
    }

    @Override
    public int getInputPanelType2() {
        Log.debug("getInputPanelType()");
        return convertRoomTypeToInputView(ElvavoChatType.INVALID);
    }

    @Override
    public void showAvailableSelectAction2(RoomStateMessage roomStateMessage) {
        Log.debug("showAvailableSelectAction()");
    }

    @Override
    public void showAvailableMultiSelectAction2(RoomStateMessage roomStateMessage) {
        Log.debug("showAvailableMultiSelectAction()");
    }

    @Override
    public void onStop2() {
        Log.debug("onStop()");
    }

    @Override
    public void onActionModeClick2() {
        Log.debug("onActionModeClick()");
    }

    @Override
    public void sendRoomState2(ElvavoMessage.MessageState state) {
        Log.debug("sendRoomState()");
    }

    @Override
    public void createInputPanelView2() {
        Log.debug("createInputPanelView()");
    }

    @Override
    public void showMessageDeleteDialog2(List<RoomStateMessage> list) {
        Log.debug("showMessageDeleteDialog()");
    }

    @Override
    public void startForwardAction2(List<RoomStateMessage> list) {
        Log.debug("startForwardAction()");
    }

    @Override
    public void onDestroy() {
    }

    // Input panel type: 0 for no input, 2 for SMS, 1 for regular messaging
    protected static int convertRoomTypeToInputView(ElvavoChatType roomType) {
        Log.debug("convertRoomTypeToInputView");
        switch (roomType) {
            case INVALID:
            case SYSTEM_TEAM:
                return 0;
            case SMS:
                return 2;
            default:
                return 1;
        }
    }
}
