/*
 * Builds Android Cursors over the app's SQLCipher database and over the platform contacts
 * provider. Nearly all table helpers funnel into queryTable, which opens a writable database and
 * hands off to queryTableWithRetry. That loop retries failed queries on a fresh database handle
 * and returns null once its retries run out. execSqlWithRetry and rawQueryWithRetry use the same
 * counter-and-sleep pattern for raw SQL. User lookups move their cursor to the first row before
 * returning it, while the contact and suggested-profile queries assemble selection strings from
 * bound placeholders plus some literal clauses.
 */
package com.elvavo.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class ElvavoCursorFactory {

	/**
	 * Always opens a new writable database handle; column, grouping and limit arguments pass
	 * straight through to SQLiteDatabase.query.
	 */
	public static Cursor queryTable(ElvavoTable table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {

		// Get DB.
		SQLiteDatabase db = ElvavoDB.openWritableDatabase();

		return queryTableWithRetry(db, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}
	
	/**
	 * A null or closed db is replaced before the first attempt, so callers may pass a stale
	 * handle. IllegalStateException and SQLiteException are logged and retried; any other
	 * exception propagates unchanged.
	 */
	public static Cursor queryTableWithRetry(SQLiteDatabase db, ElvavoTable table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		
		// Get DB.
		if (db == null || !db.isOpen()) {
			db = ElvavoDB.openWritableDatabase();
		}

		// Trace of the counter: it is checked before it is incremented, so attempts run with
		// counter values 0 through 6. That gives seven attempts and six 100 ms sleeps before null
		// is returned.
		int dbRetryNum = 0;
		while (true) {
			try {
				// Get the Cursor.
				Cursor dataCursor = db.query(table.getTableName(), columns,
						selection, selectionArgs, groupBy, having, orderBy,
						limit);

				return dataCursor;
			} catch (IllegalStateException ise) {
				Log.error("IllegalStateException on DB query!!!", ise);
			} catch (SQLiteException sqle) {
				Log.error(sqle.toString());
			}
			
			if (dbRetryNum > 5){
				Log.wtf("Still failed to query DB. After retry : " + dbRetryNum);
				return null;
			}else{
				dbRetryNum ++;
				Log.error("Failed to query DB. Wait for retry. Wait for retry - " + dbRetryNum);
				try {
					// If the sleep is interrupted, the interruption is only logged and the loop
					// still reopens the database and retries.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.error("DB data query wait interrupted!!!", e);
				}
				// We need to get a new DB before trying query again.
				db = ElvavoDB.openWritableDatabase();
				Log.debug("Get a new DB to retry the query.");
			}
		}
	}
	
	/**
	 * Uses the same seven-attempt schedule as queryTableWithRetry but returns nothing, so callers
	 * cannot tell whether the statement eventually ran.
	 */
	public static void execSqlWithRetry(String SQL) {

		// Get DB.
		SQLiteDatabase db = ElvavoDB.openWritableDatabase();

		if (db == null || !db.isOpen()) {
			db = ElvavoDB.openWritableDatabase();
		}

		int dbRetryNum = 0;
		while (true) {
			try {
				db.execSQL(SQL);
				return;
			} catch (IllegalStateException ise) {
				Log.error("IllegalStateException on DB exec!!!", ise);
			}catch(SQLException sqle){
				Log.error("SQLException on DB exec!!!", sqle);
			}
			
			// After the last attempt this returns silently rather than throwing. The statement may
			// simply not have been applied.
			if (dbRetryNum > 5){
				Log.wtf("Still failed to exec DB. After retry : " + dbRetryNum);
				return;
			}else{
				dbRetryNum ++;
				Log.error("Failed to exec DB. Wait for retry. Wait for retry - " + dbRetryNum);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.error("DB data exec wait interrupted!!!", e);
				}
				// We need to get a new DB before trying execSQL again.
				db = ElvavoDB.openWritableDatabase();
				Log.debug("Get a new DB to retry the exec.");
			}
		}
	}
	
	public static Cursor rawQuery(String sql, String[] queryArgs){
		// Get DB.
		SQLiteDatabase db = ElvavoDB.openWritableDatabase();
		return rawQueryWithRetry(db,sql,queryArgs);
	}
	
	/**
	 * Only IllegalStateException is retried here. An SQLiteException from rawQuery propagates
	 * straight to the caller on the first failure.
	 */
	public static Cursor rawQueryWithRetry(SQLiteDatabase db, String sql, String[] queryArgs){
		// Get DB.
		if (db == null || !db.isOpen()) {
			db = ElvavoDB.openWritableDatabase();
		}
		
		int dbRetryNum = 0;
		
		while(true){
			try{
				return db.rawQuery(sql,queryArgs);
			} catch (IllegalStateException ise) {
				Log.error("IllegalStateException on DB query!!!", ise);
				
				if (dbRetryNum > 5){
					Log.wtf("Still failed to query DB. After retry : " + dbRetryNum);
					return null;
				}else{
					dbRetryNum ++;
					Log.error("Failed to query DB. Wait for retry. Wait for retry - " + dbRetryNum);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.error("DB data query wait interrupted!!!", e);
					}
					// We need to get a new DB before trying query again.
					db = ElvavoDB.openWritableDatabase();
					Log.debug("Get a new DB to retry the query.");
				}
			}
		}
	}

	/**
	 * A null or empty orderBy falls back to "_id ASC", so rows always come back in a deterministic
	 * order.
	 */
	public static Cursor queryTableOrdered(SQLiteDatabase db, ElvavoTable table, String selection,
			String[] selectionArgs, String orderBy) {
		if (TextUtils.isEmpty(orderBy))
			return queryTableWithRetry(db, table, null, selection,
					selectionArgs, null, null, "_id ASC", null);
		return queryTableWithRetry(db, table, null, selection, selectionArgs, null,
				null, orderBy, null);
	}

	public static Cursor queryTableByArgs(SQLiteDatabase db, ElvavoTable table,
			String selection, String[] selectionArgs) {
		return queryTableWithRetry(db, table, null, selection, selectionArgs, null, null,
				"_id ASC", null);
	}

	public static Cursor queryTableDefault(ElvavoTable table, String selection,
			String[] selectionArgs) {
		return queryTable(table, null, selection, selectionArgs, null, null,
				"_id ASC", null);
	}

	public static Cursor queryTableSorted(ElvavoTable table, String selection,
			String[] selectionArgs, String orderBy) {
		if (TextUtils.isEmpty(orderBy))
			return queryTable(table, null, selection, selectionArgs, null,
					null, "_id ASC", null);
		return queryTable(table, null, selection, selectionArgs, null, null,
				orderBy, null);
	}

	/**
	 * Passes "1" as the SQL LIMIT, so the cursor holds at most the lowest-_id matching row.
	 */
	public static Cursor queryTableFirst(ElvavoTable table, String selection,
			String[] selectionArgs) {
		return queryTable(table, null, selection, selectionArgs, null, null,
				"_id ASC", "1");
	}

	public static Cursor queryTableColumns(ElvavoTable table, String[] columns,
			String selection, String[] selectionArgs) {
		return queryTable(table, columns, selection, selectionArgs, null, null,
				"_id ASC", null);
	}

	/**
	 * Builds its selection and its single argument from the id through ManagedObject's helpers, so
	 * the filter matches the table's id column.
	 */
	public static Cursor queryTableById(ElvavoTable table, long id) {
		return queryTable(table, null, ManagedObject.idSelection(),
				ManagedObject.toSelectionArgs(id), null, null, "_id ASC", null);
	}

	/**
	 * The jid is normalised with parseBareAddress before matching. The cursor is already
	 * positioned on its first row, but callers must still check getCount, because moveToFirst on
	 * an empty result leaves it unpositioned.
	 */
	public static Cursor findUserByJid(String jid) {
		String formattedJid = ElvavoStringUtils.parseBareAddress(jid);
		Cursor cursor = queryTable(ElvavoTable.ElvavoUser, null, "jid=?",
				new String[] { formattedJid }, null, null,
				"contactId ASC", null);
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * A non-null matchingJid takes precedence, and exclusiveJids is then ignored. For example,
	 * contactId 7 with exclusions ["a","b"] yields "contactId = 7 AND jid NOT IN (?,?)" with args
	 * {"a","b"}.
	 */
	protected static Cursor queryUserByContactIdExcluding(final long contactId,
			final List<String> exclusiveJids, String matchingJid) {

		final StringBuilder sb = new StringBuilder();
		// contactId is a long, so it is appended as a number instead of being bound as an
		// argument.
		sb.append("contactId").append(" = ")
				.append(contactId).append(" AND ")
				.append("jid");

		final String[] selectionArgs;

		if (matchingJid != null) {
			sb.append("=?");
			selectionArgs = new String[] { matchingJid };
		} else {
			if (exclusiveJids != null && exclusiveJids.size() != 0) {
				sb.append(" NOT IN (");

				final StringBuilder sbFilter = new StringBuilder();
				final String[] jidArgs = new String[exclusiveJids.size()];
				int index = 0;

				for (final String exclusiveJid : exclusiveJids) {
					if (index > 0)
						sbFilter.append(',');
					sbFilter.append('?');
					// String.valueOf turns a null list entry into the text "null" instead of
					// failing.
					jidArgs[index++] = String.valueOf(exclusiveJid);
				}
				sb.append(sbFilter);
				sb.append(")");
				selectionArgs = jidArgs;
			} else {
				// SQLite accepts an empty NOT IN list, which is true for every row, so no jid is
				// excluded and no arguments are bound.
				sb.append(" NOT IN ()");
				selectionArgs = null;
			}
		}

		final Cursor cursor = queryTable(ElvavoTable.ElvavoUser, null,
				sb.toString(), selectionArgs, null, null, "jid ASC",
				null);

		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Limited to one row with no ORDER BY, so which row is returned is unspecified when several
	 * share the contactId.
	 */
	protected static Cursor queryUserViewByContactId(long contactId) {
		Cursor cursor = queryTable(ElvavoTable.ElvavoUserView, null,
				"contactId = " + contactId, null,
				null, null, null, "1");
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public static Cursor queryUserViewByJid(String jid) {
		String formattedJid = ElvavoStringUtils.parseBareAddress(jid);
		Cursor cursor = queryTable(ElvavoTable.ElvavoUserView, null, "jid=?",
				new String[] { formattedJid }, null, null, null, "1");
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * The chat type is stored as the enum ordinal, so reordering ElvavoChatType changes which rooms
	 * this filters out.
	 */
	public static Cursor queryActiveChatRooms() {
		return queryTable(
				ElvavoTable.ChatRoom,
				null,
				"type!=?",
				new String[] { String.valueOf(ElvavoChatType.BROADCAST_INVISIBLE.ordinal()) },
				null, null, "lastUpdate DESC", null);
	}

	/**
	 * Sorts by display name and then by account type, and applies no contact-id exclusions.
	 */
	public static Cursor queryNativeContacts(String[] mimeTypes) {
		return queryNativeContactData(mimeTypes, Phone.DISPLAY_NAME
				+ ", " + RawContacts.ACCOUNT_TYPE, null);
	}

	public static Cursor queryNativeContactData(String[] mimeTypes,
			String sortOrder, Set<Long> exclusiveContactIds) {

		final Uri contentUri = ContactsContract.Data.CONTENT_URI;; 
		// Column "version" is named by string rather than by a ContactsContract constant.
		final String[] projection = { 
				Data._ID, 
				Data.CONTACT_ID,
				Data.MIMETYPE, 
				Data.DISPLAY_NAME, 
                Data.DATA1,
                "version",
                RawContacts.ACCOUNT_TYPE
		};

		// Argument order must follow placeholder order: the mime types come first for the MIMETYPE
		// terms, and any excluded ids come after. mimeTypes needs at least one entry, because the
		// first "=?" is always written.
		final ArrayList<String> args = Lists.newArrayList(mimeTypes);
		StringBuilder selection = new StringBuilder();

		// Include mime types
		selection.append("( ");
		selection.append(ContactsContract.Data.MIMETYPE + "=? ");

		// Trace with two mime types: the result is "( mimetype=?  OR mimetype=?  ) ", one
		// placeholder per array element.
		for (int i=1; i<mimeTypes.length; i++) {
			selection.append(" OR ");
			selection.append(ContactsContract.Data.MIMETYPE);
			selection.append("=? ");
		}

		selection.append(" ) ");

		// Exclude contact ids
		if (exclusiveContactIds != null && !exclusiveContactIds.isEmpty()) {

			final Iterator<Long> iterator = exclusiveContactIds.iterator();
			selection.append(" AND ( ") 
					.append(ContactsContract.Data.CONTACT_ID)
					.append(" NOT IN ( ")
					.append("? ");

			// The first id is appended outside the loop so that only later ids get the " , "
			// separator. The isEmpty guard guarantees that next() has an element here.
			args.add(String.valueOf(iterator.next()));

			while (iterator.hasNext()) {
				selection.append(" , ").append("? ");
				args.add(String.valueOf(iterator.next()));
			}
			selection.append(" ) ) ");
		}

		// Reject some account types
		selection.append(" AND ").append(RawContacts.ACCOUNT_TYPE).append(" NOT LIKE 'com.elvavo.%'");
		
		// Reject custom account types listed in the application meta-data
		Context context = ElvavoDB.getContext();
		String packageName = context.getPackageName();
		String rejectedCustomAccountTypes = null;
		
		// Any failure while reading the meta-data is logged and swallowed, and the query still
		// runs. It uses whatever rejection clauses were appended before the failure.
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			
			if (appInfo != null) {
				Bundle metaData = appInfo.metaData;
				// metaData can be null when the app declares no meta-data, in which case the
				// resulting exception lands in the catch below.
				rejectedCustomAccountTypes = metaData.getString("com.elvavo.maaiiconnect.reject.custom.account");	
			}
			
			// The value is split on commas and any surrounding whitespace, so "x.a , x.b" becomes
			// ["x.a","x.b"]. An absent or empty value yields no clauses.
			List<String> rejectedAccountTypes = TextUtils.isEmpty(rejectedCustomAccountTypes) ? 
					Lists.<String>newArrayList() : Arrays.asList(rejectedCustomAccountTypes.split("\\s*,\\s*"));				
			for (String accountType : rejectedAccountTypes) {
				// Account types are inlined as quoted literals rather than bound, so queryArgs
				// holds only the mime types and excluded ids.
				selection.append(" AND ").append(RawContacts.ACCOUNT_TYPE).append(" IS NOT '").append(accountType).append("'");
			}
			
		} catch (Exception e) {
			Log.warn("ElvavoCursorFactory", "Handle account type blacklist error", e);
		}
		
		final String queryString = selection.toString();
		final String[] queryArgs = args.toArray(new String[0]);

		Log.debug("nativeContactQuery : " + queryString);
		// Reads from the contacts provider through the ContentResolver rather than the app
		// database, so none of the retry logic applies here.
		return context.getContentResolver().query(contentUri, projection, 
				queryString, queryArgs, sortOrder);
	}

	/**
	 * Filters on promoted = "0" and orders by "sequence ASC" when orderBy is null.
	 * queryPromotedProfiles differs only in binding "1".
	 */
	public static Cursor queryNonPromotedProfiles(String orderBy) {

		if (orderBy == null) {
			orderBy = "sequence ASC";
		}
		
		String selection = "promoted=?" ;
		String[] selectionArgs = new String[]{String.valueOf(0)};
		return querySuggestedProfiles(selection, selectionArgs, orderBy, null);
	}

	public static Cursor queryPromotedProfiles(String orderBy) {

		if (orderBy == null) {
			orderBy = "sequence ASC";
		}
		
		String selection = "promoted=?";
		String[] selectionArgs = new String[]{String.valueOf(1)};
		return querySuggestedProfiles(selection, selectionArgs, orderBy, null);
	}
	
	/**
	 * The caller's selection, when present, is joined with AND in front of a subquery. For
	 * example, "promoted=?" becomes "promoted=? AND <suggested>.jid NOT IN ( SELECT jid FROM
	 * <user> )", which drops any profile whose jid already appears in the user table. The table
	 * names come from getTableName.
	 */
	public static Cursor querySuggestedProfiles(String selection, String[] selectionArgs, String orderBy, String limit) {
		
		StringBuilder sb = new StringBuilder();
		if (!Strings.isNullOrEmpty(selection)) {
			sb.append(selection).append(" AND ");
		}
		
		// Skip suggested profiles that are already Elvavo users
		sb.append(ElvavoTable.SuggestedProfile.getTableName()).append(".")
		.append("jid").append(" NOT IN ( SELECT ")
		.append("jid").append(" FROM ")
		.append(ElvavoTable.ElvavoUser.getTableName()).append(" )" );		
		
		selection = sb.toString();
		return queryTable(ElvavoTable.SuggestedProfile, null, selection, selectionArgs, null, null, orderBy, limit);
	}
}
