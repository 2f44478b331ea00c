// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and cannot load on a JVM): one persisted property of an object schema and its column.
package io.realm.internal;

import io.realm.RealmFieldType;

public final class Property {
    private final String name;
    private final RealmFieldType type;
    private final long columnIndex;

    Property(String name, RealmFieldType type, long columnIndex) {
        this.name = name;
        this.type = type;
        this.columnIndex = columnIndex;
    }

    public String getName() {
        return name;
    }

    public RealmFieldType getType() {
        return type;
    }

    public long getColumnIndex() {
        return columnIndex;
    }
}
