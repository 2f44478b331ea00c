// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): the schema of one stored class, changed by migrations.
package io.realm;

import io.realm.internal.Table;

import java.util.Arrays;
import java.util.List;

public class RealmObjectSchema {
    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    public String getClassName() {
        return table.getClassName();
    }

    public boolean hasField(String fieldName) {
        return table.getColumnIndex(fieldName) >= 0;
    }

    /** Adds a column for a field of that Java type; primitives and REQUIRED fields are not nullable. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        RealmFieldType type = RealmSchema.fieldTypeOf(fieldType);
        if (type == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType
                    + ")");
        }
        List<FieldAttribute> attributeList = Arrays.asList(attributes);
        boolean nullable = !fieldType.isPrimitive() && !attributeList.contains(FieldAttribute.REQUIRED)
                && !attributeList.contains(FieldAttribute.PRIMARY_KEY);
        long column = table.addColumn(type, fieldName, nullable);
        if (attributeList.contains(FieldAttribute.PRIMARY_KEY)) {
            table.setPrimaryKey(column);
        }
        return this;
    }
}
