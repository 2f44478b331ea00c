/*
 * Contract for one mode of the chat input bar. A mode binds its views into a container, receives a
 * listener, and is switched on and off with activate and deactivate. Its host pushes in text,
 * quoted messages, message counts and balance figures.
 */
package com.elvavo.elvavo.im.ui.input;

import android.content.Context;
import android.view.ViewGroup;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

public interface IInputAction {
    void attachView(Context context, ViewGroup group);
    void setListener(IInputListener listener);
    void activate();
    void deactivate();
    void setInputText(String inputText);
    void setBalanceInfo(String balance, String demin, String rate, String cost);
    void appendText(String text);
    void release();
    void showMessages(List<RoomStateMessage> messages);
    String getDraft();
    void clearText();
    void onAttached();
    void setMessageCount(int count);
    void showBalanceInfo();
    boolean isBalanceVisible();
}
