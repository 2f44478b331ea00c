// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): the classes stored in a Realm. A class's table is made from its persisted fields (every
// non-static, non-transient field) when first used.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmSchema {
    private final BaseRealm realm;

    RealmSchema(BaseRealm realm) {
        this.realm = realm;
    }

    /** The schema of the named class, or null when the Realm has no such class. */
    public RealmObjectSchema get(String className) {
        Table table = realm.store.tables.get(Table.getTableNameForClass(className));
        return table == null ? null : new RealmObjectSchema(table);
    }

    public boolean contains(String className) {
        return get(className) != null;
    }

    /** The table of the class, made from its persisted fields when the Realm has none yet. */
    Table getTable(Class<? extends RealmModel> clazz) {
        String name = Table.getTableNameForClass(clazz.getSimpleName());
        Table table = realm.store.tables.get(name);
        if (table == null) {
            table = new Table(name);
            for (Field field : persistedFields(clazz)) {
                RealmFieldType type = fieldTypeOf(field.getType());
                if (type == null) {
                    throw new RealmException("Field '" + field.getName() + "' of " + clazz.getSimpleName()
                            + " has a type this Realm stand-in does not store: " + field.getType().getName());
                }
                table.addColumn(type, field.getName(), !field.getType().isPrimitive());
            }
            realm.store.tables.put(name, table);
        }
        return table;
    }

    /**
     * The column indices of the class as its generated proxy resolves them (through the proxy's static method that
     * takes the OsSchemaInfo), against the Realm's tables.
     */
    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        getTable(clazz);
        List<OsObjectSchemaInfo> schemas = new ArrayList<>();
        for (Table table : realm.store.tables.values()) {
            OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder(table.getClassName());
            for (long c = 0; c < table.getColumnCount(); c++) {
                builder.addPersistedProperty(table.getColumnName(c), table.getColumnType(c),
                        table.getPrimaryKey() == c, false, !table.isColumnNullable(c));
            }
            schemas.add(builder.build());
        }
        Class<?> proxy = proxyClassOf(clazz);
        for (Method method : proxy.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && ColumnInfo.class.isAssignableFrom(method.getReturnType())
                    && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == OsSchemaInfo.class) {
                try {
                    method.setAccessible(true);
                    return (ColumnInfo) method.invoke(null, new OsSchemaInfo(schemas));
                } catch (ReflectiveOperationException e) {
                    throw new RealmException("Cannot resolve the columns of " + clazz.getSimpleName(), e);
                }
            }
        }
        throw new RealmException("The proxy of " + clazz.getSimpleName() + " resolves no columns");
    }

    /** The generated proxy class of a stored class (new or old naming of Realm's annotation processor). */
    static Class<?> proxyClassOf(Class<?> clazz) {
        String[] names = {
                "io.realm." + clazz.getName().replace('.', '_') + "RealmProxy",
                "io.realm." + clazz.getSimpleName() + "RealmProxy"};
        for (String name : names) {
            try {
                return Class.forName(name, false, clazz.getClassLoader());
            } catch (ClassNotFoundException e) {
                // try the next naming
            }
        }
        throw new RealmException(clazz.getName() + " is not part of the schema for this Realm: no generated proxy");
    }

    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static RealmFieldType fieldTypeOf(Class<?> type) {
        if (type == String.class) return RealmFieldType.STRING;
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class) {
            return RealmFieldType.INTEGER;
        }
        if (type == double.class || type == Double.class) return RealmFieldType.DOUBLE;
        if (type == float.class || type == Float.class) return RealmFieldType.FLOAT;
        if (type == boolean.class || type == Boolean.class) return RealmFieldType.BOOLEAN;
        if (type == Date.class) return RealmFieldType.DATE;
        if (type == byte[].class) return RealmFieldType.BINARY;
        return null;
    }
}
