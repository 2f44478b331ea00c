// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): a Realm file opened on this thread. Objects are stored for real, one row per object and
// one table per class, and written to the file on commit; queries return unmanaged copies read from the rows.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Unlike Realm, which keeps one cached instance per thread and configuration, each getInstance
 * call in this stub loads the file again into a new instance with its own store. A second instance
 * on the same thread therefore sees only what was committed before it was opened.
 */
public class Realm extends BaseRealm {
    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmSchema schema = new RealmSchema(this);

    private Realm(RealmConfiguration configuration, RealmStore store) {
        super(configuration, store);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // Unlike Realm, init in this stub sets no default configuration, so getDefaultInstance
        // throws until setDefaultConfiguration has been called.
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return getInstance(configuration);
    }

    /**
     * Opens the Realm file of the configuration, creating it when missing. A file of an older schema version is
     * migrated with the configuration's migration first.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            RealmStore store = RealmStore.load(configuration);
            long wanted = configuration.getSchemaVersion();
            if (store.schemaVersion == RealmStore.NEW_FILE) {
                store.schemaVersion = wanted;
                store.save(configuration);
            } else if (store.schemaVersion > wanted) {
                throw new IllegalArgumentException(String.format(java.util.Locale.US,
                        "Provided schema version %d is less than last set version %d.", wanted, store.schemaVersion));
            } else if (store.schemaVersion < wanted) {
                store = migrate(configuration, store);
            }
            return new Realm(configuration, store);
        }
    }

    private static RealmStore migrate(RealmConfiguration configuration, RealmStore store) {
        RealmMigration migration = configuration.getMigration();
        if (migration == null) {
            throw new RealmException("Migration is required due to schema version " + store.schemaVersion + " -> "
                    + configuration.getSchemaVersion() + ", but no migration was provided: " + configuration.getPath());
        }
        DynamicRealm dynamicRealm = new DynamicRealm(configuration, store);
        try {
            dynamicRealm.beginTransaction();
            migration.migrate(dynamicRealm, store.schemaVersion, configuration.getSchemaVersion());
            dynamicRealm.store.schemaVersion = configuration.getSchemaVersion();
            dynamicRealm.commitTransaction();
            return dynamicRealm.store;
        } finally {
            dynamicRealm.close();
        }
    }

    /** Deletes the Realm file; no instance of it may be open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Only the Realm file itself is deleted in this stub, whereas Realm also removes the lock
        // file and management folder kept next to it.
        return deleteRealmFile(configuration);
    }

    @Override
    public RealmSchema getSchema() {
        return schema;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores unmanaged objects, one row each; objects this Realm already manages are left as they are. */
    public void insert(Collection<? extends RealmModel> objects) {
        checkIfValid();
        checkIfInTransaction();
        if (objects == null) {
            throw new NullPointerException("Null objects cannot be inserted into Realm.");
        }
        for (RealmModel object : objects) {
            insertObject(object);
        }
    }

    public void insert(RealmModel object) {
        checkIfValid();
        checkIfInTransaction();
        if (object == null) {
            throw new NullPointerException("Null object cannot be inserted into Realm.");
        }
        insertObject(object);
    }

    private void insertObject(RealmModel object) {
        if (object instanceof RealmObjectProxy) {
            BaseRealm owner = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (owner == this) {
                return;
            }
            throw new IllegalArgumentException("Objects managed by another Realm cannot be inserted here.");
        }
        // Unlike Realm, insert in this stub does not check the primary key, so an object whose key
        // is already stored gets a second row instead of raising a
        // RealmPrimaryKeyConstraintException.
        Class<? extends RealmModel> clazz = object.getClass();
        Table table = schema.getTable(clazz);
        long row = table.addEmptyRow();
        try {
            for (Field field : RealmSchema.persistedFields(clazz)) {
                table.setValue(column(table, field), row, toCell(field.get(object)));
            }
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + clazz.getSimpleName(), e);
        }
    }

    /** Unmanaged copies of all stored objects of the class, in the order they were stored. */
    <E> List<E> readAll(Class<E> clazz) {
        @SuppressWarnings("unchecked")
        Table table = schema.getTable((Class<? extends RealmModel>) clazz);
        List<Field> fields = RealmSchema.persistedFields(clazz);
        long[] columns = new long[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = column(table, fields.get(i));
        }
        List<E> objects = new ArrayList<>((int) table.size());
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (long row = 0; row < table.size(); row++) {
                E object = constructor.newInstance();
                for (int i = 0; i < columns.length; i++) {
                    Object cell = table.getValue(columns[i], row);
                    if (cell != null || !fields.get(i).getType().isPrimitive()) {
                        fields.get(i).set(object, fromCell(cell, fields.get(i).getType()));
                    }
                }
                objects.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot create " + clazz.getSimpleName(), e);
        }
        return objects;
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        return schema.getTable(clazz);
    }

    /** A new row and the class's managed proxy object on it. */
    <E extends RealmModel> E createObjectInternal(Class<E> clazz, boolean acceptDefaultValue,
                                                  List<String> excludeFields) {
        checkIfInTransaction();
        Table table = schema.getTable(clazz);
        if (table.getPrimaryKey() >= 0) {
            throw new RealmException("'" + clazz.getSimpleName() + "' has a primary key, use"
                    + " 'createObject(Class<E>, Object)' instead.");
        }
        return newProxy(clazz, table.getUncheckedRow(table.addEmptyRow()), acceptDefaultValue, excludeFields);
    }

    /** A new row holding that primary key value and the class's managed proxy object on it. */
    <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue,
                                                  List<String> excludeFields) {
        checkIfInTransaction();
        Table table = schema.getTable(clazz);
        long primaryKey = table.getPrimaryKey();
        if (primaryKey < 0) {
            throw new RealmException("'" + clazz.getSimpleName() + "' has no primary key defined.");
        }
        Object cell = toCell(primaryKeyValue);
        long existing = cell == null ? table.findFirstNull(primaryKey) : cell instanceof String
                ? table.findFirstString(primaryKey, (String) cell) : table.findFirstLong(primaryKey, (Long) cell);
        if (existing != Table.NO_MATCH) {
            throw new RealmException("Primary key value already exists: " + primaryKeyValue);
        }
        long row = table.addEmptyRow();
        table.setValue(primaryKey, row, cell);
        return newProxy(clazz, table.getUncheckedRow(row), acceptDefaultValue, excludeFields);
    }

    private <E extends RealmModel> E newProxy(Class<E> clazz, Row row, boolean acceptDefaultValue,
                                              List<String> excludeFields) {
        ColumnInfo columnInfo = schema.getColumnInfo(clazz);
        RealmObjectContext context = objectContext.get();
        try {
            context.set(this, row, columnInfo, acceptDefaultValue, excludeFields);
            Constructor<?> constructor = RealmSchema.proxyClassOf(clazz).getDeclaredConstructor();
            constructor.setAccessible(true);
            return clazz.cast(constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot create the proxy of " + clazz.getSimpleName(), e);
        } finally {
            context.clear();
        }
    }

    private static long column(Table table, Field field) {
        long column = table.getColumnIndex(field.getName());
        if (column < 0) {
            throw new RealmException("Field '" + field.getName() + "' is missing from '" + table.getClassName()
                    + "' in the Realm file: a migration is needed.");
        }
        return column;
    }

    private static Object toCell(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static Object fromCell(Object cell, Class<?> type) {
        if (cell == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) return ((Long) cell).intValue();
        if (type == short.class || type == Short.class) return ((Long) cell).shortValue();
        if (type == byte.class || type == Byte.class) return ((Long) cell).byteValue();
        if (cell instanceof Date) return new Date(((Date) cell).getTime());
        return cell;
    }
}
