/*
 * Presents a stored package record together with its asset view rows as an IAssetPackage.
 * Package-level values such as the id, names, type and tab icon come from the item record, and
 * per-index values come from the asset list. The purchase time is read once, from the first asset,
 * when the object is built.
 */
package com.elvavo.asset.dto;

import com.elvavo.database.DBStoreItemPackage;
import com.elvavo.database.DBStorePackageAssetView;

import java.util.List;
import java.util.Map;

public class ElvavoAssetPackage implements IAssetPackage {

    private final DBStoreItemPackage item;
    /**
     * Kept by reference as passed in, so size and indexes follow the caller's list.
     */
    private final List<DBStorePackageAssetView> assets;
    private final long purchasedTime;

    private Map<String, DBStorePackageAssetView> assetMap = null;

    public ElvavoAssetPackage(final DBStoreItemPackage item, final List<DBStorePackageAssetView> assets) {
        // These asserts run only when assertions are enabled; otherwise a null assets list fails
        // with NullPointerException on the purchase-time line.
        assert item != null;
        assert assets != null;

        this.item = item;
        this.assets = assets;

        // An empty list and a null purchase time both end as -1, so -1 means no known purchase
        // time.
        Long lPurchasedTime = !this.assets.isEmpty() ? this.assets.get(0).getPurchasedTime() : null;
        purchasedTime = (lPurchasedTime == null) ? -1 : lPurchasedTime;
    }

    @Override
    public String getAssetId(int index) throws IndexOutOfBoundsException {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
        String assetId = this.assets.get(index).getAssetId();
        return assetId;
    }

    @Override
    public String getPreviewIconPath(int index) throws IndexOutOfBoundsException {
        String iconPath = assets.get(index).getImagePath();
        return iconPath;
    }

    @Override
    public String getPackageTabIconPath() {
        String iconPath = item.getTabIconPath();
        return iconPath;
    }

    @Override
    public Map<String, String> getNames() {
        return item.getNames();
    }

    @Override
    public String getType() {
        return item.getCategoryId();
    }

    @Override
    public String getPackageId() {
        return item.getItemId();
    }

    @Override
    public int size() {
        return this.assets.size();
    }

    @Override
    public long getPurchasedTime() {
        return purchasedTime;
    }
}
