/*
 * Base class for the pages of the forward pager. It holds the listener that a page calls with the
 * chat room the user picked to forward into.
 */
package com.elvavo.elvavo.ui.channel.forward.controller;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;

abstract class ForwardBaseContentFragment extends InsidePagerSearchableFragment {
    protected IForwardRoomSelected roomSelectedListener;

    void setRoomSelectedListener(IForwardRoomSelected listener) {
        this.roomSelectedListener = listener;
    }

    interface IForwardRoomSelected {
        void onRoomSelected(ElvavoChatRoom room);
    }
}
