package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A contact from a social network (e.g. Facebook), linked to a JID when that person uses the
 * app. Databases from version 143 on no longer keep the table (ElvavoDB.patchVersion143 drops it);
 * the schema steps below serve the older upgrade path.
 */
public class DBSocialContact extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.SocialContact;
    public static final String TABLE_NAME = table.getTableName();

    protected DBSocialContact() {
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    protected static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "socialId VARCHAR NOT NULL,"
                + "socialType VARCHAR,"
                + "socialName VARCHAR,"
                + "jid VARCHAR,"
                + "coverUrl VARCHAR,"
                + "name VARCHAR,"
                + "UNIQUE(socialId,socialType,jid)"
                + ")";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Error on create " + DBSocialContact.class.getSimpleName(), e);
        }
    }

    protected static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (Exception e) {
            Log.error("Error on drop " + DBSocialContact.class.getSimpleName(), e);
        }
    }

    /** Drops and creates the table; every row is lost. */
    protected static void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    protected static void addCoverUrlColumn(SQLiteDatabase db) {
        addColumn(db, "coverUrl");
    }

    protected static void addNameColumn(SQLiteDatabase db) {
        addColumn(db, "name");
    }

    private static void addColumn(SQLiteDatabase db, String column) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column + " VARCHAR");
        } catch (Exception e) {
            Log.warn("DBSocialContact", "already has " + column + "?", e);
        }
    }

    /**
     * Deletes the entry of this social id and type linked to the JID (a null JID or type matches
     * entries without one). Returns how many rows went; 0 when the table is gone.
     */
    public static int deleteEntry(String jid, String socialType, String socialId, int unused) {
        StringBuilder where = new StringBuilder("socialId=?");
        java.util.List<String> args = new java.util.ArrayList<>();
        args.add(socialId);
        where.append(jid == null ? " AND jid IS NULL" : " AND jid=?");
        if (jid != null) {
            args.add(jid);
        }
        where.append(socialType == null ? " AND socialType IS NULL" : " AND socialType=?");
        if (socialType != null) {
            args.add(socialType);
        }
        try {
            return ManagedObjectContext.delete(table, where.toString(), args.toArray(new String[0]));
        } catch (Exception e) {
            Log.warn("DBSocialContact", "cannot delete social entry " + socialId, e);
            return 0;
        }
    }

    public String getSocialId() {
        return getString("socialId");
    }

    public String getType() {
        return getString("socialType");
    }

    public String getSocialName() {
        return getString("socialName");
    }

    /** The name on the social network, or the stored name when that is missing. */
    public String getDisplayName() {
        String name = getSocialName();
        return name != null ? name : getString("name");
    }

    public String getJid() {
        return getString("jid");
    }
}
