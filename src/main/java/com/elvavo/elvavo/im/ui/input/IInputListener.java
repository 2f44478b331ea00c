package com.elvavo.elvavo.im.ui.input;

/**
 * What the room's input bar (InputView and its input actions) reports to the room: the buttons,
 * the text, the focus and the steps of a voice recording.
 */
public interface IInputListener {

    /**
     * @param location the attach button's position on screen (x, y)
     * @param size     the attach button's height and width
     */
    void onAttachClicked(int[] location, int[] size);

    void onGfyClicked();

    void onEmojiClicked();

    void onSendClicked(String text);

    /**
     * The text of the input field changed.
     */
    void onTextChanged(String text);

    /**
     * The user is typing (the text changed while the main input is shown).
     */
    void onTyping(String text);

    void onInputFocusChanged(boolean hasFocus);

    void onRecordStart();

    void onRecordFinish();

    void onRecordCancel();

    /**
     * An edited message was confirmed with this text.
     */
    void onEditDone(String text);

    /**
     * The header (reply, forward or edit) shown above the input was dismissed.
     */
    void onCancelHeader();

    void onUnblock(boolean unblock);
}
