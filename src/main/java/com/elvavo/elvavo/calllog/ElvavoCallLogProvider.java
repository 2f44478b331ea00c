package com.elvavo.elvavo.calllog;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;
import com.elvavo.elvavo.main.ApplicationClass;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Content provider over the encrypted call history database. Every read and write opens the
 * database with ElvavoDB.databaseKey.
 */
public class ElvavoCallLogProvider extends ContentProvider {

	final static String logTag = ElvavoCallLogProvider.class.getSimpleName();

	private static Uri contentUri;
	private UriMatcher uriMatcher;

	private ElvavoCallLogProvider$OpenHelper dbHelper;

	/**
	 * Built on first use and cached. The authority comes from the application package, so
	 * ApplicationClass must be initialized before the first call.
	 */
	public static Uri getContentUri() {
		if (contentUri == null) {
			contentUri = Uri.parse("content://" + getAuthority() + "/");
		}
		return contentUri;
	}

	private static String getAuthority() {
		return ApplicationClass.getInstance().getPackageName() + ".calllog.provider";
	}

	/**
	 * Initialize the UriMatcher
	 */
	private void initUriMatcher() {
		String authority = getAuthority();

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The match codes come from ElvavoCallHistoryColumn, and getType maps each one to its MIME
		// type.
		uriMatcher.addURI(authority, "elvavo_call_history", ElvavoCallLogProvider$ElvavoCallHistoryColumn.ALL);
		uriMatcher.addURI(authority, "elvavo_call_history/#", ElvavoCallLogProvider$ElvavoCallHistoryColumn.DETAIL);
		// "#" matches digits only. The path elvavo_call_history/_id/42 splits into the segments
		// [elvavo_call_history, _id, 42], so segment 2 is the row id.
		uriMatcher.addURI(authority, "elvavo_call_history/_id/#", ElvavoCallLogProvider$ElvavoCallHistoryColumn.SPECIFIC_ID);
	}

	/**
	 * Called when the provider is created. Creates the database helper
	 * and the UriMatcher that recognizes the custom URIs.
	 * 
	 */
	@Override
	public boolean onCreate() {
		Log.debug(logTag, "onCreate");

		// Create a helper object to create, open, and/or manage the database
		dbHelper = new ElvavoCallLogProvider$OpenHelper(this, getContext(), "call_log.db", null, 101);
		initUriMatcher();
		return true;
	}

	/**
	 * Copies an unencrypted call log database into an encrypted one and
	 * puts it in place of the original file.
	 */
	public static void encryptCallLogDatabase(Context context) throws IOException {

		File originalFile = context.getDatabasePath("call_log.db");

		// Does nothing when no call log file exists yet.
		if (originalFile.exists()) {
			SQLiteDatabase db = null;
			SQLiteDatabase newDb = null;
			File newFile = null;

			try {
				// The encrypted copy is built in the cache directory and renamed over the original
				// only at the end.
				newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
				db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

				// Attach, export, then detach, in that order. The detach must run before the
				// source is closed, or the export target stays bound to it.
				db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(),
						ElvavoDB.databaseKey));
				db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
				db.rawExecSQL("DETACH DATABASE encrypted;");

				// The schema version is copied by hand so the helper sees the same version on the
				// encrypted file and does not run onUpgrade again.
				int version = db.getVersion();
				db.close();

				// Set to null so the finally block does not close it a second time.
				db = null;

				newDb = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), ElvavoDB.databaseKey, null,
						SQLiteDatabase.OPEN_READWRITE);
				newDb.setVersion(version);
				newDb.close();

				newDb = null;

				// The return values of delete and rename are not checked.
				originalFile.delete();
				newFile.renameTo(originalFile);
			} catch (Exception e) {
				e.printStackTrace();
				if (newFile != null)
					newFile.delete();
			} finally {
				if (db != null)
					db.close();
				if (newDb != null)
					newDb.close();
			}
		}
	}

	/**
	 * Query the call history table. A URI with a specific id restricts
	 * the result to that record.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		int uriMatchId = uriMatcher.match(uri);
		switch (uriMatchId) {
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.ALL:
			builder.setTables(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME);
			break;
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.DETAIL:
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.SPECIFIC_ID:
			String elvavoCallLogId = uri.getLastPathSegment();
			builder.setTables(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME);
			// The id comes from a "#" segment, so it holds only digits.
			builder.appendWhere(ElvavoCallLogProvider$ElvavoCallHistoryColumn._ID + "=" + elvavoCallLogId);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		Cursor c = builder.query(dbHelper.getReadableDatabase(ElvavoDB.databaseKey), projection, selection, selectionArgs,
				null, null, sortOrder);

		// The cursor watches the request URI, so a notifyChange on this URI refreshes it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Return the MIME type for the URI request.
	 */
	@Override
	public String getType(Uri uri) {

		Log.debug(logTag, "getType");

		switch (uriMatcher.match(uri)) {
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.ALL:
			return ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTENT_TYPE;
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.DETAIL:
			return ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTENT_ITEM_TYPE;
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.SPECIFIC_ID:
			return ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTENT_ITEM_ID_TYPE;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * Insert a record into the database. Throw an exception if the record
	 * can not be inserted.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues contentvalues) {

		// Only the table URI accepts inserts. Row URIs are rejected.
		SQLiteDatabase db = dbHelper.getWritableDatabase(ElvavoDB.databaseKey);
		long record = 0;
		Uri recordUri;

		switch (uriMatcher.match(uri)) {
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.ALL:
			record = db.insert(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME,
					null, contentvalues);
			// The returned URI is the table URI plus the new row id. For example, row 7 gives
			// elvavo_call_history/7, which matches DETAIL.
			recordUri = ContentUris.withAppendedId(ElvavoCallLogProvider$ElvavoCallHistoryColumn.getContentUri(), record);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// db.insert returns -1 on failure, and any value that is not positive is treated as a
		// failure.
		if (record > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			return recordUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	/**
	 * Delete a record from the database.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase(ElvavoDB.databaseKey);

		int count = 0;

		// A null selection on the table URI deletes every row.
		switch (uriMatcher.match(uri)) {
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.ALL:
			count = db.delete(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, selection,
					selectionArgs);
			break;
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.DETAIL:
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.SPECIFIC_ID:
			// The id test is joined to the caller's selection with AND, and the selection is
			// wrapped in parentheses so an OR inside it cannot reach other rows.
			String elvavoCallLogId = uri.getLastPathSegment();
			count = db.delete(
					ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME,
					ElvavoCallLogProvider$ElvavoCallHistoryColumn._ID + "=" + elvavoCallLogId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Update a record in the database.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs) {
		Log.debug(logTag, "Update");

		SQLiteDatabase db = dbHelper.getWritableDatabase(ElvavoDB.databaseKey);

		int count = 0;

		switch (uriMatcher.match(uri)) {
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.ALL:
			count = db.update(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME,
					contentvalues, selection, selectionArgs);
			break;
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.DETAIL:
		case ElvavoCallLogProvider$ElvavoCallHistoryColumn.SPECIFIC_ID:
			// Same id and selection joining as in delete.
			String elvavoCallLogId = uri.getLastPathSegment();
			count = db.update(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME,
					contentvalues, ElvavoCallLogProvider$ElvavoCallHistoryColumn._ID + "=" + elvavoCallLogId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Closes the open database and replaces the helper. The next access reopens the file, or
	 * creates it again with onCreate.
	 */
	public synchronized void resetDatabase() {
		Log.debug(logTag, "Reset Database!");
		dbHelper.close();
		dbHelper = new ElvavoCallLogProvider$OpenHelper(this, getContext(), "call_log.db", null, 101);
	}


	/**
	 * Static function to delete the call log from content provider and also the database file.
	 *
	 * @param context
	 */
	protected static boolean deleteCallLogs(Context context) {
		Log.debug(logTag, "Reset Call Logs and Delete!");
		// getLocalContentProvider returns null unless the provider runs in this process. In that
		// case the reset is skipped.
		ContentProviderClient cpClient = context.getContentResolver().acquireContentProviderClient(getAuthority());
		if (cpClient != null) {
			ElvavoCallLogProvider provider = (ElvavoCallLogProvider) cpClient.getLocalContentProvider();
			if (provider != null) {
				// The database is closed before the file is deleted below.
				provider.resetDatabase();
			}
			cpClient.release();
		}


		Log.debug(logTag, "Delete all Call Logs with Path: "+context.getDatabasePath("call_log.db").toString());

		// Returns false when the file did not exist or could not be removed.
		return context.getDatabasePath("call_log.db").delete();
	}
}
