/*
 * Factory and binder for data rows, which HeaderFooterRecyclerViewAdapter calls with positions
 * that already exclude the header row.
 */
package com.elvavo.elvavo.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

interface ViewHolderCallback<VH extends RecyclerView.ViewHolder> {

    VH createItem(ViewGroup parent, int viewType);

    void bindItem(VH viewHolder, int dataPosition);

}
