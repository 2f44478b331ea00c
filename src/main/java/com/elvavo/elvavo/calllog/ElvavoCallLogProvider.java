/*
 * Exposes one SQLCipher-encrypted table of call history records through the Android
 * ContentProvider interface. A UriMatcher sorts incoming URIs into a whole-table code and two
 * single-row codes. For a single row, query, insert, delete and update take the row id from the
 * last path segment, and each of them opens the database through OpenHelper with
 * ElvavoDB.databaseKey. OpenHelper creates the table at schema version 101 and upgrades older
 * files, including copying rows from a legacy table whose type codes CallLogsColumns translates.
 * The static helpers work on the database file directly, and deleteCallLogs resets the running
 * provider's helper before removing the file.
 */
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
import android.provider.BaseColumns;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.elvavo.utils.ElvavoStringUtils;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Content provider over the encrypted call history database. Every read and write opens the
 * database with ElvavoDB.databaseKey.
 */
public class ElvavoCallLogProvider extends ContentProvider {

	/**
	 * Tag used by the provider and by all three nested classes for logging.
	 */
	final static String logTag = ElvavoCallLogProvider.class.getSimpleName();

	private static Uri contentUri;
	private UriMatcher uriMatcher;

	private OpenHelper dbHelper;

	public static Uri getContentUri() {
		if (contentUri == null) {
			contentUri = Uri.parse("content://" + getAuthority() + "/");
		}
		return contentUri;
	}

	/**
	 * The matcher in initUriMatcher and the provider lookup in deleteCallLogs both depend on this
	 * string, so it must match the authority the provider is registered under.
	 */
	private static String getAuthority() {
		return ApplicationClass.getInstance().getPackageName() + ".calllog.provider";
	}

	/**
	 * Initialize the UriMatcher
	 */
	private void initUriMatcher() {
		String authority = getAuthority();

		// With NO_MATCH as root, an unregistered URI matches -1, so every switch below falls to
		// its default branch and throws IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The match codes come from ElvavoCallHistoryColumn, and getType maps each one to its MIME
		// type.
		uriMatcher.addURI(authority, "elvavo_call_history", ElvavoCallHistoryColumn.ALL);
		// Matches elvavo_call_history/42, whose last segment is the row id, as it is for
		// SPECIFIC_ID.
		uriMatcher.addURI(authority, "elvavo_call_history/#", ElvavoCallHistoryColumn.DETAIL);
		// "#" matches digits only. The path elvavo_call_history/_id/42 splits into the segments
		// [elvavo_call_history, _id, 42], so segment 2 is the row id.
		uriMatcher.addURI(authority, "elvavo_call_history/_id/#", ElvavoCallHistoryColumn.SPECIFIC_ID);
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
		dbHelper = new OpenHelper(this, getContext(), "call_log.db", null, 101);
		// Every CRUD method calls uriMatcher.match, so the matcher must exist before the provider
		// serves requests; the helper does not open the file here, and its onCreate or onUpgrade
		// runs on the first getReadableDatabase or getWritableDatabase call.
		initUriMatcher();
		// Returning true reports to Android that the provider loaded.
		return true;
	}

	/**
	 * Copies an unencrypted call log database into an encrypted one and
	 * puts it in place of the original file.
	 */
	public static void encryptCallLogDatabase(Context context) throws IOException {

		// When no database file exists at this path, nothing is done.
		File originalFile = context.getDatabasePath("call_log.db");

		if (originalFile.exists()) {
			SQLiteDatabase db = null;
			SQLiteDatabase newDb = null;
			File newFile = null;

			try {
				// The temporary file in the cache directory receives the encrypted copy, so a
				// failed export never touches the original.
				newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
				db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

				// Attaching with KEY makes the attached file encrypted with databaseKey,
				// sqlcipher_export copies the main database into it, and it is detached before the
				// handles are closed.
				db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(),
						ElvavoDB.databaseKey));
				db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
				db.rawExecSQL("DETACH DATABASE encrypted;");

				// The version is read before closing and written to the new file, so the helper
				// sees the same schema version; at version 0 SQLiteOpenHelper would run onCreate
				// on the file instead of treating it as existing.
				int version = db.getVersion();
				db.close();

				// Clearing the reference stops the finally block from closing the same handle
				// twice.
				db = null;

				newDb = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), ElvavoDB.databaseKey, null,
						SQLiteDatabase.OPEN_READWRITE);
				newDb.setVersion(version);
				newDb.close();

				newDb = null;

				// After the swap, the helper's later opens with databaseKey read the encrypted
				// copy under the usual name.
				originalFile.delete();
				newFile.renameTo(originalFile);
			} catch (Exception e) {
				e.printStackTrace();
				if (newFile != null)
					newFile.delete();
			} finally {
				// Closes whichever handle was still open when an exception interrupted the steps.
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
		case ElvavoCallHistoryColumn.ALL:
			builder.setTables(ElvavoCallHistoryColumn.TABLE_NAME);
			break;
		case ElvavoCallHistoryColumn.DETAIL:
		// Both codes end in the numeric id, so getLastPathSegment returns "42" for
		// elvavo_call_history/42 and for elvavo_call_history/_id/42.
		case ElvavoCallHistoryColumn.SPECIFIC_ID:
			String elvavoCallLogId = uri.getLastPathSegment();
			builder.setTables(ElvavoCallHistoryColumn.TABLE_NAME);
			// SQLiteQueryBuilder combines this clause with the caller's selection using AND, so
			// the caller can only narrow the single-row result.
			builder.appendWhere(ElvavoCallHistoryColumn._ID + "=" + elvavoCallLogId);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// No GROUP BY or HAVING is applied, and the caller's selectionArgs bind only the
		// placeholders in the caller's selection.
		Cursor c = builder.query(dbHelper.getReadableDatabase(ElvavoDB.databaseKey), projection, selection, selectionArgs,
				null, null, sortOrder);

		// Registers the cursor for this URI, so notifyChange calls from insert, delete and update
		// prompt observers to requery.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Return the MIME type for the URI request.
	 */
	@Override
	public String getType(Uri uri) {

		Log.debug(logTag, "getType");

		// Maps each match code to its own MIME type: a dir type for the table and two item types
		// for the two single-row forms.
		switch (uriMatcher.match(uri)) {
		case ElvavoCallHistoryColumn.ALL:
			return ElvavoCallHistoryColumn.CONTENT_TYPE;
		case ElvavoCallHistoryColumn.DETAIL:
			return ElvavoCallHistoryColumn.CONTENT_ITEM_TYPE;
		case ElvavoCallHistoryColumn.SPECIFIC_ID:
			return ElvavoCallHistoryColumn.CONTENT_ITEM_ID_TYPE;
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

		// The database is opened before the URI is checked, so an unsupported URI still opens it
		// before throwing.
		SQLiteDatabase db = dbHelper.getWritableDatabase(ElvavoDB.databaseKey);
		// SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so the
		// record > 0 test below separates success from failure.
		long record = 0;
		Uri recordUri;

		switch (uriMatcher.match(uri)) {
		case ElvavoCallHistoryColumn.ALL:
			record = db.insert(ElvavoCallHistoryColumn.TABLE_NAME,
					null, contentvalues);
			// The returned URI is the table URI plus the new row id. For example, row 7 gives
			// elvavo_call_history/7, which matches DETAIL.
			recordUri = ContentUris.withAppendedId(ElvavoCallHistoryColumn.getContentUri(), record);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		if (record > 0) {
			// Observers are notified on the URI the caller passed, not on the new row URI.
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

		switch (uriMatcher.match(uri)) {
		case ElvavoCallHistoryColumn.ALL:
			// A null selection deletes every row in the table, and the returned count is the
			// number removed.
			count = db.delete(ElvavoCallHistoryColumn.TABLE_NAME, selection,
					selectionArgs);
			break;
		case ElvavoCallHistoryColumn.DETAIL:
		case ElvavoCallHistoryColumn.SPECIFIC_ID:
			String elvavoCallLogId = uri.getLastPathSegment();
			// The caller's selection is added in parentheses after the id test, so "isNew=1 OR
			// isNew=0" on row 42 becomes "_id=42 AND (isNew=1 OR isNew=0)" and cannot reach other
			// rows.
			count = db.delete(
					ElvavoCallHistoryColumn.TABLE_NAME,
					ElvavoCallHistoryColumn._ID + "=" + elvavoCallLogId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// The notification is sent even when no row was deleted.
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
		case ElvavoCallHistoryColumn.ALL:
			count = db.update(ElvavoCallHistoryColumn.TABLE_NAME,
					contentvalues, selection, selectionArgs);
			break;
		case ElvavoCallHistoryColumn.DETAIL:
		case ElvavoCallHistoryColumn.SPECIFIC_ID:
			String elvavoCallLogId = uri.getLastPathSegment();
			// Builds the where clause the same way as delete, so an update through a row URI
			// touches at most that row.
			count = db.update(ElvavoCallHistoryColumn.TABLE_NAME,
					contentvalues, ElvavoCallHistoryColumn._ID + "=" + elvavoCallLogId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// As in delete, observers are notified whether or not a row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Closes the open connection and installs a fresh helper, so the next request reopens the
	 * file; being synchronized, it cannot run while a query, insert, delete or update is in
	 * progress.
	 */
	public synchronized void resetDatabase() {
		Log.debug(logTag, "Reset Database!");
		dbHelper.close();
		dbHelper = new OpenHelper(this, getContext(), "call_log.db", null, 101);
	}


	/**
	 * Static function to delete the call log from content provider and also the database file.
	 *
	 * @param context
	 */
	protected static boolean deleteCallLogs(Context context) {
		Log.debug(logTag, "Reset Call Logs and Delete!");
		// Looks the provider up by the same authority string; the client is null when no provider
		// is registered for it.
		ContentProviderClient cpClient = context.getContentResolver().acquireContentProviderClient(getAuthority());
		if (cpClient != null) {
			// getLocalContentProvider returns the object only when the provider lives in this
			// process, and the reset is skipped otherwise.
			ElvavoCallLogProvider provider = (ElvavoCallLogProvider) cpClient.getLocalContentProvider();
			if (provider != null) {
				provider.resetDatabase();
			}
			cpClient.release();
		}


		Log.debug(logTag, "Delete all Call Logs with Path: "+context.getDatabasePath("call_log.db").toString());

		// Returns File.delete's result, which is false when the file does not exist or cannot be
		// removed.
		return context.getDatabasePath("call_log.db").delete();
	}

	/**
	 * Converts the legacy table's numeric "type" code into the result and direction columns of the
	 * new table, and is used only by the migration in OpenHelper.onUpgrade.
	 */
	public static class CallLogsColumns implements BaseColumns {
		// Maps a call type code of the old call log table to a CallResult.
		public static CallResult toCallResult(int callResultType) {

			CallResult result;
			// Codes 0, 1, 2 and 5 become Normal, 3 Missed, 4 and 7 Rejected, and 6 Canceled; an
			// unknown code such as 9 is logged and treated as Normal.
			switch(callResultType) {
			case 0:
			case 1:
			case 2:
			case 5:
				result = CallResult.Normal;
				break;
			case 3:
				result = CallResult.Missed;
				break;
			case 4:
			case 7:
				result = CallResult.Rejected;
				break;
			case 6:
				result = CallResult.Canceled;
				break;
			default:
				Log.error(ElvavoCallLogProvider.logTag, "Cannot resolve callResultType : " + callResultType);
				result = CallResult.Normal;
				break;
			}
			return result;
		}

		// Tells whether a call type code of the old call log table stands for an incoming call.
		public static boolean isIncomingCall(int callResultType) {
			boolean result;
			// Only codes 1 and 3 count as incoming, so code 3 yields an incoming Missed call; an
			// unknown code is logged and treated as outgoing.
			switch(callResultType) {
			case 1:
			case 3:
				result = true;
				break;
			case 0:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
				result = false;
				break;
			default:
				Log.error(ElvavoCallLogProvider.logTag, "Cannot resolve callResultType : " + callResultType);
				result = false;
				break;
			}
			return result;
		}
	}

	/**
	 * Contract for the elvavo_call_history table: URI match codes, MIME types and column names.
	 */
	public static class ElvavoCallHistoryColumn implements BaseColumns {

		/*
		 * Static Members
		 */
		public static final int ALL = 2;
		/**
		 * These codes are registered in initUriMatcher and switched on in every CRUD method, so
		 * they must stay distinct from each other and from NO_MATCH.
		 */
		public static final int DETAIL = 3;
		public static final int SPECIFIC_ID = 4;
		public static final String TABLE_NAME = "elvavo_call_history";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elvavo.call_history";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.elvavo.call_history";
		public static final String CONTENT_ITEM_ID_TYPE = "vnd.android.cursor.item/vnd.elvavo.call_history.id";

		/*
		 * Database Columns
		 */
		public static final String CONTACT_PHONE = "contactPhone";
		public static final String CONTACT_CARRIER = "contactCarrier";
		public static final String CONTACT_SOCIAL_IDENTITY = "contactSocialIdentity";
		public static final String CONTACT_SOCIAL_NETWORK = "contactSocialNetwork";	// SocialNetworkType
		public static final String CONTACT_NAME = "contactName";
		public static final String CALL_DATE = "callDate";
		public static final String CALL_DURATION = "callDuration";
		public static final String CALL_COST = "callCost";
		/**
		 * Holds the CallResult constant's name() string, e.g. "Missed", as written by the
		 * migration.
		 */
		public static final String CALL_RESULT = "callResult";	// CallResult
		public static final String CALL_MEDIA = "callMedia";	// CallMedia
		public static final String IS_INCOMING = "isIncoming";
		public static final String CALL_ID = "callId";
		public static final String IS_NEW = "isNew";

		private static final Uri contentUri = Uri.withAppendedPath(ElvavoCallLogProvider.getContentUri(), ElvavoCallHistoryColumn.TABLE_NAME);

		public static Uri getContentUri() {
			return contentUri;
		}

		/**
		 * Returns the same string as the outer getAuthority, and the two must stay identical.
		 */
		public static String getAuthority() {
			return ApplicationClass.getInstance().getPackageName() + ".calllog.provider";
		}
	}

	/**
	 * A helper class to manage database creation and version management.
	 */
	static class OpenHelper extends SQLiteOpenHelper {

		final ElvavoCallLogProvider provider;

		public OpenHelper(ElvavoCallLogProvider provider, Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			// SQLiteOpenHelper compares the file's stored version with the version passed here
			// (101 from the provider) to choose between onCreate and onUpgrade.
			super(context, name, factory, version);
			this.provider = provider;
		}

		/**
		 * Runs for a file at version 0, and onUpgrade also calls it for versions below 100 so the
		 * table exists before legacy rows are copied in.
		 */
		@Override
		public void onCreate(SQLiteDatabase p_db) {
			Log.debug(ElvavoCallLogProvider.logTag, "onCreate");

			p_db.execSQL("CREATE TABLE " + ElvavoCallHistoryColumn.TABLE_NAME + " ("
					+ ElvavoCallHistoryColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ ElvavoCallHistoryColumn.CONTACT_PHONE + " VARCHAR NON NULL,"
					+ ElvavoCallHistoryColumn.CONTACT_CARRIER + " VARCHAR,"
					+ ElvavoCallHistoryColumn.CONTACT_SOCIAL_IDENTITY + " VARCHAR,"
					+ ElvavoCallHistoryColumn.CONTACT_SOCIAL_NETWORK + " VARCHAR,"
					+ ElvavoCallHistoryColumn.CONTACT_NAME + " VARCHAR,"
					+ ElvavoCallHistoryColumn.CALL_DATE + " INTEGER,"
					+ ElvavoCallHistoryColumn.CALL_DURATION + " INTEGER,"
					+ ElvavoCallHistoryColumn.CALL_COST + " REAL DEFAULT 0,"
					+ ElvavoCallHistoryColumn.CALL_RESULT + " VARCHAR NON NULL,"
					+ ElvavoCallHistoryColumn.CALL_MEDIA + " VARCHAR,"
					+ ElvavoCallHistoryColumn.IS_INCOMING + " INTEGER,"
					+ ElvavoCallHistoryColumn.CALL_ID + " VARCHAR,"
					+ ElvavoCallHistoryColumn.IS_NEW + " INTEGER"
					+ ");");
			// One index is created for each listed column through ElvavoDB.createIndexSql.
			p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallHistoryColumn.CALL_DATE));
			p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallHistoryColumn.CALL_RESULT));
			p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallHistoryColumn.IS_INCOMING));
			p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallHistoryColumn.CALL_ID));
			p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallHistoryColumn.CONTACT_PHONE));
			p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallHistoryColumn.CONTACT_CARRIER));
		}

		/**
		 * Called when the database needs to be upgraded. The implementation
		 * should use this method to drop tables, add tables, or do anything
		 * else it needs to upgrade to the new schema version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase p_db, int p_oldVersion, int p_newVersion) {
			// Versions below 100 get the full table plus migrated rows, and version 100 only gains
			// the callMedia column.
			Log.debug(ElvavoCallLogProvider.logTag, "onUpgrade: from " + p_oldVersion + " to " + p_newVersion);

			// Migration code
			if (p_oldVersion < 100) {
				// The new table must exist before the copied rows are inserted into it.
				onCreate(p_db);

				Cursor phoneCallLogCursor = null;
				// First of all, migrate oem call log data from OEM table
				try {
					// Reads the legacy rows newest first; if that table is missing, the query
					// throws, the outer catch logs a warning and the upgrade still completes.
					phoneCallLogCursor = p_db.query(
							"oem_calllogs", null, null, null, null, null,
							"date DESC");

					// An empty legacy table makes moveToFirst return false, so nothing is
					// migrated.
					if (phoneCallLogCursor != null && !phoneCallLogCursor.isClosed() && phoneCallLogCursor.moveToFirst()) {
						Log.debug(ElvavoCallLogProvider.logTag, "Old call history data found.");
						// Sized to the row count, so each legacy row fills exactly one slot.
						ContentValues[] callLogCollections = new ContentValues[phoneCallLogCursor.getCount()];

						int index = 0;
						do {
							ContentValues dbValues = new ContentValues();

							long callId = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("_id"));
							String name = phoneCallLogCursor.getString(phoneCallLogCursor.getColumnIndex("name"));
							long date = phoneCallLogCursor.getLong(phoneCallLogCursor.getColumnIndex("date"));
							String socialId = phoneCallLogCursor.getString(phoneCallLogCursor.getColumnIndex("social_id"));
							int isNew = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("new"));
							int duration = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("duration"));

							int oldCallType = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("onoff_type"));
							String number = phoneCallLogCursor.getString(phoneCallLogCursor.getColumnIndex("number"));
							// A number containing "@" is split into a phone and a server name used
							// as the carrier; a plain number keeps the current user's stored
							// carrier.
							boolean isJid = number.contains("@");
							String contactPhone = isJid ? ManagedObjectFactory$ElvavoUser.getPhoneFromJid(number) : number;
							String carrierName = isJid ? ElvavoStringUtils.parseServer(number) : ElvavoDatabase$User.carrier.getString();
							// old call type 1 keeps no carrier
							switch(oldCallType) {
							// Codes 0 and 2 keep the carrier chosen above, and an unknown code is
							// logged and also keeps it.
							case 0:
							case 2:
								break;
							case 1:
								carrierName = null;
								break;
							default:
								Log.error(ElvavoCallLogProvider.logTag, callId + "- Cannot resolve old call type : " + oldCallType);
								break;
							}

							// A single "type" code supplies both the call result and the incoming
							// flag.
							int callTypeId = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("type"));
							CallResult callResult = CallLogsColumns.toCallResult(callTypeId);
							boolean incoming = CallLogsColumns.isIncomingCall(callTypeId);
							dbValues.put(ElvavoCallHistoryColumn.CALL_RESULT, callResult.name());

							dbValues.put(ElvavoCallHistoryColumn.CALL_DATE, date);
							dbValues.put(ElvavoCallHistoryColumn.CALL_ID, callId);
							dbValues.put(ElvavoCallHistoryColumn.CONTACT_NAME, name);
							dbValues.put(ElvavoCallHistoryColumn.CONTACT_PHONE, contactPhone);
							dbValues.put(ElvavoCallHistoryColumn.CONTACT_CARRIER, carrierName);
							// Negative durations are stored as 0, e.g. -5 becomes 0.
							dbValues.put(ElvavoCallHistoryColumn.CALL_DURATION, Math.max(duration, 0));
							dbValues.put(ElvavoCallHistoryColumn.IS_INCOMING, incoming ? 1 : 0);
							dbValues.put(ElvavoCallHistoryColumn.CONTACT_SOCIAL_IDENTITY, socialId);
							// The social network column is filled only for rows that have a social
							// id.
							dbValues.put(ElvavoCallHistoryColumn.CONTACT_SOCIAL_NETWORK, socialId == null ? null : SocialNetworkType.FACEBOOK.name());
							dbValues.put(ElvavoCallHistoryColumn.IS_NEW, isNew);
							// Every migrated row is recorded as an audio call.
							dbValues.put(ElvavoCallHistoryColumn.CALL_MEDIA, CallMedia.AUDIO.name());

							callLogCollections[index] = dbValues;
							++index;
						} while (phoneCallLogCursor.moveToNext());

						try {
							// All inserts share one transaction, and CONFLICT_REPLACE overwrites
							// rows with an equal key; if any insert throws,
							// setTransactionSuccessful is skipped and endTransaction rolls back
							// every migrated row.
							p_db.beginTransaction();
							int count = 0;
							for (ContentValues values : callLogCollections) {
								long r = p_db.insertWithOnConflict(ElvavoCallHistoryColumn.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
								if (r != -1)
									count++;
							}
							Log.debug(ElvavoCallLogProvider.logTag, "Migrated call log : " + count);
							p_db.setTransactionSuccessful();
						} catch (Exception e) {
							Log.error(ElvavoCallLogProvider.logTag, "Error ", e);
						} finally {
							p_db.endTransaction();
						}

					}
				} catch (Exception ex) {
					Log.warn(ElvavoCallLogProvider.logTag, "Call history migration failed.", ex);
				} finally {
					// Closes the legacy cursor whether or not the migration succeeded.
					if (phoneCallLogCursor != null && !phoneCallLogCursor.isClosed()) {
						phoneCallLogCursor.close();
					}
				}
			} else if (p_oldVersion >= 100 && p_oldVersion < 101) {
				// Existing rows get NULL in the new column.
				p_db.execSQL("ALTER TABLE "+ ElvavoCallHistoryColumn.TABLE_NAME +" ADD COLUMN "+ ElvavoCallHistoryColumn.CALL_MEDIA +" VARCHAR");
			}

			// Reached on every upgrade path, including a failed migration, because all exceptions
			// are caught above.
			Log.debug(ElvavoCallLogProvider.logTag, "Call history DB updated to " + p_newVersion);
		}

	}
}
