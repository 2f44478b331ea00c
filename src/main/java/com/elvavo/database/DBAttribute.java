/*
 * Stores attributes as rows of (name, value, type, extra1). Uniqueness on (name, type, extra1)
 * uses ON CONFLICT REPLACE, so a write whose triple matches an existing row replaces that row
 * instead of failing. createTable and rebuildTable both rely on createIndexes. rebuildTable copies
 * the data into a fresh table with the same schema, drops the old table through dropIndexes,
 * renames the copy and indexes it again.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBAttribute extends ManagedObject {

    public final static ElvavoTable table = ElvavoTable.Attribute;

    private static final String tableName = table.getTableName();

    /**
     * Any exception, whether from the table statement or an index statement, is logged here and
     * not rethrown.
     */
    protected static void createTable(SQLiteDatabase database) {
        String STMT_CREATE = "CREATE TABLE " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name VARCHAR,"
                + "value BLOB,"
                + "type VARCHAR,"
                + "extra1 VARCHAR, "
                + "UNIQUE (name,type,extra1) ON CONFLICT REPLACE"
                + ");";

        try {
            database.execSQL(STMT_CREATE);
            createIndexes(database);
        } catch(Exception e) {
            Log.error("Error on create DBAttribute", e);
        }
    }

    /**
     * There is no try here, so the first statement that fails throws to the caller and the
     * remaining indexes are skipped. createTable and rebuildTable each catch that exception.
     */
    private static void createIndexes(SQLiteDatabase database) {
        String indexStmt = ElvavoDB.createIndexSql(tableName, "name");
        database.execSQL(indexStmt);
        
        indexStmt = ElvavoDB.createIndexSql(tableName, "type");
        database.execSQL(indexStmt);

        // Composite index over type, name and extra1 in that order, alongside the two
        // single-column ones.
        indexStmt = ElvavoDB.createIndexSql(tableName, "type", "name", "extra1");
        database.execSQL(indexStmt);
    }

    /**
     * The three index drops share one try, so one failure skips the rest. The table drop has its
     * own guard and always runs, and rebuildTable relies on it to free the table name before
     * renaming.
     */
    protected static void dropIndexes(SQLiteDatabase database) {
    	try {
            String STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "name");
            database.execSQL(STMT_DROP_INDEX);

            STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "type");
            database.execSQL(STMT_DROP_INDEX);
            
            STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "type", "name", "extra1");
            database.execSQL(STMT_DROP_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAttribute", e);
        }

        try {
        	String STMT_DROP = ElvavoDB.dropTableSql(tableName);
            database.execSQL(STMT_DROP);
        } catch (Exception e) {
            Log.error("Error on drop DBAttribute", e);
        }
    }

    protected static void rebuildTable(SQLiteDatabase database) {
        // The columns keep the same order as createTable, because INSERT ... SELECT * copies
        // values by position.
        String tmpTable = "attribute_tmp";
        String STMT_CREATE = "CREATE TABLE " + tmpTable + " ("
        		+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name" + " VARCHAR,"
                + "value" + " BLOB,"
                + "type" + " VARCHAR,"
                + "extra1" + " VARCHAR,"
                + "UNIQUE (" + "name" + "," + "type" + "," + "extra1" + ") ON CONFLICT REPLACE"
                + ");";
        try {
            database.execSQL(STMT_CREATE);
        } catch (Exception e) {
            Log.error("Error on creating tmp table", e);
            // Returning here leaves the original table and its data untouched.
            return;
        }

        String STMT_INSERT = "INSERT INTO " + tmpTable + " SELECT * FROM " + tableName;
        try {
            database.execSQL(STMT_INSERT);
        } catch (Exception e) {
            Log.error("Error on inserting tmp table", e);
            // The temporary table is dropped again so a later rebuild can create it under the same
            // name. The original table is still intact at this point.
            try {
                database.execSQL("DROP TABLE " + tmpTable);
            } catch (Exception dropError) {
                Log.error("Error on dropping tmp table", dropError);
            }
            return;
        }

        String STMT_REBUILD_REN = "ALTER TABLE " + tmpTable + " RENAME TO " + tableName;
        try {
            // dropIndexes also drops the original table, so the rename can take its name.
            // createIndexes then rebuilds the indexes on the renamed copy.
            dropIndexes(database);
            database.execSQL(STMT_REBUILD_REN);
            createIndexes(database);
        } catch (Exception e) {
            Log.error("Error on rename tmp table", e);
        }
    }

    protected DBAttribute() {
    }

    public String getType() {
        return getString("type");
    }

    public void setType(String data) {
        setValue("type", data);
    }

    /**
     * Reads the name column, the counterpart of setName.
     */
    public String getName2() {
        return getString("name");
    }

    public void setName(String data) {
        setValue("name", data);
    }

    /**
     * The column is declared BLOB but is read and written as a string through getString and
     * setValue.
     */
    public String getValue() {
        return getString("value");
    }

    public void setValue(String data) {
        setValue("value", data);
    }

    public String getExtra1() {
        return getString("extra1");
    }

    public void setExtra1(String data) {
        setValue("extra1", data);
    }

	@Override
    public ElvavoTable getTable() {
	    return table;
    }
}
