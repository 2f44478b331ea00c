/*
 * Maps rows of the Elvavo user table: it creates the table and its indexes, adds the address-book
 * column with ALTER TABLE, and reads and writes columns through ManagedObject's getString and
 * setValue. Inserts reuse one compiled statement shared by every instance. getInsertStatement
 * compiles it on first use, and onChange clears it so the next call recompiles. The display name
 * comes from a native contact matched by phone, then the user profile matched by jid.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DBElvavoUser extends ManagedObject implements IElvavoUser {

	public static final ElvavoTable table = ElvavoTable.ElvavoUser;
	protected static final String tableName = table.getTableName();
	/**
	 * The insert columns leave out _id and addressBookIntegrationRawId, so inserted rows get an
	 * autoincrement id and the -1 default.
	 */
	private static final String[] columnNames = 
		{ 
			"version", 
			"carrier", 
			"contactId", 
			"jid", 
			"phone", 
			"verified", 
			"status" };
	/**
	 * Static, so all instances share this cached insert statement despite its name.
	 */
	protected static SQLiteStatement selectStatement = null;

	protected DBElvavoUser() {

	}

	protected static void createTable(final SQLiteDatabase db) {
		// UNIQUE(contactId, jid) allows one jid under several contact ids but rejects the same
		// pair twice.
		final String createSQL =
			"CREATE TABLE " + tableName + " (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +

			"version" + " INTEGER," +
			"carrier" + " VARCHAR," +
			"contactId" + " INTEGER NOT NULL," +
			"jid" + " VARCHAR NOT NULL," +
			"phone" + " VARCHAR," +
			"verified" + " VARCHAR," +
			"status" + " VARCHAR," +
			"addressBookIntegrationRawId" + " INTEGER DEFAULT -1 NOT NULL," +

			"UNIQUE(" + "contactId" + "," + "jid" + "));";

		try {
			db.execSQL( createSQL );
			// Indexes are built only after the table succeeds; a failing index skips the ones
			// after it, and the error is only logged.
			createIndexes(db);
		} catch (Exception e) {
			Log.error( "Error on create DBElvavoUser", e );
		}
	}

	private static void createIndexes(final SQLiteDatabase db) {
		db.execSQL( ElvavoDB.createIndexSql( tableName, "contactId" ) );
		db.execSQL( ElvavoDB.createIndexSql( tableName, "jid" ) );
		db.execSQL( ElvavoDB.createIndexSql( tableName, "phone" ) );
		db.execSQL( ElvavoDB.createIndexSql( tableName, "version" ) );
	}

	protected static void addAddressBookIntegrationColumn(final SQLiteDatabase db) {
		// Same definition as in createTable; if the column already exists, SQLite rejects the
		// statement and the error is only logged.
		String alertStmt = "ALTER TABLE " + tableName + " ADD COLUMN " + "addressBookIntegrationRawId"
				+ " INTEGER DEFAULT -1 NOT NULL";
		try {
			db.execSQL( alertStmt );
		} catch (Exception e) {
			Log.error( "exception -- updateTable104 ", e );
		}
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	@Override
	public String[] getInsertColumns() {
		return columnNames;
	}

	@Override
	public void onChange() {
		selectStatement = null;
	}

	@Override
	public SQLiteStatement getInsertStatement() {
		if ( selectStatement == null ) {
			final SQLiteDatabase db = ElvavoDB.openWritableDatabase();
			selectStatement = compileInsert( db, tableName, columnNames );
		}
		return selectStatement;
	}

	public void setCarrier(final String carrier) {
		setValue("carrier", carrier);
	}

	@Override
	public long getContactId() {
		final String contactId = getString( "contactId" );
		// A null contactId gives 0, which hasNativeContact treats as no contact; non-numeric text
		// throws NumberFormatException.
		return contactId != null ? Long.parseLong( contactId ) : 0;
	}

	public void setContactId(final long contactId) {
		setValue("contactId", contactId);
	}

	@Override
	public String getDisplayName() {

		// hasNativeContact already looked the phone up, so findByPhone runs a second time here;
		// the raw phone is the last fallback.
		if (hasNativeContact()) {
			final String phone = getPhone();
			final DBNativeContact c = ManagedObjectFactory$NativeContact.findByPhone( phone );
            if (c != null) {
                return c.getDisplayName();
            }

			DBUserProfile userProfile = ManagedObjectFactory$UserProfile.findByJid( getJid() );
			if (userProfile != null ) {
				return userProfile.getName();
			}

            return phone;
        } else {
            // Without a native contact, this may return null when no profile matches the jid.
            return getProfileName();
        }
	}

	public String getProfileName() {

		DBUserProfile userProfile = ManagedObjectFactory$UserProfile.findByJid( getJid() );

		if (userProfile != null ) {
			return userProfile.getName();
		}
		return null;
	}

	@Override
	public String getJid() {
		return getString( "jid" );
	}

	public void setJid(final String jid) {
		setValue("jid", jid);
	}

	public String getPhone() {
		return getString( "phone" );
	}

	public void setPhone(final String phone) {
		setValue("phone", phone);
	}

	public String getStatus() {
		return getString( "status" );
	}

	public void setStatus(final String status) {
		setValue("status", status);
	}

	@Override
	public boolean isVerified() {
		final String verified = getString( "verified" );
		// setVerified stores 1 or 0; any non-null value other than "0" counts as verified, so "1"
		// gives true and null gives false.
		return verified != null && !"0".equals(verified);
	}

	public void setVerified(final boolean verified) {
		setValue("verified", verified ? 1 : 0);
	}

	// A native contact is only looked up (by phone) when a contact id is set
	public boolean hasNativeContact() {
		DBNativeContact nativeContact = null;
        final long contactId = getContactId();
        // A contact id of 0 (unset) or below skips the phone lookup, so the method returns false.
        if (contactId > 0) {
            final String phone = getPhone();

            nativeContact = ManagedObjectFactory$NativeContact.findByPhone( phone );
        }
		return nativeContact != null;
	}

	public long getAddressBookIntegrationRawId() {
		final String rawId = getString("addressBookIntegrationRawId");
		// -1 matches the column default, used when no raw id is stored.
		return rawId != null ? Long.parseLong(rawId) : -1L;
	}

	public void setAddressBookIntegrationRawId(final long rawId) {
		setValue("addressBookIntegrationRawId", rawId);
	}

	@Override
	public boolean isStatementCached() {
		return true;
	}
}
