/*
 * Contract for a chat input container that holds one active mode, chosen by integer code, and
 * exposes it.
 */
package com.elvavo.elvavo.im.ui.input;

public interface IInputView {
    void switchState(int action);
    void setBaseState(int action);
    boolean hasActiveState();
    boolean isComposing();
    int getActiveState();
    IInputAction getActiveAction();
    void setIInputListener(IInputListener listener);
}
