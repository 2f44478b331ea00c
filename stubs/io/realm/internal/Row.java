// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and cannot load on a JVM): one row of a table, read and written by column index.
package io.realm.internal;

public interface Row {
    long getIndex();

    Table getTable();

    boolean isAttached();

    boolean isNull(long columnIndex);

    String getString(long columnIndex);

    long getLong(long columnIndex);

    double getDouble(long columnIndex);

    float getFloat(long columnIndex);

    boolean getBoolean(long columnIndex);

    void setString(long columnIndex, String value);

    void setLong(long columnIndex, long value);

    void setDouble(long columnIndex, double value);

    void setFloat(long columnIndex, float value);

    void setBoolean(long columnIndex, boolean value);

    void setNull(long columnIndex);
}
