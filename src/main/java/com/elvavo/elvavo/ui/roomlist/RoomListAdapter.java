/*
 * Shows RoomItems from the adapter's own list and can add one progress row after them. The
 * progress row has view type 1 and id 1 and is never bound. Its position follows from showProgress
 * and the item count. setItems replaces the whole list with a full refresh, appendItems reports
 * only the inserted range, and setShowProgress inserts or removes the trailing row.
 */
package com.elvavo.elvavo.ui.roomlist;

import android.content.Context;
import android.view.ViewGroup;

import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.ui.roomlist.base.BaseRoomListAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends BaseRoomListAdapter {

    private List<RoomItem> items = new ArrayList<>();
    private boolean showProgress;

    public RoomListAdapter(Context context) {
        super(context);
        // The stable ids come from getItemId: the title hash for rooms and 1 for the progress row.
        setHasStableIds(true);
    }

    @Override
    public RoomItem getRoomItem(int position) {
        return items.get(position);
    }

    @Override
    public AbsRecyclerViewAdapter.AbsViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
        // Type 1 marks the progress row, as set by getItemViewType.
        if (viewType == 1) {
            return new ProgressHolder(parent);
        }
        return super.createRoomViewHolder(parent, viewType);
    }

    @Override
    public void bindHolder(AbsRecyclerViewAdapter.AbsViewHolder holder, int position) {
        // The progress row has no RoomItem; binding it would read one past the end of items.
        if (position != getProgressPosition()) {
            super.bindHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // With 5 rooms and progress shown there are 6 rows, and the progress row is at position 5.
        return items.size() + (showProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int progressPosition = getProgressPosition();
        return progressPosition != -1 && position == progressPosition ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        int progressPosition = getProgressPosition();
        if (progressPosition != -1 && position == progressPosition) {
            return 1L;
        }
        // A room's id comes from its title's hashCode, so it follows the title rather than the
        // position.
        return items.get(position).getTitle().hashCode();
    }

    public void setItems(List<? extends RoomItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public List<? extends RoomItem> getItems() {
        // Returns the backing list itself, so changes made through it send no change
        // notifications.
        return items;
    }

    public void appendItems(List<? extends RoomItem> newItems) {
        // If the progress row is showing, it sits at startPosition and moves down below the new
        // rows.
        int startPosition = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(startPosition, newItems.size());
    }

    public void setShowProgress(boolean show) {
        if (showProgress == show) {
            return;
        }

        if (show) {
            showProgress = show;
            // The flag is set first so that getProgressPosition returns the new last index.
            notifyItemInserted(getProgressPosition());
        } else {
            // The position is read before the flag is cleared, because afterwards
            // getProgressPosition returns -1.
            int progressPosition = getProgressPosition();
            showProgress = show;
            notifyItemRemoved(progressPosition);
        }
    }

    // the progress row is the last row while shown, -1 otherwise
    private int getProgressPosition() {
        // Correct only because getItemCount already counts the progress row.
        return showProgress ? getItemCount() - 1 : -1;
    }

}
