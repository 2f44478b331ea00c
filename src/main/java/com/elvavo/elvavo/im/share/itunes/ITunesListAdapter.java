/*
 * Adapts a list of ITunesItem to RecyclerView rows. Each row is inflated as an
 * ITunesListItemViewHolder and bound to the item at its position. It is also given one shared
 * delegate that forwards send clicks to the outer item delegate. The list is kept by reference, so
 * the owner's changes appear after a notify call.
 */
package com.elvavo.elvavo.im.share.itunes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ITunesListAdapter extends AbsRecyclerViewAdapter {

    public interface ITunesItemDelegate {
        void onItemClicked(ITunesItem item);
    }

    private Context context;
    private List<ITunesItem> items;
    ITunesItemDelegate itemDelegate = null;
    /**
     * One delegate instance is shared by every row; it drops a click when no item delegate is set
     * or the row has no item.
     */
    private ITunesListItemViewHolder.Delegate viewHolderDelegate = new ITunesListItemViewHolder.Delegate() {
        @Override
        public void onItemClicked(ITunesItem item) {
            if (itemDelegate != null && item != null) {
                itemDelegate.onItemClicked(item);
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever builds ITunesListItemViewHolder.
        bindItemViewHolder((ITunesListItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ITunesListAdapter(Context context, List<ITunesItem> items) {
        this.context = context;
        this.items = items;
    }

    public ITunesListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ITunesListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itunes_list_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list is reordered.
        return position;
    }

    public void bindItemViewHolder(ITunesListItemViewHolder holder, int position) {
        holder.setDelegate(viewHolderDelegate);
        // selectable and emptyMessage are inherited adapter fields; emptyMessage is passed as the
        // highlight text.
        holder.bindItem(context, items.get(position), selectable, emptyMessage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemDelegate(ITunesItemDelegate itemDelegate) {
        this.itemDelegate = itemDelegate;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
