/*
 * Turns a tab tag into a grid view and sends each grid tap through one handler. createTabContent
 * chooses the recents view, the emoticon grid or a package grid, and every grid it builds calls
 * onGridItemClick with its own type and adapter. That handler reads the tapped item's array and
 * its action, then updates a playable adapter's state, records a sent emoticon or sticker as
 * recent, and finally calls the listener. recentAdapters is the only state shared between calls:
 * createRecentsView fills it and loadRecents refreshes it.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.elvavo.utils.asset.AssetUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the content of each share panel tab from the tab's tag: "emoticon" (all emoticons),
 * "recent" (recently used emoticons and stickers) or "type|packageId" for one asset package, for
 * example "sticker|42". A tap on an item goes to the panel's listener with the item's ids and the
 * action the adapter gives for it; an emoticon or sticker that is sent also becomes a recent item.
 */
public class ChatRoomSharePanelTabFactory implements TabHost.TabContentFactory {

    private final Context context;
    private final SharePanelOnItemClickListener itemClickListener;
    /**
     * Holds only the adapters of the most recently built recents view, because createRecentsView
     * clears the list first; loadRecents does nothing until the recents tab has been created.
     */
    private final List<BaseAdapter> recentAdapters = new ArrayList<>();

    public ChatRoomSharePanelTabFactory(Context context, SharePanelOnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View createTabContent(String tag) {
        if (SharePanelType.recent.name().equals(tag)) {
            return createRecentsView();
        }
        if (SharePanelType.emoticon.name().equals(tag)) {
            return createGrid(SharePanelType.emoticon, SharePanelType.emoticon.createAdapter(context, null, 0));
        }
        // For "sticker|42" the separator is at 7, so the type is "sticker" and the package id is
        // "42"; a tag with no '|' or starting with one gets an empty View, and an unknown type
        // name makes valueOf throw IllegalArgumentException.
        int separator = tag.indexOf('|');
        if (separator > 0) {
            SharePanelType type = SharePanelType.valueOf(tag.substring(0, separator));
            // A null package, returned when no package has this id, is passed to createAdapter
            // unchanged.
            IAssetPackage assetPackage = findPackage(type, tag.substring(separator + 1));
            return createGrid(type, type.createAdapter(context, assetPackage, 0));
        }
        return new View(context);
    }

    /**
     * Refreshes the recents tab after the recent items changed.
     */
    public void loadRecents() {
        for (BaseAdapter adapter : recentAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    private View createRecentsView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        recentAdapters.clear();
        // Emoticons are stacked above stickers, each grid wrapping its content height.
        for (SharePanelType type : new SharePanelType[]{SharePanelType.emoticon, SharePanelType.sticker}) {
            RecentsAdapter adapter = new RecentsAdapter(type, context);
            recentAdapters.add(adapter);
            layout.addView(createGrid(type, adapter), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    private GridView createGrid(final SharePanelType type, final BaseAdapter adapter) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(type.getColumnSize());
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(type, adapter, position);
            }
        });
        return gridView;
    }

    private void onGridItemClick(SharePanelType type, BaseAdapter adapter, int position) {
        // Items are arrays of asset id, package id, icon path and resource id; the item id is used
        // as an index into SharePanelActionType.values(), so an adapter must return a valid
        // ordinal.
        Object[] item = (Object[]) adapter.getItem(position);
        SharePanelActionType action = SharePanelActionType.values()[(int) adapter.getItemId(position)];
        String assetId = (String) item[0];
        String packageId = (String) item[1];
        // A missing or non-Integer fourth element becomes resource id 0.
        int resourceId = item[3] instanceof Integer ? (Integer) item[3] : 0;
        // The playable adapter learns the action before the listener runs; after PlayAsset it
        // remembers this position so the next tap on it reports SendMessage, and
        // notifyDataSetChanged redraws the selection.
        if (adapter instanceof PlayableItemSharePanelGridViewAdapter) {
            ((PlayableItemSharePanelGridViewAdapter) adapter).onItemHandled(position, action);
            adapter.notifyDataSetChanged();
        }
        // Only a sent emoticon or sticker becomes recent; a preview play is not recorded.
        if (action == SharePanelActionType.SendMessage && (type == SharePanelType.emoticon || type == SharePanelType.sticker)) {
            RecentItem recentItem = new RecentItem();
            recentItem.setPanelType(type);
            recentItem.setAssetId(assetId);
            recentItem.setPackageId(packageId);
            recentItem.setIconPath((String) item[2]);
            recentItem.setResourceId(resourceId);
            recentItem.setDate(new Date());
            RecentsProvider.getInstance().addRecentItem(recentItem);
        }
        // With no listener a tap still updates the playable state and the recents.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(type, assetId, packageId, resourceId, action);
        }
    }

    private static IAssetPackage findPackage(SharePanelType type, String packageId) {
        // Returns the first package of this type whose id matches, or null.
        for (IAssetPackage assetPackage : AssetUtils.getAssetPackages(type.name())) {
            if (packageId.equals(assetPackage.getPackageId())) {
                return assetPackage;
            }
        }
        return null;
    }
}
