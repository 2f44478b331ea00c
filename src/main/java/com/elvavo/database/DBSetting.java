/*
 * Stores string settings as key-value rows. Each saveSetting overload turns its value into text
 * and ends in the synchronized String overload, which loads or creates the row for the key in a
 * new context, sets the value and saves it. getSetting reads a value the same way, and
 * getBooleanSetting parses the stored text back into a boolean.
 */
package com.elvavo.database;

import com.google.common.collect.Maps;
import com.elvavo.Log;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DBSetting extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.Setting;

	protected final static Map<String, DBSetting> cache = Maps.newConcurrentMap();

	private final static String tableName = table.getTableName();

	protected DBSetting() {
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	protected static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append(tableName);
		sb.append("(");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		// key is UNIQUE, so each setting name has one row, and createIndexes adds an index on it.
		sb.append("key VARCHAR UNIQUE,");
		sb.append("value VARCHAR");
		sb.append(")");

		String sql = sb.toString();

		try {
			db.execSQL(sql);
			createIndexes(db);
		} catch (Exception ex) {
			Log.error("Error on create " + DBSetting.class.getSimpleName(), ex);
		}
	}

	private static void createIndexes(SQLiteDatabase db) {
		String sql = ElvavoDB.createIndexSql(tableName, "key");
		db.execSQL(sql);
	}

	public void setValue(String value) {
		setValue("value", value);
	}

	public String getValue() {
		return getString("value");
	}

	public void setKey(String key) {
		setValue("key", key);
	}

	public String getKey() {
		return getString("key");
	}

	/**
	 * Synchronized on the class, so only one save through this overload runs at a time; every
	 * other overload delegates here.
	 */
	public static synchronized long saveSetting(String key, String value) {
		ManagedObjectContext moc = new ManagedObjectContext();
		DBSetting setting = ManagedObjectFactory$Setting.getOrCreate(key, moc);
		setting.setValue(value);
		moc.save(true);
		return setting.getId();
	}

	public static long saveSetting(String key, int value) {
		return saveSetting(key, String.valueOf(value));
	}

	public static long saveSetting(String key, long value) {
		return saveSetting(key, String.valueOf(value));
	}

	public static long saveSetting(String key, double value) {
		return saveSetting(key, String.valueOf(value));
	}

	public static long saveSetting(String key, boolean value) {
		// Booleans are stored as 1 or 0 through the int overload, which is the form
		// getBooleanSetting parses first.
		return saveSetting(key, value ? 1 : 0);
	}

	public static long saveSetting(String key, Object value) {
		if (value instanceof String) {
			return saveSetting(key, (String) value);
		} else if (value instanceof Boolean) {
			return saveSetting(key, (boolean) value);
		} else if (value instanceof Integer) {
			return saveSetting(key, (int) value);
		} else if (value instanceof Long) {
			return saveSetting(key, (long) value);
		} else if (value instanceof Double) {
			return saveSetting(key, (double) value);
		}
		// Any other type, such as a Float or null, saves nothing and returns 0.
		return 0;
	}

	public static String getSetting(String key) {
		ManagedObjectContext moc = new ManagedObjectContext();
		DBSetting setting = ManagedObjectFactory$Setting.getOrCreate(key, moc);
		String value = setting.getValue();
		return value;
	}

	public static boolean getBooleanSetting(String key, boolean defaultValue) {
		try {
			String s = getSetting(key);
			if (s == null) {
				return defaultValue;
			} else {
				try {
					// Numeric text wins: any non-zero integer is true, so "2" gives true and "0"
					// gives false. Non-numeric text falls through to Boolean.parseBoolean, where
					// only "true" in any case is true.
					int i = Integer.parseInt(s);
					return (i != 0);
				} catch (NumberFormatException ex) {
				}
				// Caused by: java.lang.NumberFormatException: For input string:
				// "true"
				return Boolean.parseBoolean(s);
			}
		} catch (Exception ex) {
			Log.debug("ElvavoConnect", ex.getMessage(), ex);
		}
		return defaultValue;
	}

}
