package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One parameter of the latest social alert push (a name and a value), appended to the social
 * page URL. The set is replaced as a whole by ManagedObjectFactory.SocialAlert.save.
 */
public class DBSocialAlert extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.SocialAlert;
    private static final String tableName = table.getTableName();

    protected DBSocialAlert() {
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /** CREATE TABLE IF NOT EXISTS, since a fresh database and two upgrade steps all call it. */
    protected static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "paramName VARCHAR,"
                + "paramValue VARCHAR"
                + ")";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Error on create " + DBSocialAlert.class.getSimpleName(), e);
        }
    }

    public String getParamName() {
        return getString("paramName");
    }

    public void setParamName(String name) {
        setValue("paramName", name);
    }

    public String getParamValue() {
        return getString("paramValue");
    }

    public void setParamValue(String value) {
        setValue("paramValue", value);
    }
}
