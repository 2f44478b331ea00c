// Stand-in for SQLCipher for Android (native, cannot load on a JVM): hands the work to android.database.sqlite.
package net.sqlcipher;

/**
 * The cursor type SQLCipher's queries return; here every such cursor is an android.database
 * cursor underneath.
 */
public interface Cursor extends android.database.Cursor {
}
