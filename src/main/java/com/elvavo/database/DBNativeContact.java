/*
 * Maps one row of the native-contact table: static helpers build, index, drop and migrate the
 * table, while instance accessors read and write its columns through the inherited getString and
 * setValue. Phone and email sets are kept as JSON text columns and converted with the shared
 * Jackson mapper on each get or set. A single insert statement is compiled lazily from the column
 * list and shared by all instances until onChange clears it.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elvavo.Log;
import com.elvavo.account.NativeContactHelper;
import com.elvavo.json.ElvavoJson;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DBNativeContact extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.NativeContact;
	protected final static String tableName = table.getTableName();
	/**
	 * Shared across all instances; it is compiled on the first getInsertStatement call against the
	 * database returned by ElvavoDB.openWritableDatabase, and onChange sets it back to null so the
	 * next call compiles it again.
	 */
	protected static SQLiteStatement statement;
	
	//_id, version, contactId, pinYinName, displayName, contactUid, elvavoPhoneCollection, nativePhoneCollection, emailCollection
	private final static String[] columns = new String[] { "_id", "version", "contactId", "pinYinName", "displayName", "contactUid", "elvavoPhoneCollection", "nativePhoneCollection", "emailCollection" };

	protected DBNativeContact() {
	}
	
	protected static void createTable(SQLiteDatabase db) {
		//_id, version, contactId, pinYinName, displayName, contactUid, elvavoPhoneCollection, nativePhoneCollection, emailCollection
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("version INTEGER DEFAULT -1,");		
		sb.append("contactId INTEGER NOT NULL,");
		sb.append("pinYinName VARCHAR,");
		sb.append("displayName VARCHAR,");
		sb.append("contactUid VARCHAR,");
		sb.append("elvavoPhoneCollection VARCHAR,");
		sb.append("nativePhoneCollection VARCHAR,");
		sb.append("emailCollection VARCHAR");
		sb.append(");");
		
		String sql = sb.toString();
		
		Log.verbose(tableName, "sql:" + sql);
		try {
			// The indexes are built inside the same try, so a failure in either the table or an
			// index is logged under the same create message and the remaining steps are skipped.
			db.execSQL(sql);
			createIndexes(db);
		} catch (Exception ex) {
			Log.error("Error on create " + DBNativeContact.class.getSimpleName(), ex);
		}
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

    @Override
	public String[] getInsertColumns() {
		return columns;
	}

	@Override
	public void onChange() {
		statement = null;
	}

	@Override
	public SQLiteStatement getInsertStatement() {
		if (statement == null) {
			statement = compileInsert(ElvavoDB.openWritableDatabase(), tableName, columns);
		}
		return statement;
	}
	
	@Override
	public boolean isStatementCached() {
		return true;
	}
	
	private static void createIndexes(SQLiteDatabase db) {
		String sql = ElvavoDB.createIndexSql(tableName, "contactId");
		db.execSQL(sql);
		
		sql = ElvavoDB.createIndexSql(tableName, "version");
		db.execSQL(sql);
	}
	
	/**
	 * Only the two rebuild migrations call this; createTable on its own leaves
	 * nativePhoneCollection without an index.
	 */
	private static void createPhoneIndex(SQLiteDatabase db) {
		String sql = ElvavoDB.createIndexSql(tableName, "nativePhoneCollection");
		db.execSQL(sql);
	}
	
	protected static void dropTable(SQLiteDatabase db) {
		// The index drops sit in their own try, so a failed index drop is logged and the table
		// drop below still runs.
		try {
			String sql = ElvavoDB.dropIndexSql(tableName, "contactId");
			db.execSQL(sql);
			
			sql = ElvavoDB.dropIndexSql(tableName, "version");
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.error("Error on drop index " + DBNativeContact.class.getSimpleName(), ex);
		}
		
		try {
			String sql = ElvavoDB.dropTableSql(tableName);
			db.execSQL(sql);			
		} catch (Exception ex) {
			Log.error("Error on drop " + DBNativeContact.class.getSimpleName(), ex);
		}
	}

	/**
	 * Adds phoneSetVersion, which createTable does not define, so a table later rebuilt by
	 * updateTable137 or updateTable142 no longer has this column.
	 */
	public static void updateTable111(SQLiteDatabase db) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE ");
			sb.append(tableName);
			sb.append(" ADD COLUMN phoneSetVersion VARCHAR");
			
			db.execSQL(sb.toString());
		} catch (Exception e) {
			Log.error("Exception -- updateTable111 - ", e);
		}
	}
	
	public static void updateTable136(SQLiteDatabase db) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE ");
			sb.append(tableName);
			sb.append(" ADD COLUMN contactUid VARCHAR");
			
			db.execSQL(sb.toString());
		} catch (Exception e) {
			Log.error("Exception ---- updateTable136: ", e);
		}
	}
	
	public static void updateTable137(SQLiteDatabase db) {
		try {
			// Rebuilding discards every stored row; the table comes back empty with the current
			// column set, its two indexes and the phone index.
			dropTable(db);
			createTable(db);
			createPhoneIndex(db);
		} catch (Exception e) {
			Log.error("Exception -- updateTable137 - ", e);
		}
	}
	
	public static void updateTable142(SQLiteDatabase db) {
		try {
			dropTable(db);
			createTable(db);
			createPhoneIndex(db);
		} catch (Exception e) {
			Log.error("Exception -- updateTable142 - ", e);
		}
	}

    /**
     * Deletes multiple entries in one shot
     * @param contactUidList List of contact uids to be deleted
     * @return Return the number of rows deleted
     */
    public static int deleteByContactUids(Collection<String> contactUidList) {
        // One placeholder per uid keeps the values as bound arguments; for example, three uids
        // give contactUid IN (?,?,?) with the uids passed as whereArgs in collection order.
        final String where = "contactUid IN (" + TextUtils.join(",", Collections.nCopies(contactUidList.size(), "?")) + ")";
        final String[] whereArgs = contactUidList.toArray(new String[contactUidList.size()]);
        return ManagedObjectContext.delete(DBNativeContact.table, where, whereArgs);
    }

    public static int deleteAll() {
        // No where clause or arguments are passed, so no row filter is applied.
        return ManagedObjectContext.delete(DBNativeContact.table, null, null);
    }

    public long getContactId() {
		String value = getString("contactId");
		// Returns -1 when the column is unset; a non-numeric value is not caught here, so
		// Long.parseLong throws NumberFormatException, unlike in getVersion.
		return (value != null) ? Long.parseLong(value) : -1;			
	}
	
	public void setContactId(long contactId) {
		setValue("contactId", Long.valueOf(contactId));
	}
	
	public void setContactUid(String contactUid) {
		setValue("contactUid", contactUid);
	}
	
	public String getContactUid() {
		return getString("contactUid");
	}
	
	public int getVersion() {
		// A missing value and an unparsable one both yield -1, which is also the column default,
		// so callers cannot tell these cases apart.
		String value = getString("version");
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Log.error("Failed parsing contact version with value " + value);
				return -1;
			}
		}

		return -1;
	}
	
	public Set<String> getNativePhones() {
		try {
			// The column holds a JSON array; null means no value was stored, and a parse failure
			// is logged and also reported as null.
			String values = getString("nativePhoneCollection");
			if(values != null){
				return ElvavoJson.objectMapperWithNonNull().readValue(values,HashSet.class);			
			}else{
				return null;
			}
		} catch (IOException e) {
			Log.error("Error",e);
		}
		return null;
	}
	
	public Set<String> getElvavoPhones() {
		try {
			String values = getString("elvavoPhoneCollection");
			if (values != null) {
				return ElvavoJson.objectMapperWithNonNull().readValue(values,HashSet.class);						
			} else {
				return null;
			}
		} catch (IOException e) {
			Log.error("Error", e);
		}
		return null;		
	}
	
	public void setNativePhones(Set<String> set){
		try {
			// On a serialization error setValue is never reached, so the column keeps its previous
			// value and only a log entry records the failure.
			setValue("nativePhoneCollection", ElvavoJson.objectMapperWithNonNull().writeValueAsString(set));
		} catch (JsonProcessingException e) {
			Log.error("Error",e );
		}
	}
	
	public void setElvavoPhones(Set<String> set) {
		try {
			setValue("elvavoPhoneCollection", ElvavoJson.objectMapperWithNonNull().writeValueAsString(set));
		} catch (JsonProcessingException e) {
			Log.error("Error",e );
		}
	}
	
	public void setEmails(Set<String> set) {
		try {
			setValue("emailCollection", ElvavoJson.objectMapperWithNonNull().writeValueAsString(set));
		} catch (JsonProcessingException e) {
			Log.error("Error",e );
		}
	}

	public void setVersion(int version) {
		setValue("version", Integer.valueOf(version));
	}

	private void setPinYinName(String pinYinName) {
		setValue("pinYinName", pinYinName);
	}
	
	public String getDisplayName() {
		return getString("displayName");
	}

	public void setDisplayName(String displayName) {
		// pinYinName is derived from the display name here, and its setter is private, so this
		// method is the only place where either column changes, and it always updates both
		// together.
		String pinYinName = NativeContactHelper.getSectionKey(displayName);
		setPinYinName(pinYinName);
		setValue("displayName", displayName);
	}
}
