/*
 * Base RecyclerView adapter whose view holders turn item-view clicks and long clicks into
 * callbacks that carry the holder's current adapter position. A holder registers itself as the
 * item view's handler only while a listener is set, and unregisters when given null. The adapter
 * keeps its own pair of click listeners and two public state fields behind simple setters and
 * getters. getDataPosition is a hook that maps view positions to data positions and is the
 * identity here.
 */
package com.elvavo.elvavo.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsRecyclerViewAdapter<VH extends AbsRecyclerViewAdapter.AbsViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    /**
     * Acts as its own View click and long-click handler and forwards each event to the item
     * listener it holds; onRecycled and bind are empty hooks for subclasses.
     */
    public static class AbsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private OnItemClickListener onItemClickListener;
        private OnItemLongClickListener onItemLongClickListener;

        public AbsViewHolder(View itemView) {
            super(itemView);
        }

        public void onRecycled() {

        }

        /**
         * Hook for subclasses; does nothing by default.
         *
         * @param position the adapter position
         */
        public void bind(int position) {
        }

        /**
         * Passing null removes the holder as the view's click handler, so later clicks no longer
         * reach onClick.
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            if (onItemClickListener != null) {
                itemView.setOnClickListener(this);
            } else {
                itemView.setOnClickListener(null);
            }
        }

        public void setOnItemLongClickListener(OnItemLongClickListener listener) {
            this.onItemLongClickListener = listener;
            if (onItemLongClickListener != null) {
                itemView.setOnLongClickListener(this);
            } else {
                itemView.setOnLongClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position is read at click time rather than captured at bind time, so it
                // reflects moves made since binding; NO_POSITION, as for a row being removed,
                // drops the click.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    return onItemLongClickListener.onItemLongClick(v, position);
                }
            }
            // False tells the view that the long press was not consumed.
            return false;
        }
    }

    public boolean selectable;
    public String emptyMessage;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public final void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setEmptyState(boolean selectable, String emptyMessage) {
        this.selectable = selectable;
        this.emptyMessage = emptyMessage;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public final OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    /**
     * Subclasses that put extra rows before the data override this to shift the index.
     */
    protected int getDataPosition(int viewPosition) {
        return viewPosition;
    }
}
