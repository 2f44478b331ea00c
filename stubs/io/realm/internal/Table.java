// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): a table of typed columns and rows, kept in memory and saved with its Realm's file.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Table {
    public static final long NO_MATCH = -1;
    public static final long NO_PRIMARY_KEY = -2;
    private static final String CLASS_PREFIX = "class_";

    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<RealmFieldType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private long primaryKey = NO_PRIMARY_KEY;

    public Table(String name) {
        this.name = name;
    }

    public static String getTableNameForClass(String className) {
        return CLASS_PREFIX + className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return name.startsWith(CLASS_PREFIX) ? name.substring(CLASS_PREFIX.length()) : name;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /** Adds a column; rows already there get null, or the type's zero value when the column is not nullable. */
    public long addColumn(RealmFieldType type, String columnName, boolean isNullable) {
        if (getColumnIndex(columnName) >= 0) {
            throw new IllegalArgumentException("Field already exists in '" + getClassName() + "': " + columnName);
        }
        columnNames.add(columnName);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = Arrays.copyOf(rows.get(i), columnNames.size());
            row[row.length - 1] = isNullable ? null : zero(type);
            rows.set(i, row);
        }
        return columnNames.size() - 1;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long columnIndex) {
        primaryKey = columnIndex;
    }

    public long size() {
        return rows.size();
    }

    /** Adds a row holding null, or the type's zero value in columns that are not nullable. */
    public long addEmptyRow() {
        Object[] row = new Object[columnNames.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = columnNullable.get(i) ? null : zero(columnTypes.get(i));
        }
        rows.add(row);
        return rows.size() - 1;
    }

    public void clear() {
        rows.clear();
    }

    public Row getUncheckedRow(long index) {
        return new TableRow(index);
    }

    public long findFirstString(long columnIndex, String value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstLong(long columnIndex, long value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstNull(long columnIndex) {
        return findFirst(columnIndex, null);
    }

    private long findFirst(long columnIndex, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            Object cell = rows.get(i)[(int) columnIndex];
            if (value == null ? cell == null : value.equals(cell)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public Object getValue(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex)[(int) columnIndex];
    }

    /** Stores a value of the column's type (a Long for INTEGER); null only in nullable columns. */
    public void setValue(long columnIndex, long rowIndex, Object value) {
        int column = (int) columnIndex;
        if (value == null && !columnNullable.get(column)) {
            throw new IllegalArgumentException("Trying to set a non-nullable field '" + columnNames.get(column)
                    + "' to null.");
        }
        if (value != null && !typeOf(columnTypes.get(column)).isInstance(value)) {
            throw new IllegalArgumentException("Field '" + columnNames.get(column) + "' is not of type "
                    + columnTypes.get(column) + ".");
        }
        rows.get((int) rowIndex)[column] = value;
    }

    public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setLong(long columnIndex, long rowIndex, long value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setDouble(long columnIndex, long rowIndex, double value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setFloat(long columnIndex, long rowIndex, float value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setNull(long columnIndex, long rowIndex, boolean isDefault) {
        setValue(columnIndex, rowIndex, null);
    }

    /** A copy with its own rows, so changes to one do not show in the other. */
    public Table copy() {
        Table copy = new Table(name);
        copy.columnNames.addAll(columnNames);
        copy.columnTypes.addAll(columnTypes);
        copy.columnNullable.addAll(columnNullable);
        copy.primaryKey = primaryKey;
        for (Object[] row : rows) {
            copy.rows.add(row.clone());
        }
        return copy;
    }

    public static Class<?> typeOf(RealmFieldType type) {
        switch (type) {
            case INTEGER:
                return Long.class;
            case BOOLEAN:
                return Boolean.class;
            case STRING:
                return String.class;
            case BINARY:
                return byte[].class;
            case DATE:
                return Date.class;
            case FLOAT:
                return Float.class;
            default:
                return Double.class;
        }
    }

    private static Object zero(RealmFieldType type) {
        switch (type) {
            case INTEGER:
                return 0L;
            case BOOLEAN:
                return false;
            case STRING:
                return "";
            case BINARY:
                return new byte[0];
            case DATE:
                return new Date(0);
            case FLOAT:
                return 0f;
            default:
                return 0d;
        }
    }

    private final class TableRow implements Row {
        private final long index;

        TableRow(long index) {
            this.index = index;
        }

        @Override
        public long getIndex() {
            return index;
        }

        @Override
        public Table getTable() {
            return Table.this;
        }

        @Override
        public boolean isAttached() {
            // A row here holds only its index, and attachment is only a bounds check: after
            // clear() and new rows, an old row counts as attached again and reads whatever row now
            // has its index, whereas a Realm row stays detached once its object is removed.
            return index < rows.size();
        }

        @Override
        public boolean isNull(long columnIndex) {
            return getValue(columnIndex, index) == null;
        }

        @Override
        public String getString(long columnIndex) {
            return (String) getValue(columnIndex, index);
        }

        @Override
        public long getLong(long columnIndex) {
            return (Long) getValue(columnIndex, index);
        }

        @Override
        public double getDouble(long columnIndex) {
            return (Double) getValue(columnIndex, index);
        }

        @Override
        public float getFloat(long columnIndex) {
            return (Float) getValue(columnIndex, index);
        }

        @Override
        public boolean getBoolean(long columnIndex) {
            return (Boolean) getValue(columnIndex, index);
        }

        @Override
        public void setString(long columnIndex, String value) {
            setValue(columnIndex, index, value);
        }

        @Override
        public void setLong(long columnIndex, long value) {
            setValue(columnIndex, index, value);
        }

        @Override
        public void setDouble(long columnIndex, double value) {
            setValue(columnIndex, index, value);
        }

        @Override
        public void setFloat(long columnIndex, float value) {
            setValue(columnIndex, index, value);
        }

        @Override
        public void setBoolean(long columnIndex, boolean value) {
            setValue(columnIndex, index, value);
        }

        @Override
        public void setNull(long columnIndex) {
            setValue(columnIndex, index, null);
        }
    }
}
