/*
 * Renders each item's title and optional icon into the sheet_item layout, and reports taps to a
 * single ItemListener. The RecyclerView callbacks forward to the public inflateViewHolder and
 * bindViewHolder. Binding hands the adapter's listener to the holder and stores the item in it, so
 * a tap delivers the item last bound to that row.
 */
package com.elvavo.elvavo.im.ui.bottomsheet;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ItemAdapter<T extends ItemAdapter.Item> extends RecyclerView.Adapter {

    private List<T> items;

    private ItemListener listener;

    public ItemAdapter(List<T> items, ItemListener listener) {
        this.items = items;
        setListener(listener);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place this adapter creates holders.
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sheet_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(ViewHolder viewHolder, int position) {
        // The listener is reassigned on every bind because holders are recycled. A later
        // setListener reaches only holders bound after it.
        viewHolder.setListener(listener);
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Item {
        String getTitle();
        Integer getIconResId();
    }

    public static class ViewHolder<U extends Item> extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ElvavoImageView iconView;
        public U item;

        private ItemListener<U> listener;

        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            view.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.textView);
            iconView = (ElvavoImageView) view.findViewById(R.id.imageView);
        }

        private void bind(U item) {
            this.item = item;
            titleView.setText(item.getTitle());
            Integer iconResId = item.getIconResId();
            // The icon is shown only for a non-null, positive id. Otherwise the view is GONE and
            // takes no space.
            boolean hasIcon = iconResId != null && iconResId > 0;
            iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                // UriUtil turns the resource id into a resource URI that the image view loads.
                iconView.setImageURI(UriUtil.getUriForResourceId(iconResId));
            }
        }

        public void setListener(ItemListener<U> listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, a tap is ignored.
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public abstract static class ItemListener<V> {
        public abstract void onItemSelected(V item);
    }
}
