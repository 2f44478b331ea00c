/*
 * Model for country rows, each unique by country code and language pair. It provides table
 * creation, indexing, and a drop that also resets the stored country list version. Accessors read
 * and write columns by their literal names.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBCountry extends ManagedObject {
    public static final ElvavoTable table = ElvavoTable.Country;
    protected static final String tableName = table.getTableName();

    protected DBCountry() {
    }

    /**
     * countyCode and language are both NOT NULL and unique as a pair. The same code may appear
     * once for each language, but a repeat of both values is rejected.
     */
    protected static void createTable(SQLiteDatabase db) {
        String sql =
                "CREATE TABLE " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "sectionName VARCHAR," +
                        "name VARCHAR," +
                        "countyCode VARCHAR NOT NULL," +
                        "countryOrder INTEGER," +
                        "callCode INTEGER," +
                        "language VARCHAR NOT NULL," +
                        "UNIQUE(countyCode,language)" +
                        ");";
        // Index creation runs only if the CREATE succeeds. Either failure is logged, not thrown.
        try {
            db.execSQL(sql);
            createIndexes(db);
        } catch (Exception ex) {
            Log.error("Error on create DBElvavoRatesTable", ex);
        }
    }

    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, "countyCode"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "countryOrder"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "callCode"));
    }

    /**
     * The indexes and the table are dropped in separate try blocks, so a failure while dropping an
     * index does not stop the table drop.
     */
    protected static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "countyCode"));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "countryOrder"));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "callCode"));
        } catch (Exception ex) {
            Log.error("Error on drop index DBCountry");
        }
        try {
            db.execSQL(ElvavoDB.dropTableSql(tableName));
        } catch (Exception ex) {
            Log.error("Error on drop DBCountry");
        }

        // Force reset country list version
        ElvavoDatabase$System.countryListVersion.setInt(0);
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    public String getSectionName() {
        return getString("sectionName");
    }

    public void setSectionName(String sectionName) {
        setValue("sectionName", sectionName);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        setValue("name", name);
    }

    public String getCountyCode() {
        return getString("countyCode");
    }

    public void setCountyCode(String countyCode) {
        setValue("countyCode", countyCode);
    }

    public void setCallCode(int callCode) {
        setValue("callCode", callCode);
    }

    public int getCallCode() {
        // -1 is the default passed to getInt for an unset call code, so an unset value is not
        // reported as 0.
        return getInt("callCode", -1);
    }

    public void setCountryOrder(int countryOrder) {
        setValue("countryOrder", countryOrder);
    }

    public void setLanguage(String lang) {
        setValue("language", lang);
    }
}
