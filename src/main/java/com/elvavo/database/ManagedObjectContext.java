package com.elvavo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvavo.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A unit of work over the database. Objects are attached to a context (created in it, loaded by
 * its queries, or attached by hand), changed in memory, and written together by save(): new
 * objects are inserted, changed ones updated by _id, and objects marked deleted removed. Each
 * saved object then tells the listeners of its table (see addListener) what changed.
 * <p>
 * A context is not thread-safe; use one per task. The static bulk update and delete write
 * straight to the database and notify no listener.
 */
public class ManagedObjectContext {

    private static final String TAG = "ManagedObjectContext";

    /**
     * Told, on the broadcaster's thread, about every saved change to a table it listens to. The
     * object passed is a read-only copy: its changed values hold exactly what the save wrote, and
     * it is marked deleted when the row was deleted.
     */
    public interface ManagedObjectListener {
        void onChanged(ManagedObject managedObject);
    }

    /** Classes whose cached insert statement was compiled against {@link #statementDatabase}. */
    private static final Set<Class<?>> freshStatements = new HashSet<>();
    private static SQLiteDatabase statementDatabase;

    /** Attached objects in attach order, each once. */
    private final Map<ManagedObject, Boolean> objects = new IdentityHashMap<>();
    private final List<ManagedObject> order = new ArrayList<>();
    /** New objects created under a key, so a second create with the same key gives the same object. */
    private final Map<String, ManagedObject> keyedObjects = new HashMap<>();

    public ManagedObjectContext() {
    }

    // ------------------------------------------------------------------ objects

    /** Adds the object to this context, so the next save writes its changes. Attaching twice is harmless. */
    public synchronized void attach(ManagedObject object) {
        if (object != null && objects.put(object, Boolean.TRUE) == null) {
            order.add(object);
        }
    }

    public void addManagedObject(ManagedObject object) {
        attach(object);
    }

    public void add(ManagedObject object) {
        attach(object);
    }

    /** Takes the object out of this context; its unsaved changes stay in the object. */
    public synchronized void detach(ManagedObject object) {
        if (object != null && objects.remove(object) != null) {
            order.remove(object);
            keyedObjects.values().remove(object);
        }
    }

    /** True when no object is attached. */
    public synchronized boolean isEmpty() {
        return order.isEmpty();
    }

    /** A new, empty object of the table, attached; save() inserts it. */
    public <T extends ManagedObject> T create(ElvavoTable table) {
        T object = ManagedObjectFactory.createObject(table, (Object) null);
        attach(object);
        return object;
    }

    public <T extends ManagedObject> T createManagedObject(ElvavoTable table) {
        return create(table);
    }

    /**
     * Like create, but remembers the new object under the key within this context: asking again
     * for the same table and key gives the same object until it is saved or detached.
     */
    public synchronized <T extends ManagedObject> T createManagedObject(ElvavoTable table, String key) {
        String mapKey = table.name() + "/" + key;
        @SuppressWarnings("unchecked")
        T object = (T) keyedObjects.get(mapKey);
        if (object == null || !object.isNew()) {
            object = ManagedObjectFactory.createObject(table, key);
            attach(object);
            keyedObjects.put(mapKey, object);
        }
        return object;
    }

    /** Marks the object deleted and attaches it; save() removes its row. */
    public void deleteManagedObject(ManagedObject object) {
        object.markDeleted();
        attach(object);
    }

    /** Marks the row with this _id for deletion at the next save. */
    public void deleteById(ElvavoTable table, long id) {
        ManagedObject object = ManagedObjectFactory.createObject(table, (Object) null);
        object.setId(id);
        deleteManagedObject(object);
    }

    // ------------------------------------------------------------------ save

    /**
     * Writes all attached changes in one transaction: inserts new objects that hold values,
     * updates changed ones, deletes those marked deleted. True when everything was written.
     */
    public boolean save() {
        return save(true);
    }

    /**
     * With batch true all changes go in one transaction, and one failure rolls all of them back
     * and leaves every object's changes unsaved. With batch false each object is written on its
     * own; the ones that fail keep their changes. True when everything was written.
     */
    public boolean save(boolean batch) {
        return saveIn(ElvavoDB.openWritableDatabase(), batch, true);
    }

    public boolean saveWithFlag(boolean batch) {
        return save(batch);
    }

    public boolean saveContext() {
        return save();
    }

    public boolean saveContext(boolean batch) {
        return save(batch);
    }

    /**
     * Saves in one transaction on the given handle, e.g. the one a schema upgrade runs on, where
     * opening the database again is not possible. Cached insert statements are not used.
     */
    public boolean saveInDatabase(SQLiteDatabase db) {
        return saveIn(db, true, false);
    }

    private boolean saveIn(SQLiteDatabase db, boolean batch, boolean useStatements) {
        // Only objects with something to write take part: loaded rows left as they were, and rows
        // of views (which are read-only), are passed over.
        List<ManagedObject> work = new ArrayList<>();
        synchronized (this) {
            for (ManagedObject object : order) {
                if (object.isDeleted() || object.changedCount() > 0) {
                    work.add(object);
                }
            }
        }
        if (work.isEmpty()) {
            return true;
        }

        List<ManagedObject> written = new ArrayList<>();
        List<ManagedObject> inserted = new ArrayList<>();
        List<ManagedObject> failed = new ArrayList<>();
        boolean committed = true;

        if (batch) {
            db.beginTransaction();
        }
        try {
            for (ManagedObject object : work) {
                try {
                    if (write(db, object, useStatements)) {
                        inserted.add(object);
                    }
                    written.add(object);
                } catch (Exception e) {
                    Log.error(TAG, "Failed to save " + object.getTable() + " row " + object.getId(), e);
                    failed.add(object);
                    if (batch) {
                        committed = false;
                        break;
                    }
                }
            }
            if (batch && committed) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (batch) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Log.error(TAG, "Failed to commit", e);
                    committed = false;
                }
            }
        }

        if (batch && !committed) {
            // Rolled back: rows inserted in this transaction are gone, so their objects are new again.
            for (ManagedObject object : inserted) {
                object.savedValues.remove("_id");
            }
            failed.addAll(written);
            written.clear();
        }
        for (ManagedObject object : failed) {
            object.onSaveFailed();
        }
        for (ManagedObject object : written) {
            object.onSaveSucceeded();
            if (object.isDeleted()) {
                detach(object);
            }
        }
        synchronized (this) {
            keyedObjects.values().removeAll(written);
        }
        return failed.isEmpty();
    }

    /**
     * Inserts, updates or deletes the object's row; true when it inserted. Throws when the
     * database refuses.
     */
    private boolean write(SQLiteDatabase db, ManagedObject object, boolean useStatements) {
        String tableName = object.getTable().getTableName();
        if (object.isDeleted()) {
            object.takeChangedValues();
            if (!object.isNew()) {
                db.delete(tableName, ManagedObject.idSelection(), ManagedObject.toSelectionArgs(object.getId()));
            }
        } else if (object.isNew()) {
            ContentValues values = object.takeChangedValues();
            long id;
            // A class that caches its statement but names no insert columns (DBChatMessage) is
            // written with its values, so the table's column defaults apply.
            if (useStatements && object.isStatementCached() && object.getInsertColumns() != null) {
                prepareStatement(db, object);
                id = object.insert();
            } else {
                // "_id" lets an object with no values in yet still get a row.
                id = db.insert(tableName, "_id", values);
            }
            if (id == -1) {
                throw new IllegalStateException("insert into " + tableName + " failed");
            }
            object.setId(id);
            return true;
        } else {
            ContentValues values = object.takeChangedValues();
            if (values.size() > 0) {
                db.update(tableName, values, ManagedObject.idSelection(), ManagedObject.toSelectionArgs(object.getId()));
            }
        }
        return false;
    }

    /** Makes a class drop its cached insert statement once the database handle has changed. */
    private static synchronized void prepareStatement(SQLiteDatabase db, ManagedObject object) {
        if (statementDatabase != db) {
            statementDatabase = db;
            freshStatements.clear();
        }
        if (freshStatements.add(object.getClass())) {
            object.onChange();
        }
    }

    // ------------------------------------------------------------------ queries

    /** The table's rows matching the selection, in _id order, attached to this context. */
    public <T extends ManagedObject> List<T> query(ElvavoTable table, String selection, String[] selectionArgs) {
        return query(table, selection, selectionArgs, null, null);
    }

    /** As query, ordered by orderBy (null: _id order) and cut to limit (null: no limit). */
    public <T extends ManagedObject> List<T> query(ElvavoTable table, String selection, String[] selectionArgs,
            String orderBy, String limit) {
        Cursor cursor = ElvavoCursorFactory.queryTable(table, null, selection, selectionArgs, null, null,
                TextUtils.isEmpty(orderBy) ? "_id ASC" : orderBy, limit);
        return objectsFromCursor(cursor, table);
    }

    public <T extends ManagedObject> List<T> queryLimited(ElvavoTable table, String selection, String[] selectionArgs,
            String orderBy, String limit) {
        return query(table, selection, selectionArgs, orderBy, limit);
    }

    public <T extends ManagedObject> List<T> queryOrderedLimited(ElvavoTable table, String selection,
            String[] selectionArgs, String orderBy, String limit) {
        return query(table, selection, selectionArgs, orderBy, limit);
    }

    public <T extends ManagedObject> List<T> queryOrdered(ElvavoTable table, String selection, String[] selectionArgs,
            String orderBy) {
        return query(table, selection, selectionArgs, orderBy, null);
    }

    /**
     * All rows of the table in the given order, count rows from row offset; a negative count
     * gives all rows.
     */
    public <T extends ManagedObject> List<T> queryPage(ElvavoTable table, String orderBy, int offset, int count) {
        String limit = null;
        if (count >= 0) {
            limit = offset > 0 ? offset + "," + count : String.valueOf(count);
        }
        return query(table, null, null, orderBy, limit);
    }

    /** As query, on the given handle (e.g. during a schema upgrade). */
    public <T extends ManagedObject> List<T> queryInDatabase(SQLiteDatabase db, ElvavoTable table, String selection,
            String[] selectionArgs) {
        Cursor cursor = ElvavoCursorFactory.queryTableByArgs(db, table, selection, selectionArgs);
        return objectsFromCursor(cursor, table);
    }

    /** The row with this _id, attached, or null. */
    public <T extends ManagedObject> T findById(ElvavoTable table, long id) {
        List<T> result = query(table, ManagedObject.idSelection(), ManagedObject.toSelectionArgs(id), null, "1");
        return result.isEmpty() ? null : result.get(0);
    }

    /** One column of the matching rows, as text, in _id order. */
    public List<String> queryColumn(ElvavoTable table, String column, String selection, String[] selectionArgs) {
        List<String> result = new ArrayList<>();
        Cursor cursor = ElvavoCursorFactory.queryTable(table, new String[]{column}, selection, selectionArgs, null,
                null, "_id ASC", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * One object per row of the cursor, attached to this context. The cursor is read from its
     * first row and closed; a null or closed cursor gives an empty list.
     */
    public <T extends ManagedObject> List<T> objectsFromCursor(Cursor cursor, ElvavoTable table) {
        if (cursor == null || cursor.isClosed()) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(cursor.getCount());
        try {
            if (cursor.moveToFirst()) {
                do {
                    T object = ManagedObjectFactory.createObject(table, cursor);
                    if (object != null) {
                        attach(object);
                        result.add(object);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ------------------------------------------------------------------ bulk writes

    /** Updates the matching rows directly; returns how many changed. No listener is told. */
    public static int update(ElvavoTable table, ContentValues values, String where, String[] whereArgs) {
        return ElvavoDB.openWritableDatabase().update(table.getTableName(), values, where, whereArgs);
    }

    /** Deletes the matching rows directly (all rows for a null where); returns how many. No listener is told. */
    public static int delete(ElvavoTable table, String where, String[] whereArgs) {
        return ElvavoDB.openWritableDatabase().delete(table.getTableName(), where, whereArgs);
    }

    /** How many rows match. */
    public static int count(ElvavoTable table, String where, String[] whereArgs) {
        Cursor cursor = ElvavoCursorFactory.queryTable(table, new String[]{"count(*)"}, where, whereArgs, null, null,
                null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ------------------------------------------------------------------ listeners

    /** The listener is told about each saved change to the table until removed. */
    public static void addListener(ElvavoTable table, ManagedObjectListener listener) {
        synchronized (table.listeners) {
            table.listeners.add(listener);
        }
    }

    public static void addManagedObjectListener(ElvavoTable table, ManagedObjectListener listener) {
        addListener(table, listener);
    }

    public static void registerListener(ElvavoTable table, ManagedObjectListener listener) {
        addListener(table, listener);
    }

    public static void removeListener(ElvavoTable table, ManagedObjectListener listener) {
        synchronized (table.listeners) {
            table.listeners.remove(listener);
        }
    }

    public static void removeManagedObjectListener(ElvavoTable table, ManagedObjectListener listener) {
        removeListener(table, listener);
    }

    /** Removes the listener from every table. */
    public static void removeListenerEverywhere(ManagedObjectListener listener) {
        for (ElvavoTable table : ElvavoTable.values()) {
            removeListener(table, listener);
        }
    }

    public static void removeListener(ManagedObjectListener listener) {
        removeListenerEverywhere(listener);
    }

    public static void removeManagedObjectListener(ManagedObjectListener listener) {
        removeListenerEverywhere(listener);
    }

    /** A copy of the table's listeners, for dispatching outside the lock. */
    static List<ManagedObjectListener> listenersOf(ElvavoTable table) {
        synchronized (table.listeners) {
            return new ArrayList<>(table.listeners);
        }
    }
}
