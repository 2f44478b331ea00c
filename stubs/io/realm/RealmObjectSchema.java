// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): the schema of one stored class, changed by migrations.
package io.realm;

import io.realm.internal.Table;

public class RealmObjectSchema {
    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    public String getClassName() {
        return table.getClassName();
    }

    /** Adds a column for a field of that Java type; primitives are not nullable. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        RealmFieldType type = RealmSchema.fieldTypeOf(fieldType);
        if (type == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType
                    + ")");
        }
        table.addColumn(type, fieldName, !fieldType.isPrimitive());
        return this;
    }
}
