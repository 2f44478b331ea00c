package com.elvavo.elvavo.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.elvavo.utils.ElvavoStringUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * A helper class to manage database creation and version management.
 */
class ElvavoCallLogProvider$OpenHelper extends SQLiteOpenHelper {

	final ElvavoCallLogProvider provider;

	public ElvavoCallLogProvider$OpenHelper(ElvavoCallLogProvider provider, Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.provider = provider;
	}

	/**
	 * Schema for a fresh database. onUpgrade also calls it when migrating from versions below 100.
	 */
	@Override
	public void onCreate(SQLiteDatabase p_db) {
		Log.debug(ElvavoCallLogProvider.logTag, "onCreate");

		p_db.execSQL("CREATE TABLE " + ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME + " ("
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_PHONE + " VARCHAR NON NULL,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_CARRIER + " VARCHAR,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_SOCIAL_IDENTITY + " VARCHAR,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_SOCIAL_NETWORK + " VARCHAR,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_NAME + " VARCHAR,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_DATE + " INTEGER,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_DURATION + " INTEGER,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_COST + " REAL DEFAULT 0,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_RESULT + " VARCHAR NON NULL,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_MEDIA + " VARCHAR,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.IS_INCOMING + " INTEGER,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_ID + " VARCHAR,"
				+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.IS_NEW + " INTEGER"
				+ ");");
		// One index is created for each listed column through ElvavoDB.createIndexSql.
		p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_DATE));
		p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_RESULT));
		p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallLogProvider$ElvavoCallHistoryColumn.IS_INCOMING));
		p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_ID));
		p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_PHONE));
		p_db.execSQL(ElvavoDB.createIndexSql(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_CARRIER));
	}

	/**
	 * Called when the database needs to be upgraded. The implementation
	 * should use this method to drop tables, add tables, or do anything
	 * else it needs to upgrade to the new schema version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase p_db, int p_oldVersion, int p_newVersion) {
		Log.debug(ElvavoCallLogProvider.logTag, "onUpgrade: from " + p_oldVersion + " to " + p_newVersion);

		// Migration code
		if (p_oldVersion < 100) {
			onCreate(p_db);

			Cursor phoneCallLogCursor = null;
			// First of all, migrate oem call log data from OEM table
			try {
				phoneCallLogCursor = p_db.query(
						"oem_calllogs", null, null, null, null, null,
						"date DESC");

				// An empty table skips the copy. A missing table throws, and the outer catch logs
				// the error without failing the upgrade.
				if (phoneCallLogCursor != null && !phoneCallLogCursor.isClosed() && phoneCallLogCursor.moveToFirst()) {
					Log.debug(ElvavoCallLogProvider.logTag, "Old call history data found.");
					// Sized to the row count, and the do-while fills each slot once.
					ContentValues[] callLogCollections = new ContentValues[phoneCallLogCursor.getCount()];

					int index = 0;
					do {
						ContentValues dbValues = new ContentValues();

						// The old row id is reused as CALL_ID.
						long callId = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("_id"));
						String name = phoneCallLogCursor.getString(phoneCallLogCursor.getColumnIndex("name"));
						long date = phoneCallLogCursor.getLong(phoneCallLogCursor.getColumnIndex("date"));
						String socialId = phoneCallLogCursor.getString(phoneCallLogCursor.getColumnIndex("social_id"));
						int isNew = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("new"));
						int duration = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("duration"));

						int oldCallType = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("onoff_type"));
						String number = phoneCallLogCursor.getString(phoneCallLogCursor.getColumnIndex("number"));
						// A number containing "@" is taken as a JID, and the phone and carrier are
						// parsed from it. A plain number gets the user's own carrier.
						boolean isJid = number.contains("@");
						String contactPhone = isJid ? ManagedObjectFactory$ElvavoUser.getPhoneFromJid(number) : number;
						String carrierName = isJid ? ElvavoStringUtils.parseServer(number) : ElvavoDatabase$User.carrier.getString();
						// old call type 1 keeps no carrier
						switch(oldCallType) {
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

						int callTypeId = phoneCallLogCursor.getInt(phoneCallLogCursor.getColumnIndex("type"));
						CallResult callResult = ElvavoCallLogProvider$CallLogsColumns.toCallResult(callTypeId);
						boolean incoming = ElvavoCallLogProvider$CallLogsColumns.isIncomingCall(callTypeId);
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_RESULT, callResult.name());

						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_DATE, date);
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_ID, callId);
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_NAME, name);
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_PHONE, contactPhone);
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_CARRIER, carrierName);
						// Negative durations are stored as 0.
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_DURATION, Math.max(duration, 0));
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.IS_INCOMING, incoming ? 1 : 0);
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_SOCIAL_IDENTITY, socialId);
						// Any social id is recorded as FACEBOOK. A null id leaves the network
						// null.
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_SOCIAL_NETWORK, socialId == null ? null : SocialNetworkType.FACEBOOK.name());
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.IS_NEW, isNew);
						// Old rows carry no media type, so all of them migrate as audio.
						dbValues.put(ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_MEDIA, CallMedia.AUDIO.name());

						callLogCollections[index] = dbValues;
						++index;
					} while (phoneCallLogCursor.moveToNext());

					try {
						// All rows are inserted in one transaction. An exception skips
						// setTransactionSuccessful, so endTransaction rolls back the whole batch.
						p_db.beginTransaction();
						int count = 0;
						for (ContentValues values : callLogCollections) {
							// A clash on an existing key replaces the row. A result of -1 means
							// the row failed and is not counted.
							long r = p_db.insertWithOnConflict(ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
				if (phoneCallLogCursor != null && !phoneCallLogCursor.isClosed()) {
					phoneCallLogCursor.close();
				}
			}
		} else if (p_oldVersion >= 100 && p_oldVersion < 101) {
			p_db.execSQL("ALTER TABLE "+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME +" ADD COLUMN "+ ElvavoCallLogProvider$ElvavoCallHistoryColumn.CALL_MEDIA +" VARCHAR");
		}

		Log.debug(ElvavoCallLogProvider.logTag, "Call history DB updated to " + p_newVersion);
	}

}
