/*
 * Builds an IAssetPackage only from asset view rows: package-level values (tab icon, names, type,
 * item id, purchase time) come from the first row and per-index values from the list. getVerify
 * replaces the list with what the first row's applyAssetList returns, and getAssetList, size and
 * the index getters then use that new list, so call order matters.
 */
package com.elvavo.asset.dto;

import com.google.common.base.Preconditions;
import com.elvavo.database.DBStorePackageAssetView;

import java.util.List;
import java.util.Map;

public class ElvavoAssetViewPackage implements IAssetPackage {
    private List<DBStorePackageAssetView> assets;
    private final DBStorePackageAssetView firstAsset;
    private final long purchasedTime;

    /**
     * The list must be non-null and non-empty; an empty list throws IndexOutOfBoundsException from
     * get(0).
     */
    public ElvavoAssetViewPackage(List<DBStorePackageAssetView> packages) throws IndexOutOfBoundsException {
        Preconditions.checkNotNull(packages);

        this.firstAsset = packages.get(0);
        this.assets = packages;

        Long lPurchasedTime = firstAsset.getPurchasedTime();
        // A null purchase time on the first row is stored as -1.
        purchasedTime = (lPurchasedTime == null) ? -1 : lPurchasedTime;
    }

    @Override
    public String getAssetId(int index) throws IndexOutOfBoundsException {
        return this.assets.get(index).getAssetId();
    }

    @Override
    public String getPreviewIconPath(int index) throws IndexOutOfBoundsException {
        return this.assets.get(index).getImagePath();
    }

    @Override
    public String getPackageTabIconPath() {
        return this.firstAsset.getTabIconPath();
    }

    @Override
    public Map<String, String> getNames() {
        return this.firstAsset.getNames();
    }

    @Override
    public String getType() {
        return this.firstAsset.getType();
    }

    @Override
    public String getPackageId() {
        return this.firstAsset.getItemId();
    }

    @Override
    public int size() {
        return this.assets.size();
    }

    @Override
    public long getPurchasedTime() {
        return purchasedTime;
    }

    public boolean getVerify() {
        // firstAsset stays the original first row even if the returned list differs, so
        // package-level getters keep reading it.
        assets = firstAsset.applyAssetList(assets);
        // Returns false when the new list is null or empty, true otherwise.
        return (assets != null && !assets.isEmpty());
    }

    public List<DBStorePackageAssetView> getAssetList() {
        return assets;
    }
}
