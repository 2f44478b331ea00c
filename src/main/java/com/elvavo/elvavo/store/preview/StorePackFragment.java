package com.elvavo.elvavo.store.preview;

import android.os.Bundle;

import com.elvavo.channel.packet.store.dto.ServerItem;

/**
 * Pack detail page opened from a store list, which already holds the item.
 */
public class StorePackFragment extends StorePackBaseFragment {

    public static StorePackFragment newInstance(ServerItem item) {
        StorePackFragment fragment = new StorePackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("server_item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        ServerItem item = (ServerItem) arguments.getSerializable("server_item");
        if (item == null) {
            throw new IllegalArgumentException("server_item is null");
        }
        setServerItem(item);
    }

    /**
     * The item came with the arguments, so there is nothing to fetch.
     */
    @Override
    protected void loadContent() {
    }
}
