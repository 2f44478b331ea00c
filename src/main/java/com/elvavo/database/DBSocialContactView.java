package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * View of the social contacts, one row per social id with the name to list it under. Dropped,
 * like its table, by ElvavoDB.patchVersion143; kept for the older upgrade path.
 */
public class DBSocialContactView extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.SocialContactView;
    private static final String tableName = table.getTableName();

    protected DBSocialContactView() {
        super(true);
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /** (Re)creates the view. */
    protected static void createIndexes(SQLiteDatabase db) {
        String sql = "CREATE VIEW IF NOT EXISTS " + tableName + " AS SELECT _id, socialId, socialType, jid,"
                + " socialName AS name FROM " + DBSocialContact.TABLE_NAME + " GROUP BY socialId";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Error on create " + tableName, e);
        }
    }

    protected static void dropView(SQLiteDatabase db) {
        try {
            db.execSQL("DROP VIEW IF EXISTS " + tableName);
        } catch (Exception e) {
            Log.error("Error on drop " + tableName, e);
        }
    }

    public String getName() {
        return getString("name");
    }

    public String getJid() {
        return getString("jid");
    }

    public String getSocialType() {
        return getString("socialType");
    }
}
