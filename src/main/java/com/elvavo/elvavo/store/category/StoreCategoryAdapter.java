/*
 * Shows a category's store items in a RecyclerView, one row per item with icon, name, price and
 * one of three states: a loaded marker, a loading indicator or an add/purchase button. Binding
 * fills the static fields and hides all three state views. It then runs the busy check on the
 * background executor and posts the result to the main thread. There `updateState` applies it only
 * if the holder still shows the same item. The list comes from `setItems`, and the caller must
 * notify the adapter after setting it.
 */
package com.elvavo.elvavo.store.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.store.ServerItemUtils;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;

class StoreCategoryAdapter extends AbsRecyclerViewAdapter<StoreCategoryAdapter.ViewHolder> {

    /**
     * Held by reference as passed to `setItems`; null acts as an empty list, giving a count of 0
     * and a null `getItem`.
     */
    List<ServerItem> items;

    StoreCategoryAdapter() {
        // Stable ids are on, and the ids come from `getItemId`, which returns the position.
        setHasStableIds(true);
    }

    @Override
    public StoreCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreCategoryAdapter.ViewHolder holder, int position) {
        holder.bind(position);
        // Reassigned on each bind, so the holder forwards clicks to whatever listener the adapter
        // holds at that moment.
        holder.setOnItemClickListener(getOnItemClickListener());
    }

    public void setItems(List<ServerItem> items) {
        // Does not notify; the fragment calls `notifyDataSetChanged` right after setting the list.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ServerItem getItem(int position) {
        // With a list present, a position outside it throws from `List.get` rather than returning
        // null.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends AbsRecyclerViewAdapter.AbsViewHolder {

        private final ElvavoImageView imageView;
        private final TextView nameView;
        private final TextView priceView;
        private final Button addButton;
        private final View loadingView;
        private final View loadedView;
        /**
         * Identifier of the item last bound here; `updateState` compares against it to drop
         * results meant for an earlier item.
         */
        private String itemIdentifier;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ElvavoImageView) itemView.findViewById(R.id.store_item_image);
            nameView = (TextView) itemView.findViewById(R.id.store_item_name);
            priceView = (TextView) itemView.findViewById(R.id.store_item_price);
            addButton = (Button) itemView.findViewById(R.id.store_item_add);
            loadedView = itemView.findViewById(R.id.store_item_loaded);
            loadingView = itemView.findViewById(R.id.store_item_loading);
            // The holder listens on both the row and the add button, so the click target's view id
            // lets the fragment tell "add" from "open".
            itemView.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            final ServerItem item = items.get(position);
            itemIdentifier = item.getIdentifier();
            ImageManager.getInstance().loadAvatarPair(imageView, item.getIcon(), item.getName());
            nameView.setText(item.getName());

            if (item.isFreeItem()) {
                priceView.setText(R.string.FREE);
            } else {
                priceView.setText(item.getPrice());
            }

            // All three state views stay hidden until the async check answers, so a recycled row
            // never shows the previous item's state.
            loadedView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);

            // `isBusy` runs off the main thread; only the view update is posted back, carrying the
            // captured item and result.
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final boolean busy = ServerItemUtils.isBusy(item);

                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateState(item, busy);
                        }
                    });
                }
            });
        }

        /**
         * Precedence is busy (loaded marker), then downloading (loading view), then the add
         * button; `isDownloading` is checked here on the main thread.
         */
        final void updateState(ServerItem item, boolean busy) {
            // The holder may have been rebound to another item in the meantime
            if (!item.getIdentifier().equals(itemIdentifier)) {
                return;
            }
            if (busy) {
                loadedView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                return;
            }

            if (ServerItemUtils.isDownloading(item)) {
                loadingView.setVisibility(View.VISIBLE);
                loadedView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                return;
            }

            // The fragment disables the button when tapped; reaching the button state again
            // re-enables it.
            addButton.setEnabled(true);
            addButton.setVisibility(View.VISIBLE);
            // Consumables get the purchase label, matching the fragment, which purchases
            // consumables and downloads the rest.
            if (item.isConsumable()) {
                addButton.setText(R.string.purchase);
            } else {
                addButton.setText(R.string.profile_add);
            }

            loadingView.setVisibility(View.GONE);
            loadedView.setVisibility(View.GONE);
        }
    }
}
