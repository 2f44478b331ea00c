/*
 * Reads rows of a view that joins each item-asset row to the package items that contain it, adding
 * purchase time and package details. createIndexes rebuilds the view by dropping it and then
 * creating it, and each step logs a failure rather than throwing. The getters read the joined
 * columns, and getNames parses the JSON names map. applyAssetList decrypts this row's stored asset
 * list and passes it, together with the given list, to ElvavoAssetUtil.filterAssetViews.
 */
package com.elvavo.database;

import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;
import com.elvavo.utils.ElvavoAssetUtil;
import com.elvavo.utils.ElvavoSimpleCrypto;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DBStorePackageAssetView extends DBStoreItemAsset {
	public final static ElvavoTable viewTable = ElvavoTable.StorePackageAssetView;
	public static final String viewTableName = viewTable.getTableName();

	DBStorePackageAssetView() {
		super(true);
	}

	@Override
	public ElvavoTable getTable() {
		return viewTable;
	}
	
	public static void createIndexes(SQLiteDatabase db) {
		try {
			dropView(db);
			createView(db);
		}
		catch (Exception ex) {
			Log.error("Error", ex);
		}
	}
	
	protected static void createView(SQLiteDatabase db) {
		// Every join is LEFT, so an asset with no package still appears, with itemId,
		// purchasedTime and the package columns null. An asset linked to several items, or an item
		// with several transactions, yields one row per match.
		String sql = "CREATE VIEW IF NOT EXISTS "
				+ viewTableName
				+ " AS SELECT  A1.* , A2.itemId, A2.assetOrder, A3.purchasedTime, A4.tabIconPath, A4.assetList, A4.packageIconUri, A4.names, A4.type FROM "
				+ DBStoreItemAsset.tableName + " A1 "
				+ "LEFT JOIN "
				+ DBStorePackageAssetRelationship.tableName + " A2 "
				+ "USING (assetId,categoryId)  "
				+ "LEFT JOIN " 
				+ DBStoreTransaction.tableName + " A3  " 
				+ "USING (itemId) "
				+ "LEFT JOIN " 
				+ DBStoreItemPackage.tableName + " A4  "
				+ "USING (itemId)";
		
		try {
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.error("Error on create DBStorePackageAssetView", ex);
		}
	}

	protected static void dropView(SQLiteDatabase db) {
		String sql = "DROP VIEW IF EXISTS " + viewTableName;
		try {
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.error("Error on drop DBStorePackageAssetView", ex);
		}
	}
	
	public Long getPurchasedTime() {
		return getLongObject("purchasedTime");
	}
	
	public String getItemId() {
		return getString("itemId");
	}

	public String getTabIconPath() {
		return getString("tabIconPath");
	}

	/** The package's type, joined in from the package table. */
	public String getType() {
		return getString("type");
	}
	
	/**
	 * If names is null or fails to parse, the failure is logged and the map from Maps.newHashMap() is
	 * returned as is.
	 */
	public Map<String,String> getNames() {
		Map<String,String> result = Maps.newHashMap();
		String name = getString("names");
		if (name != null) {
			try {
				result = ElvavoJson.objectMapperWithNonNull().readValue(name, Map.class);
			} catch (Exception e) {
				Log.error(e.getMessage(), e);
			}
		}
		return result;
	}
	
	public List<DBStorePackageAssetView> applyAssetList(List<DBStorePackageAssetView> list) {
		// A null list is returned at once, without reading or decrypting the asset list. Otherwise
		// the same list object is returned after filtering.
		if(list == null){
			return list;
		}
		ElvavoAssetUtil.filterAssetViews(getAssetList(), list);
		return list;
	}
	
	private String getAssetList(){
		String assetlist = getString("assetList");
		// A null column returns null before decryption is attempted.
		if (assetlist == null) {
			return null;
		}
		
		return ElvavoSimpleCrypto.decrypt(assetlist);
	}
}
