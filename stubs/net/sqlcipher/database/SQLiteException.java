// Stand-in for SQLCipher for Android (native, cannot load on a JVM): hands the work to android.database.sqlite.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * An SQLite error. The stand-in turns each android.database.sqlite.SQLiteException it meets into
 * one of these, keeping the original as the cause.
 */
public class SQLiteException extends SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    static SQLiteException from(android.database.sqlite.SQLiteException e) {
        return new SQLiteException(e.getMessage(), e);
    }
}
