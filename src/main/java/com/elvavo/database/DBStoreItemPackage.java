package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;
import com.elvavo.utils.ElvavoSimpleCrypto;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One installed store package (a sticker set, animation set...): its type, which is also the
 * category of its assets, its icons, localized names and the ids of its assets. The asset id
 * list is stored encrypted as "|id1|id2|", the form DBStorePackageAssetView.applyAssetList reads.
 */
public class DBStoreItemPackage extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.StoreItemPackage;
    public static final String tableName = table.getTableName();

    /** The views of the package's assets, as last loaded; not stored. */
    private List<DBStorePackageAssetView> assetViews = Collections.emptyList();

    protected DBStoreItemPackage() {
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    protected static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "itemId VARCHAR UNIQUE NOT NULL,"
                + "type VARCHAR,"
                + "tabIconPath VARCHAR,"
                + "packageIconUri VARCHAR,"
                + "names VARCHAR,"
                + "assetList VARCHAR,"
                + "eulaAccepted INTEGER DEFAULT 0,"
                + "status INTEGER DEFAULT 0,"
                + "flag INTEGER DEFAULT 0"
                + ")";
        try {
            db.execSQL(sql);
            db.execSQL(ElvavoDB.createIndexSql(tableName, "itemId"));
        } catch (Exception e) {
            Log.error("Error on create " + DBStoreItemPackage.class.getSimpleName(), e);
        }
    }

    /** Drops and creates the table; every package row is lost. */
    public static void recreateTable(SQLiteDatabase db) {
        try {
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "itemId"));
            db.execSQL(ElvavoDB.dropTableSql(tableName));
        } catch (Exception e) {
            Log.error("Error on drop " + DBStoreItemPackage.class.getSimpleName(), e);
        }
        createTable(db);
    }

    public String getItemId() {
        return getString("itemId");
    }

    public void setItemId(String itemId) {
        setValue("itemId", itemId);
    }

    /** The package type, which is the category id its assets are stored under. */
    public String getCategoryId() {
        return getString("type");
    }

    public void setType(String type) {
        setValue("type", type);
    }

    public String getTabIconPath() {
        return getString("tabIconPath");
    }

    public void setIconFilePath(String path) {
        setValue("tabIconPath", path);
    }

    /** Path of the package's own icon file. */
    public String getImagePath() {
        return getString("packageIconUri");
    }

    public void setItemIconFilePath(String path) {
        setValue("packageIconUri", path);
    }

    /** Names by language; empty when none are stored or they cannot be read. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getNames() {
        String names = getString("names");
        if (names != null) {
            try {
                return ElvavoJson.objectMapperWithNonNull().readValue(names, Map.class);
            } catch (Exception e) {
                Log.error("Unreadable package names", e);
            }
        }
        return Collections.emptyMap();
    }

    public void setLocalizedName(Map<String, String> names) {
        try {
            setValue("names", names == null ? null : ElvavoJson.objectMapperWithNonNull().writeValueAsString(names));
        } catch (Exception e) {
            Log.error("Cannot store package names", e);
        }
    }

    public void setEulaAccepted(boolean accepted) {
        setValue("eulaAccepted", accepted);
    }

    public void setStatus(int status) {
        setValue("status", status);
    }

    /** True when the package is flagged, so its items are sent without the package id. */
    public boolean isFlag() {
        return getInt("flag", 0) != 0;
    }

    public void setAssetIds(List<String> assetIds) {
        String list = assetIds == null ? null : "|" + TextUtils.join("|", assetIds) + "|";
        setValue("assetList", list == null ? null : ElvavoSimpleCrypto.encrypt(list));
    }

    public void setAssetViews(List<DBStorePackageAssetView> views) {
        assetViews = views == null ? Collections.<DBStorePackageAssetView>emptyList() : views;
    }
}
