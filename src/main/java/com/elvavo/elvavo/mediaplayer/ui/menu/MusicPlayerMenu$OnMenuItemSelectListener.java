package com.elvavo.elvavo.mediaplayer.ui.menu;

public interface MusicPlayerMenu$OnMenuItemSelectListener {
    /**
     * filter is 1 when the favorites filter is on, 0 when off.
     */
    void onFilterChanged(int filter);
    void onShowInRoom();
    void onForward();
    void onShare();
    void onSave();
}
