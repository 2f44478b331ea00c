/*
 * Callback pair reporting taps and long presses on a RecyclerView child with its position.
 */
package com.elvavo.elvavo.widget.recycleview;

import android.view.View;

@Deprecated
public interface OnItemClickListener {
    boolean onItemClick(View childView, int position);
    boolean onItemLongClick(View childView, int position);
}
