// Stand-in for SQLCipher for Android (native, cannot load on a JVM): hands the work to android.database.sqlite.
package net.sqlcipher.database;

/**
 * A compiled statement, run by the android.database.sqlite statement it wraps.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    /** Returns the new row id, or -1 when nothing was inserted. */
    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void close() {
        statement.close();
    }

    @Override
    public String toString() {
        return statement.toString();
    }
}
