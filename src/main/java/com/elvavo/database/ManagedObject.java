/*
 * Holds one table row in memory in three layers: savedValues for values loaded from a cursor or
 * confirmed saved, changedValues for edits not yet committed, and pendingChanges for edits taken
 * out for a commit that is still running, keyed by the committing thread's id. Reads and
 * setValue's change check look through the layers in that order. A save goes through
 * takeChangedValues, then onSaveSucceeded or onSaveFailed, and all of these must run on the same
 * thread because the pending batch is found by thread id. On success, a read-only clone is
 * enqueued on ManagedObjectBroadcaster when the table has listeners. A fair single-permit
 * semaphore serialises access to the layers.
 */
package com.elvavo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elvavo.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * This is the object that represents a DB table record in memory. It handles saving and retrieving
 * object and the dispatching of object change notification.
 */
public abstract class ManagedObject implements Cloneable {

    private static final String TAG = "ManagedObject";
    public static final ElvavoTable defaultTable = null;

    /**
     * Single permit, fair ordering. getString, setValue, markSaved, takeChangedValues and both
     * save callbacks hold it while they touch the value maps.
     */
    private Semaphore lock = new Semaphore(1, true);
    /**
     * At most one batch per thread; a second takeChangedValues on the same thread before a save
     * callback replaces the earlier entry.
     */
    private final ConcurrentMap<Long, ContentValues> pendingChanges = Maps.newConcurrentMap();

    private boolean readOnly = false;
    private boolean deleted = false;

    protected ContentValues savedValues = new ContentValues();
    protected ContentValues changedValues = new ContentValues();

    protected ManagedObject() {
        this(false);
    }

    protected ManagedObject(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * super.clone copies references, so the clone shares lock and pendingChanges with the
     * original, but gets its own copies of both value maps. Marking it read-only makes setValue,
     * markSaved and the save callbacks throw on it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        ManagedObject clone = (ManagedObject) super.clone();
        clone.readOnly = true;
        clone.deleted = this.deleted;
        clone.savedValues = new ContentValues(this.savedValues);
        clone.changedValues = new ContentValues(this.changedValues);
        return clone;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onChange() {
        // nothing
    }

    public abstract ElvavoTable getTable();

    /**
     * Defaults mean there is no fast insert path: with no statement, insert() logs and returns -1.
     * A subclass that returns a statement must also return its columns, because insert() iterates
     * them.
     */
    public String[] getInsertColumns() {
        return null;
    }

    public SQLiteStatement getInsertStatement() {
        return null;
    }

    public boolean isStatementCached() {
        return false;
    }

    public Uri getContentUri2() {
        return getTable().getContentUri();
    }

    public String getTableName2() {
        return getTable().getTableName();
    }


    /**
     * Reads through the layered getString. Since setValue refuses "_id", the id can only come from
     * setId or from a cursor. -1 means it is absent, and a non-numeric value makes parseLong
     * throw.
     */
    public long getId() {
        String id = getString("_id");
        if (id == null) {
            return -1;
        } else {
            return Long.parseLong(id);
        }
    }

    protected void setId(long id) {
        savedValues.put("_id", id);
    }

    public boolean isNew() {
        return -1 == getId();
    }

    /**
     * Only savedValues counts, so unsaved edits do not make an object non-empty: {_id=5} is empty,
     * while {_id=5, name=x} is not.
     */
    public boolean isEmpty() {
        int valueSetSize = savedValues.valueSet().size();
        if (valueSetSize == 0 || (valueSetSize == 1 && savedValues.containsKey("_id"))) {
            return true;
        }
        return false;
    }

    /**
     * Used with idSelection to build a by-id query, e.g. "_id=?" with arguments ["42"].
     */
    protected static String[] toSelectionArgs(long id) {
        final String[] selectionArgs = new String[]{String.valueOf(id)};
        return selectionArgs;
    }

    protected static String idSelection() {
        return "_id=?";
    }

    /**
     * Returns a flag saying whether this object is deleted or not.
     *
     * @return True if this object has been deleted; false otherwise.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Marks this object as deleted.
     * <p/>
     * After calling this method, the return of "isDeleted()" will become to be true.
     */
    public void markDeleted() {
        deleted = true;
    }

    /**
     * These two read a single layer directly, without the lock and without the fallback that
     * getString applies.
     */
    public String getSavedString(String columnName) {
        return savedValues.getAsString(columnName);
    }

    public String getChangedString(String columnName) {
        return changedValues.getAsString(columnName);
    }

    // Read-only view of the changed values
    public Set<Map.Entry<String, Object>> getChangedEntries() {
        return Collections.unmodifiableSet(changedValues.valueSet());
    }

    /**
     * Get a string object saved in the DB or being modifying from the column name.
     *
     * @param columnName Column name of the string.
     * @return the string value of the specified column.
     */
    protected String getString(String columnName) {
        // FYI "changedValues" is created in memory. "getString(.)" can be
        // called cross threads. So, a synchronizer is needed here.
        boolean found = false;
        // Allows two attempts to acquire the lock; two interrupts leave retries at -1.
        int retries = 1;
        while (retries >= 0 && !found) {
            try {
                lock.acquire();
                found = true;
            } catch (InterruptedException e) {
                retries--;
                found = false;
            }
        }

        if (retries < 0) {
            // Gives up with null, which callers cannot tell apart from a column that is not set.
            Log.wtf("Interrupting read! Nothing will be read.");
            return null;
        }

        String result = null;
        try {
            // containsKey is used, so a column set explicitly to null in changedValues returns
            // null and hides both the pending and the saved value.
            if (changedValues.containsKey(columnName)) {
                result = changedValues.getAsString(columnName);
            } else {
            	boolean getFromSaved = true;
            	// When several threads have pending batches, the first map that holds the column
            	// wins, and ConcurrentMap value order is not fixed.
            	Collection<ContentValues> pendingValues = pendingChanges.values();
            	for (ContentValues values : pendingValues) {
                    if (values.containsKey(columnName)) {
                        result = values.getAsString(columnName);
                        getFromSaved = false;
                        break;
                    }
                }
                if (getFromSaved) {
                	result = savedValues.getAsString(columnName);
                }
            }
        } finally {
            lock.release();
        }

        return result;
    }

    /**
     * Null, empty or unparsable values all give defaultInt.
     */
    protected int getInt(String columnName, int defaultInt) {
        Integer i = getInteger(columnName);
        return i != null ? i : defaultInt;
    }

    protected Integer getInteger(String columnName) {
        String value = getString(columnName);
        // Empty strings return null without logging; text such as "3.5" reaches valueOf, is
        // logged, and also returns null.
        if (Strings.isNullOrEmpty(value))
            return null;

        Integer res = null;
        try {
            if (value != null) {
                res = Integer.valueOf(value);
            }
        } catch (Exception e) {
            Log.error("What are you reading?", e);
        }
        return res;
    }

    /**
     * Unlike getInteger, there is no empty-string check here, so "" goes through the logged
     * NumberFormatException path and returns null. The Float and Double readers below behave the
     * same way.
     */
    protected Long getLongObject(String columnName) {
        String value = getString(columnName);
        Long res = null;
        try {
            if (value != null) {
                res = Long.valueOf(value);
            }
        } catch (Exception e) {
            Log.error("What are you reading?", e);
        }
        return res;
    }

    protected long getLong(String columnName, long defaultLong) {
        Long res = getLongObject(columnName);
        return (res != null) ? res.longValue() : defaultLong;
    }


    protected float getFloat(String columnName, float defaultFloat) {
        Float res = getFloatObject(columnName);
        return (res != null) ? res.floatValue() : defaultFloat;
    }

    protected Float getFloatObject(String columnName) {
        String value = getString(columnName);
        Float res = null;
        try {
            if (value != null) {
                res = Float.valueOf(value);
            }
        } catch (Exception e) {
            Log.error("What are you reading?", e);
        }
        return res;
    }

    protected double getDouble(String columnName, double defaultDouble) {
        Double res = getDoubleObject(columnName);
        return res != null ? res : defaultDouble;
    }

    protected Double getDoubleObject(String columnName) {
        String value = getString(columnName);
        Double res = null;
        try {
            if (value != null) {
                res = Double.valueOf(value);
            }
        } catch (Exception e) {
            Log.error("What are you reading?", e);
        }
        return res;
    }

    /**
     * Set the new value of a specified column. Calling this method would mark this object as
     * "modified". Once this object has been saved successfully or a "setValue" for the same
     * column is called, the changed value will become to be saved objects.
     *
     * @param columnName The name of the column.
     * @param o          The object.
     */
    protected final synchronized void setValue(String columnName, Object o) {
        // The synchronized modifier serialises writers on this object, and the semaphore
        // additionally excludes readers and the save callbacks.
        if (readOnly) {
            throw new UnsupportedOperationException("This object is read-only!");
        }

        if ("_id".equals(columnName)) {
            throw new UnsupportedOperationException("Manually set DB object ID is not allowed!");
        }

        // If the current string is same as the input string, return.
        // If the old string is different from the input string, take action.
        boolean found = false;
        int retries = 1;
        while (retries >= 0 && !found) {
            try {
                lock.acquire();
                found = true;
            } catch (InterruptedException e) {
                retries--;
                found = false;
            }
        }

        if (retries < 0) {
            Log.wtf("Interrupting write! Nothing will be written.");
            return;
        }

        try {
            // getAsString here returns null both for an absent key and for a stored null, so in
            // either case the lookup moves on to pending and then to saved.
            String old = changedValues.getAsString(columnName);
            if (null == old) {
            	Collection<ContentValues> pendingValues = pendingChanges.values();
                for (ContentValues values : pendingValues) {
                	old = values.getAsString(columnName);
                	if (old != null) {
                		break;
                	}
                }
            }
            
            if (null == old) {
            	old = savedValues.getAsString(columnName);
            }

            // Skips the write when it would not change the value, e.g. old "5" and a new 5L
            // compare as 5.0 == 5.0, and old "1" with true gives 1 != 0 == true.
            if (old != null && o != null) {
                if (o instanceof String) {
                    String s = (String) o;
                    if (s.equals(old)) {
                        return;
                    }
                } else if (o instanceof Boolean) {
                    Boolean b = (Boolean) o;
                    int i = Integer.parseInt(old);

                    if (b.equals(i != 0)) {
                        return;
                    }
                } else if (o instanceof Number) {
                    Number number = (Number) o;
                    Number n = Double.parseDouble(old);

                    if (number.doubleValue() == n.doubleValue()) {
                        return;
                    }
                }
	        } else if (old == null && o == null) {
	        	return;
	        }

            // Even when the value matches saved, a differing pending value lets the write through,
            // so the column is committed again.
            if (o == null) {
                changedValues.putNull(columnName);
            } else if (o instanceof Boolean) {
                // Booleans are stored as 1/0, which matches how the check above parses the old
                // value with parseInt.
                int b = ((Boolean) o).booleanValue() ? 1 : 0;
                changedValues.put(columnName, b);
            } else if (o instanceof Long) {
                Long l = (Long) o;
                changedValues.put(columnName, l);
            } else if (o instanceof Integer) {
                Integer i = (Integer) o;
                changedValues.put(columnName, i);
            } else if (o instanceof Double) {
                Double d = (Double) o;
                changedValues.put(columnName, d);
            } else if (o instanceof Float) {
                Float f = (Float) o;
                changedValues.put(columnName, f);
            } else if (o instanceof Short) {
                Short s = (Short) o;
                changedValues.put(columnName, s);
            } else if (o instanceof Byte) {
                Byte b = (Byte) o;
                changedValues.put(columnName, b);
            } else if (o instanceof String) {
                changedValues.put(columnName, (String) o);
            } else if (o instanceof byte[]) {
                changedValues.put(columnName, (byte[]) o);
            } else {
                // Values of other types are logged and dropped; changedValues is left unchanged.
                Log.error(TAG, "NOT FOUND CORRECT TYPE:" + o.getClass().getName());
            }
        } finally {
            lock.release();
        }
    }

    /**
     * Replaces the changed values kept in this object with the given values.
     */
    protected synchronized void markSaved(final ContentValues values) {
        // savedValues and pendingChanges are left alone, so the given values become the next batch
        // that takeChangedValues commits.
        if (readOnly) {
            throw new UnsupportedOperationException("This object is read-only!");
        }

        boolean found = false;
        int retries = 1;
        while (retries >= 0 && !found) {
            try {
                lock.acquire();
                found = true;
            } catch (InterruptedException e) {
                retries--;
                found = false;
            }
        }

        if (retries < 0) {
            Log.wtf("Interrupting markSaved! Nothing will be marked as saved.");
            return;
        }

        try {
            changedValues.clear();
            changedValues.putAll(values);
        } finally {
            lock.release();
        }
    }

    /**
     * Copies the cursor's current row into savedValues without moving the cursor. Keys that the
     * row does not contain keep their old values, and a cursor past its last row leaves the object
     * unchanged.
     */
    public final synchronized void loadFromCursor(final Cursor cursor) {
        if (!cursor.isAfterLast()) {
            DatabaseUtils.cursorRowToContentValues(cursor, savedValues);
        }
    }

    protected long insert() {
        // Binds each insert column through getString, so unsaved and pending edits are included.
        // It does not move values between layers; that is left to the save callbacks.
        final SQLiteStatement statement = getInsertStatement();
        if (null == statement) {
            Log.error("insert statement is null");
            return -1;
        }
        statement.clearBindings();
        final String[] columns = getInsertColumns();
        for (int i = 0; i < columns.length; ++i) {
            String value = getString(columns[i]);
            if (value != null) {
                // SQLite bind positions are 1-based, hence i + 1.
                statement.bindString(i + 1, value);
            } else {
                statement.bindNull(i + 1);
            }
        }

        return statement.executeInsert();
    }

    /**
     * Returns the live map itself, with no lock and no copy.
     */
    protected final ContentValues getChangedValues() {
        return changedValues;
    }

    /**
     * Moves the current edits into this thread's pending batch: changed {name=a, age=3} becomes
     * pending[tid] = {name=a, age=3} and changed {}. Reads still see these values through pending
     * until a save callback runs.
     */
    protected final ContentValues takeChangedValues() {

        final ContentValues forDbCommit = new ContentValues();

        boolean found = false;
        int retries = 1;
        while (retries >= 0 && !found) {
            try {
                lock.acquire();
                found = true;
            } catch (InterruptedException e) {
                retries--;
                found = false;
            }
        }

        if (retries < 0) {
            Log.wtf("Interrupting getChangedContentValuesForDbCommit!");
            // On interruption, nothing is moved and an empty map is returned, so the caller has
            // nothing to commit.
            return forDbCommit;
        }

        try {
            long threadId = Thread.currentThread().getId();
            forDbCommit.putAll(changedValues);
            // With no edits, no pending entry is registered and onSaveSucceeded later finds
            // nothing to merge.
            if (forDbCommit.size() > 0) {
                // The map stored here is the same object that is returned, so changing it also
                // changes the pending batch.
                pendingChanges.put(threadId, forDbCommit);
                for (Map.Entry<String, Object> entry : forDbCommit.valueSet()) {
                    changedValues.remove(entry.getKey());
                }
            }
        } finally {
            lock.release();
        }

        return forDbCommit;
    }

    public final void onSaveSucceeded() {
        if (readOnly) {
            throw new UnsupportedOperationException("This object is read-only!");
        }

        boolean found = false;
        int retries = 1;
        while (retries >= 0 && !found) {
            try {
                lock.acquire();
                found = true;
            } catch (InterruptedException e) {
                retries--;
                found = false;
            }
        }

        if (retries < 0) {
            Log.wtf("Interrupting markSaved! Nothing will be marked as saved.");
            return;
        }

        try {
            long saveId = Thread.currentThread().getId();
            // Taken out of the map so that later reads stop falling back to it.
            ContentValues pendingValues = pendingChanges.remove(saveId);

            boolean listened = hasListeners();

            // A deleted object is broadcast with its full state, and its pending values are not
            // merged into savedValues.
            if (isDeleted() && listened) {
                try {
                    ManagedObjectBroadcaster.getInstance().enqueue((ManagedObject) this.clone());
                } catch (CloneNotSupportedException e) {
                    Log.wtf("Delete: Not possible that the object cannot be clone!!!");
                }
            } else if (pendingValues != null && pendingValues.size() > 0) {
                if (listened) {
                    try {
                        // The clone is made before the merge, so listeners receive the old saved
                        // values, with changedValues holding exactly the columns that were
                        // committed.
                        ManagedObject newObj = (ManagedObject) this.clone();
                        newObj.changedValues.clear();
                        newObj.changedValues.putAll(pendingValues);
                        ManagedObjectBroadcaster.getInstance().enqueue(newObj);
                    } catch (CloneNotSupportedException e) {
                        Log.wtf("Update: Not possible that the object cannot be clone!!!");
                    }
                }
                // Committed values become saved. Clearing the map also empties the map that
                // takeChangedValues returned, since it is the same object.
                savedValues.putAll(pendingValues);
                pendingValues.clear();
            }
        } finally {
            lock.release();
        }
    }

    public final void onSaveFailed() {
        if (readOnly) {
            throw new UnsupportedOperationException("This object is read-only!");
        }

        boolean found = false;
        int retries = 1;
        while (retries >= 0 && !found) {
            try {
                lock.acquire();
                found = true;
            } catch (InterruptedException e) {
                retries--;
                found = false;
            }
        }

        if (retries < 0) {
            Log.wtf("Interrupting markSaveFailed! Cannot mark save failed!");
            return;
        }

        try {
            long saveId = Thread.currentThread().getId();
            ContentValues pendingValues = pendingChanges.remove(saveId);

            if (pendingValues != null) {
                // The taken values become unsaved changes again, except for columns set again
                // since the take, which keep their newer value.
                ContentValues restored = new ContentValues(pendingValues);
                // E.g. pending {name=a, age=3} with a later setValue name=b gives changed {name=b,
                // age=3}.
                for (Map.Entry<String, Object> entry : changedValues.valueSet()) {
                    restored.remove(entry.getKey());
                }
                changedValues.putAll(restored);
            }
        } finally {
            lock.release();
        }
    }

    /**
     * Looks only at unsaved edits; columns that are in a pending commit are not counted.
     */
    public boolean hasChange(String columnName) {
        return changedValues.containsKey(columnName);
    }

    /**
     * Counts how many of the named columns have unsaved edits. A null array gives 0, and a name
     * listed twice is counted twice.
     */
    public int countChanged(String[] searchIgnores) {
        int count = 0;
        if (searchIgnores != null) {
            for (String searchIgnore : searchIgnores) {
                if (hasChange(searchIgnore)) {
                    count++;
                }
            }
        }

        return count;
    }

    public int changedCount() {
        return changedValues.size();
    }

    /**
     * The listener set belongs to the table, so one listener makes every object of that table
     * broadcast its saves.
     */
    private boolean hasListeners() {
        return !getTable().listeners.isEmpty();
    }

    public static <T extends ManagedObject> List<T> listFromCursor(ElvavoTable table, Cursor cursor) {
        Preconditions.checkNotNull(table);
        // Returns an immutable empty list both here and when an error occurs.
        if (cursor == null || cursor.isClosed()) {
            return Collections.emptyList();
        }

        List<T> list;

        try {
            // Rewinds to the first row and walks every row, leaving the cursor after the last row
            // and still open. Any exception discards the rows already built.
            list = Lists.newArrayListWithCapacity(cursor.getCount());
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                list.add((T) ManagedObjectFactory.createObject(table, cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.error("table : " + table.getTableName() + " error : " + e);
            return Collections.emptyList();
        }

        return list;
    }

    protected static SQLiteStatement compileInsert(final SQLiteDatabase db, final String tableName,
            final String[] columns) {
        StringBuilder insert = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Incrementing i before use lets the last column skip the trailing comma: [a, b] gives
        // "insert into T (a,b) values (?,?)".
        for (int i = 0; i < columns.length; ) {
            ++i;
            if (i == columns.length) {
                insert.append(columns[i - 1]);
                values.append("?");
            } else {
                insert.append(columns[i - 1]).append(",");
                values.append("?,");
            }
        }
        String sql = String.format("insert into %1$s (%2$s) values (%3$s)", tableName, insert
                .toString(), values.toString());
        SQLiteStatement statement;
        try {
            statement = db.compileStatement(sql);
        } catch (Exception e) {
            Log.error("compile statement failed:" + sql, e);
            // A null result here makes insert() return -1 later.
            statement = null;
        }
        return statement;
    }

    /**
     * Joins the first count columns with the table prefix, e.g. ("u", [id, name, x], 2) gives
     * "u.id,u.name". A count of 0 gives "", and count must not exceed the array's length.
     */
    public static String qualifyColumns(String table,
            String[] columns, int count) {
        StringBuilder qualified = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            String column = columns[i];
            qualified.append(table).append('.').append(column);
            if (i < count - 1) {
                qualified.append(',');
            }
        }
        return qualified.toString();
    }
}
