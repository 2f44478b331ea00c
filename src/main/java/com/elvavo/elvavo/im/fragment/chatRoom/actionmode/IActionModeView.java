package com.elvavo.elvavo.im.fragment.chatRoom.actionmode;

/**
 * Toolbar title, subtitle and mode operations, implemented by ActionModeView.
 */
public interface IActionModeView {
    void setTitle(String title);

    void exitActionMode();

    void setSubtitle(String subtitle);

    int getMode();

    boolean isInActionMode();
}
