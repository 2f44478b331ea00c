package com.elvavo.database;

import android.graphics.BitmapFactory;

import com.elvavo.Log;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One asset (sticker, animation...) of a store category: its preview image, the folder its
 * downloaded content was extracted to, and the pixel size of that content. An asset is identified
 * by the (assetId, categoryId) pair.
 */
public class DBStoreItemAsset extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.StoreItemAsset;
    public static final String tableName = table.getTableName();

    protected DBStoreItemAsset() {
    }

    protected DBStoreItemAsset(boolean readOnly) {
        super(readOnly);
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    protected static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "assetId VARCHAR NOT NULL,"
                + "categoryId VARCHAR NOT NULL,"
                + "imagePath VARCHAR,"
                + "filePath VARCHAR,"
                + "width INTEGER DEFAULT 0,"
                + "height INTEGER DEFAULT 0,"
                + "UNIQUE(assetId,categoryId)"
                + ")";
        try {
            db.execSQL(sql);
            db.execSQL(ElvavoDB.createIndexSql(tableName, "assetId"));
        } catch (Exception e) {
            Log.error("Error on create " + DBStoreItemAsset.class.getSimpleName(), e);
        }
    }

    /** Upgrade step: tables made before sizes were kept get the width and height columns. */
    protected static void addSizeColumns(SQLiteDatabase db) {
        for (String column : new String[]{"width", "height"}) {
            try {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " INTEGER DEFAULT 0");
            } catch (Exception e) {
                Log.warn("DBStoreItemAsset", "already has " + column + "?", e);
            }
        }
    }

    public String getAssetId() {
        return getString("assetId");
    }

    public void setAssetId(String assetId) {
        setValue("assetId", assetId);
    }

    public String getCategoryId() {
        return getString("categoryId");
    }

    public void setCategoryId(String categoryId) {
        setValue("categoryId", categoryId);
    }

    /** Path of the preview image file. */
    public String getImagePath() {
        return getString("imagePath");
    }

    public void setImagePath(String path) {
        setValue("imagePath", path);
    }

    public int getWidth() {
        return getInt("width", 0);
    }

    public int getHeight() {
        return getInt("height", 0);
    }

    /**
     * The folder the content was extracted to; null when none is stored, or when checkExists is
     * true and the folder is gone.
     */
    public File getFile(boolean checkExists) {
        String path = getString("filePath");
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return !checkExists || file.exists() ? file : null;
    }

    /**
     * Records the extracted content folder (or file) and the pixel size of the first image in it,
     * which is what later loads show without downloading again.
     */
    public void setFile(File file) {
        setValue("filePath", file == null ? null : file.getAbsolutePath());
        int width = 0;
        int height = 0;
        File image = file == null ? null : firstImage(file);
        if (image != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getAbsolutePath(), options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
        setValue("width", width);
        setValue("height", height);
    }

    private static File firstImage(File file) {
        if (file.isFile()) {
            String name = file.getName().toLowerCase();
            return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")
                    || name.endsWith(".webp") ? file : null;
        }
        File[] children = file.listFiles();
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                File image = firstImage(child);
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
