// Stand-in for SQLCipher for Android (native, cannot load on a JVM): hands the work to android.database.sqlite.
package net.sqlcipher.database;

/**
 * Builds a query with android.database.sqlite.SQLiteQueryBuilder and runs it on the handle given.
 */
public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public void appendWhere(CharSequence inWhere) {
        builder.appendWhere(inWhere);
    }

    public net.sqlcipher.Cursor query(SQLiteDatabase db, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        try {
            return new SQLiteDatabase.CipherCursor(builder.query(db.db, projectionIn, selection, selectionArgs,
                    groupBy, having, sortOrder));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }
}
