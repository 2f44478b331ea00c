package com.elvavo.elvavo.mediaplayer.ui.menu;

public interface ShuffleSelectPopup$OnShuffleModeSelectListener {
    /**
     * mode is 0 off, 1 shuffle, 2 swap; reselecting the active mode reports 0.
     */
    void onModeSelected(int mode);
}
