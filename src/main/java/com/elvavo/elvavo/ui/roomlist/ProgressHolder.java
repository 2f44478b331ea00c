package com.elvavo.elvavo.ui.roomlist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

/**
 * The row shown at the end of a room list while more rooms load.
 */
class ProgressHolder extends AbsRecyclerViewAdapter.AbsViewHolder {

    ProgressHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false));
    }
}
