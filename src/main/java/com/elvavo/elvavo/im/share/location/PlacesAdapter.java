/*
 * Adapter that shows a list of places, each row with a name, an address and an optional icon
 * loaded from a URL. setItems copies the given list into the adapter's own list and refreshes the
 * view. Binding reads items by position from that list, and the base adapter's click listener is
 * attached to each row at bind time. Item ids come from the place id or, when there is none, from
 * the coordinates.
 */
package com.elvavo.elvavo.im.share.location;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.google.common.collect.Lists;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.welvetra.wispiapp.R;

import java.util.List;

public class PlacesAdapter extends AbsRecyclerViewAdapter {
    /**
     * Owned by the adapter; its contents change only through setItems.
     */
    private final List<PlacesItem> items = Lists.newArrayList();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    public AbsViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PlacesItemHolder(inflater.inflate(R.layout.fragment_venues_adapter_item,
                parent,
                false));
    }

    public void bindItemHolder(AbsViewHolder holder, int position) {
        holder.bind(position);
        // The listener is re-applied on every bind, so recycled rows carry the adapter's current
        // listener.
        holder.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the String hash of the place id, widened to long; without a place id the
        // coordinates are hashed instead, e.g. latitude 1.5 and longitude 2.0 give the hash of
        // "1.5,2.0".
        PlacesItem item = getItem(position);
        String googlePlaceId = item.getId();
        return TextUtils.isEmpty(googlePlaceId) ? (item.getLatitude() + "," + item.getLongitude()).hashCode() : googlePlaceId.hashCode();
    }

    public PlacesItem getItem(int position) {
        return items.get(position);
    }


    public void setItems(List<PlacesItem> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter until
        // setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Non-static inner class, so bind reads items through the enclosing adapter's getItem.
     */
    private class PlacesItemHolder extends AbsViewHolder {
        private final TextView nameView;
        private final TextView descriptionView;
        private final ElvavoImageView iconView;

        PlacesItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.venus_item_name);
            descriptionView = (TextView) itemView.findViewById(R.id.venus_item_description);
            iconView = (ElvavoImageView) itemView.findViewById(R.id.venus_item_icon);
        }

        @Override
        public void bind(int position) {
            PlacesItem item = getItem(position);
            nameView.setText(item.getName());

            descriptionView.setText(item.getAddress());

            // An empty icon URL clears the view, so it does not keep whatever it showed before.
            String iconUrl = item.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageManager.getInstance().displayScaledImage(iconView, Uri.parse(iconUrl), (ScalingUtils.ScaleType) null);
            } else {
                iconView.setImageURI((Uri) null);
            }
        }
    }
}
