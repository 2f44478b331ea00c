package com.elvavo.database;

import android.database.Cursor;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elvavo.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for store package items, their asset links and the asset image paths kept in the
 * database.
 */
public class ManagedObjectFactory$StoreAssetManagement {

    /**
     * Delete store item by given itemId
     *
     * @param itemId the itemId of store item
     * @return List of DBStorePackageAssetView image relative path of that item (if any)
     */
    public static List<String> deleteStoreItem(String itemId) {
        List<String> result = Lists.newArrayList();
        if (itemId == null) {
            return result;
        }

        // DBStoreItemPackage
        DBStoreItemPackage item = findStoreItemPackage(itemId, new ManagedObjectContext(), false);
        // Deletes go through the static helper, so they are applied at once rather than waiting on
        // a context save.
        ManagedObjectContext.delete(ElvavoTable.StoreItemPackage, "itemId=?", new String[]{itemId});

        // DBStorePackageAssetRelationship
        ManagedObjectContext.delete(ElvavoTable.StorePackageAssetRelationship, "itemId=?", new String[]{itemId});

        if (item != null) {
            result.add(item.getImagePath());
        }

        // DBStoreItemAsset
        // Assets that are no longer linked to any item get their image path cleared
        List<DBStorePackageAssetView> imageViewList = findStorePackageAssetViews(null);
        Set<String> assetIdSet = Sets.newHashSet();
        for (DBStorePackageAssetView view : imageViewList) {
            assetIdSet.add(view.getAssetId());
            result.add(view.getImagePath());
        }

        // Only the paths stored in the database are cleared here; the returned list is left for
        // the caller to act on.
        int assetDeleted = clearAssetImagePaths(assetIdSet);
        Log.info(assetDeleted + " asset(s) deleted image path from DB.");

        return result;
    }

    /**
     * Clear the image path of the assets with the given asset ids.
     *
     * @param assetIds ids of the assets
     * @return number of assets updated, or 0 if nothing was saved
     */
    private static int clearAssetImagePaths(Set<String> assetIds) {
        int cleared = 0;
        if (assetIds != null && assetIds.size() > 0) {
            ElvavoTable table = ElvavoTable.StoreItemAsset;
            // The ids are written into the SQL text as quoted literals rather than bound as
            // arguments. For example, {"a1", "o'k"} gives assetId IN ('a1', 'o''k').
            StringBuilder selection = new StringBuilder("assetId IN (");
            int count = 0;
            for (String assetId : assetIds) {
                if (count > 0) {
                    selection.append(", ");
                }
                selection.append("'");
                // Escape quotes so an id cannot break out of the SQL literal
                selection.append(String.valueOf(assetId).replace("'", "''"));
                selection.append("'");
                count++;
            }
            selection.append(")");
            ManagedObjectContext context = new ManagedObjectContext();
            List<DBStoreItemAsset> assets = context.query(table, selection.toString(), null);
            for (DBStoreItemAsset asset : assets) {
                asset.setImagePath(null);
            }
            if (context.saveContext()) {
                cleared = assets.size();
            }
        }
        return cleared;
    }

    /**
     * Find DBStoreItemPackage by a given itemId, or create a new one if flag
     * createIfNotExist is true and not found in the database.
     *
     * @param itemId itemId of the store package item
     * @param context a ManagedObjectContext
     * @param createIfNotExist set true to create a new one and associate itemId
     * @return the DBStoreItemPackage found in the database or newly created
     */
    public static DBStoreItemPackage findStoreItemPackage(String itemId, ManagedObjectContext context,
                                                           boolean createIfNotExist) {
        DBStoreItemPackage item = null;
        List<DBStoreItemPackage> resultList = context.query(ElvavoTable.StoreItemPackage, "itemId=?", new String[]{itemId});
        if (resultList.isEmpty()) {
            if (createIfNotExist) {
                item = (DBStoreItemPackage) context.createManagedObject(ElvavoTable.StoreItemPackage, itemId);
                item.setItemId(itemId);
            }
        } else
            item = resultList.get(0);

        return item;
    }

    /**
     * Finds an asset by the assetId and categoryId pair, or creates one. The new object id joins
     * the two strings, so categoryId "c1" and assetId "a9" give "c1a9". If either id is null, no
     * query runs, and an object is only created when createIfNotExist allows it.
     */
    public static DBStoreItemAsset findStoreItemAsset(String categoryId, String assetId, ManagedObjectContext context,
                                                      boolean createIfNotExist) {
        DBStoreItemAsset asset = null;
        String objectId = categoryId + assetId;
        List<DBStoreItemAsset> resultList = null;
        if (!(assetId == null || categoryId == null)) {
            resultList = context.query(ElvavoTable.StoreItemAsset, "assetId=? AND categoryId=?", new String[]{assetId, categoryId});
        }
        if (resultList == null || resultList.isEmpty()) {
            if (createIfNotExist) {
                asset = (DBStoreItemAsset) context.createManagedObject(ElvavoTable.StoreItemAsset, objectId);
                asset.setAssetId(assetId);
                asset.setCategoryId(categoryId);
            }
        } else
            asset = resultList.get(0);

        return asset;
    }

    /**
     * Replaces all asset links of the item with one link per distinct, non-empty asset id. The
     * item must already carry an itemId.
     */
    public static void saveStorePackageAssets(DBStoreItemPackage item, List<String> assetIds, ManagedObjectContext context) {
        String itemId = item.getItemId();
        if (itemId == null)
            throw new IllegalArgumentException("Provided a storePackage without item ID!!!");

        Set<String> associatedAssets = Sets.newHashSet();

        // The old links are removed at once through the static delete, while the new links are
        // only added to the context.
        ManagedObjectContext.delete(ElvavoTable.StorePackageAssetRelationship, "itemId=?", new String[]{item.getItemId()});

        for (int i = 0; i < assetIds.size(); i++) {

            // Do not allow null or duplicate asset ids
            if (!Strings.isNullOrEmpty(assetIds.get(i)) && !associatedAssets.contains(assetIds.get(i))) {
                DBStorePackageAssetRelationship assetLink = ManagedObjectFactory.newStorePackageAssetRelationship();
                assetLink.setAssetId(assetIds.get(i));
                // The order is the index in the given list, so skipped entries leave gaps. For
                // example, ["a", null, "a", "b"] gives a at 0 and b at 3.
                assetLink.setAssetOrder(i);
                assetLink.setItemId(itemId);
                assetLink.setCategoryId(item.getCategoryId());
                context.addManagedObject(assetLink);
                associatedAssets.add(assetIds.get(i));
            }
        }

        // The item keeps the list exactly as given, including any null or duplicate ids that got
        // no link.
        item.setAssetIds(assetIds);
        context.addManagedObject(item);
    }

    /**
     * Find list of DBStorePackageAssetView with non null image path and sort by assetOrder ASC.
     * If itemId is given, then it will filter out the DBStorePackageAssetView items that has relationship with
     * the given itemId and return the sorted list accordingly. Otherwise, it will return the sorted list of
     * views that have no itemId.
     *
     * @param itemId the storePackage's itemId
     * @return the list of DBStorePackageAssetView
     */
    public static List<DBStorePackageAssetView> findStorePackageAssetViews(final String itemId) {
        ManagedObjectContext context = new ManagedObjectContext();
        String selection = "imagePath IS NOT NULL AND " + "itemId";
        String[] selectionArgs = null;
        if (itemId == null) {
            selection += " IS NULL";
        } else {
            selection += "=?";
            selectionArgs = new String[]{itemId};
        }

        Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.StorePackageAssetView, null, selection, selectionArgs,
                null, null, "assetOrder ASC ", null);
        List<DBStorePackageAssetView> views = context.objectsFromCursor(cursor, ElvavoTable.StorePackageAssetView);
        if (itemId != null) {
            DBStoreItemPackage item = findStoreItemPackage(itemId, context, false);
            if (item == null) {
                views.clear();
            } else {
                item.setAssetViews(views);
            }
        }
        return views;
    }

    /**
     * Groups the category's views by itemId. Each list keeps the assetOrder ascending order of the
     * query. Views with a null itemId are grouped under the null key.
     */
    public static Map<String, List<DBStorePackageAssetView>> getAssetViewsByCategory(final String categoryId) {
        ManagedObjectContext context = new ManagedObjectContext();
        String selection = "imagePath IS NOT NULL AND " + "categoryId" + "=?";
        String[] selectionArgs = new String[]{categoryId};

        Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.StorePackageAssetView, null, selection, selectionArgs,
                null, null, "assetOrder ASC ", null);
        List<DBStorePackageAssetView> views = context.objectsFromCursor(cursor, ElvavoTable.StorePackageAssetView);

        Map<String, List<DBStorePackageAssetView>> viewsMap = new HashMap<String, List<DBStorePackageAssetView>>();
        for (DBStorePackageAssetView view : views) {
            String itemId = view.getItemId();
            if (viewsMap.containsKey(itemId)) {
                viewsMap.get(itemId).add(view);
            } else {
                List<DBStorePackageAssetView> viewList = new ArrayList<DBStorePackageAssetView>();
                viewList.add(view);
                viewsMap.put(itemId, viewList);
            }
        }

        return viewsMap;
    }

}
