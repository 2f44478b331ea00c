/*
 * Maps one row of the chat message table to typed getters and setters, and holds the schema steps
 * for that table: creation, indexing, dropping, and a chain of upgrade routines. The upgrades add
 * columns, move media data into the media item table, rebuild the table through a temporary copy,
 * and move location data into the geo location table. Every accessor and schema step reaches a
 * column through its position in columnNames. Accessors read values through getString and parse
 * them, with fixed fallbacks when a value is missing or unparsable. Inserts from all instances
 * share one compiled statement, which getInsertStatement builds lazily and onChange clears.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.m800.sdk.IM800Message.ActionStatus;
import com.m800.sdk.IM800Message.MessageContentType;
import com.m800.sdk.IM800Message.MessageDirection;
import com.m800.sdk.IM800Message.MessageStatus;
import com.m800.sdk.IM800Message.MessageType;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.EmbeddedResource.ResourceType;
import com.elvavo.chat.MessageElementFactory.EmbeddedData;
import com.elvavo.chat.MessageElementFactory.EmbeddedFile;
import com.elvavo.chat.MessageElementFactory.MessageTags;
import com.elvavo.chat.MessageElementType;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DBChatMessage extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.ChatMessage;

	private static final String tableName = table.getTableName();

	/**
	 * Every accessor, index helper and upgrade step uses a position in this array, so reordering
	 * it moves every one of them: columnNames[9] is status and columnNames[25] is actionStatus.
	 * The 26 names follow the CREATE TABLE order. rebuildTableWithoutLocation depends on
	 * replyMessageId, nextVersionId, editDate and actionStatus being the last four.
	 */
	public static final String columnNames[] = { "_id", "content", "date",
			"direction", "messageId", "roomId", "senderID", "recipientID",
			"sequence", "status", "type", "MessageType", "tags", "version",
			"expectedReadCount", "readJidSet", "recipientRead", "removed",
			"sendFailureCount", "allowAutoResend", "newJoinerJid", "recordID",
			"replyMessageId", "nextVersionId", "editDate",
			"actionStatus"};

	/**
	 * Static, so one compiled insert statement is shared by every DBChatMessage; null means the
	 * next getInsertStatement call compiles a new one.
	 */
	protected static SQLiteStatement statement;

	protected DBChatMessage() {
	}

	/**
	 * The table and its indexes are built inside one try, so a failed CREATE also skips the
	 * indexes; the error is only logged and the caller is not told.
	 */
	protected static void createTable(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (");
		sb.append("_id");
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("content");
		sb.append(" VARCHAR,");
		sb.append("date");
		sb.append(" INTEGER,");
		sb.append("direction");
		sb.append(" INTEGER,");
		sb.append("messageId");
		sb.append(" VARCHAR UNIQUE,");
		sb.append("roomId");
		sb.append(" VARCHAR,");
		sb.append("senderID");
		sb.append(" INTEGER,");
		sb.append("recipientID");
		sb.append(" INTEGER,");
		sb.append("sequence");
		sb.append(" VARCHAR,");
		sb.append("status");
		sb.append(" VARCHAR,");
		sb.append("type");
		sb.append(" VARCHAR,");
		sb.append("MessageType");
		sb.append(" VARCHAR,");
		sb.append("tags");
		sb.append(" VARCHAR,");
		sb.append("version");
		sb.append(" INTEGER,");
		sb.append("expectedReadCount");
		sb.append(" INTEGER,");
		sb.append("readJidSet");
		sb.append(" VARCHAR,");
		sb.append("recipientRead");
		sb.append(" INTEGER,");
		sb.append("removed");
		sb.append(" INTEGER,");
		sb.append("sendFailureCount");
		sb.append(" INTEGER DEFAULT 0,");
		sb.append("allowAutoResend");
		sb.append(" INTEGER DEFAULT 1,");
		sb.append("newJoinerJid");
		sb.append(" VARCHAR,");
		sb.append("recordID");
		sb.append(" VARCHAR,");
		sb.append("replyMessageId");
		sb.append(" VARCHAR,");
		sb.append("nextVersionId");
		sb.append(" VARCHAR,");
		sb.append("editDate");
		sb.append(" INTEGER,");
		sb.append("actionStatus");
		sb.append(" VARCHAR DEFAULT " + ActionStatus.IDLE.name());
		sb.append(");");
		
		try {
			database.execSQL(sb.toString());
			// Runs after CREATE TABLE, because every index names a column of the new table.
			createIndexes(database);
		} catch (Exception e) {
			Log.error("Error on create DBChatMessage", e);
		}

	}

	/**
	 * Adds single-column indexes on _id, direction, messageId, roomId, date, type, recordID,
	 * replyMessageId, nextVersionId and actionStatus.
	 */
	private static void createIndexes(SQLiteDatabase database) {
		database.execSQL(ElvavoDB.createIndexSql(tableName,
				columnNames[0]));
		database.execSQL(ElvavoDB.createIndexSql(tableName,
				columnNames[3]));
		database.execSQL(ElvavoDB.createIndexSql(tableName,
				columnNames[4]));
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[5]));
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[2]));
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[10]));
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[21]));
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[22]));// replyMessageId
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[23]));
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[25]));
		
		// Composite indexes on (roomId, direction, type) and (roomId, type), with the columns in
		// this order.
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[5], columnNames[3], columnNames[10]));
		database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[5], columnNames[10]));
	}

	/**
	 * All index drops share one try, so the first failure skips the index drops after it. The
	 * table drop has its own try and is attempted either way. The parentRecordID index, created by
	 * upgradeRecordIds, is dropped by name because that column is not in columnNames.
	 */
	protected static void dropTable(SQLiteDatabase database) {
		try {
			database
					.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[0]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName,
					columnNames[3]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[4]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[5]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[2]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[10]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[21]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, "parentRecordID"));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[22]));// replyMessageId
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[23]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[25]));
			
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[5], columnNames[3], columnNames[10]));
			database.execSQL(ElvavoDB.dropIndexSql(tableName, columnNames[5], columnNames[10]));
		} catch (Exception e) {
			Log.error("Error on drop index DBChatMessage", e);
		}

		try {
			database.execSQL(ElvavoDB.dropTableSql(tableName));
		} catch (Exception e) {
			Log.error("Error on drop DBChatMessage", e);
		}
	}

	@Override
	public void onChange() {
		// Clears the shared statement, so the next getInsertStatement compiles a fresh one for
		// every instance.
		statement = null;
	}

	@Override
	public SQLiteStatement getInsertStatement() {
		// Compiled once against the writable database with getInsertColumns, then returned to
		// every caller until onChange resets it.
		if (statement == null) {
			statement = super.compileInsert(ElvavoDB.openWritableDatabase(),
					tableName, getInsertColumns());
		}
		return statement;
	}

	/**
	 * Each step has its own try, so a failure in one (for example an index that already exists)
	 * does not stop the column add or the media migration.
	 */
	protected static void upgradeVersion102(SQLiteDatabase database) {
		try {
			database
					.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[0]));
		} catch (Exception e) {
			Log.error("Exception -- updateTable102 - ", e);
		}
		try {
			// Existing rows get NULL tags, so getTags returns null for them.
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[12] + " VARCHAR DEFAULT NULL");
		} catch (Exception e) {
			Log.error("Exception -- updateTable102 - ", e);
		}
		try {
			migrateMediaItems(database);
		} catch (Exception e) {
			Log.error("Exception -- updateTable102 - ", e);
		}
	}

	/**
	 * Reads every message row, and for each media-type message builds a DBMediaItem from the
	 * message's id, room, content type and the legacy attribute columns. The read and write
	 * contexts are separate, so nothing is saved until the single saveInDatabase at the end, on
	 * the same database handle being upgraded.
	 */
	private static void migrateMediaItems(SQLiteDatabase database) {
		ManagedObjectContext context_read = new ManagedObjectContext();

		List<DBChatMessage> result = context_read.queryInDatabase(database,
				DBChatMessage.table, null, null);

		ManagedObjectContext context_write = new ManagedObjectContext();

		for (DBChatMessage m : result) {
			if (m.getContentType().isMediaType()) {
				DBMediaItem mi = (DBMediaItem) context_write
						.create(ElvavoTable.MediaItem);

				mi.setMessageId(m.getMessageId());
				mi.setRoomId(m.getRoomId());
				mi.setType(m.getContentType());

				// Parse media information
				String attribute1 = m.getString("attribute1");
				String attribute2 = m.getString("attribute2");
				String attribute3 = m.getString("attribute3");

				EmbeddedData embeddedData = null;
				EmbeddedFile embeddedFile = null;

				// attribute1 is parsed as EmbeddedData JSON and attribute2 as EmbeddedFile JSON. A
				// null attribute or a null parse result leaves the matching media fields unset.
				if (attribute1 != null) {
					embeddedData = EmbeddedData.fromJson(attribute1);
				}

				if (attribute2 != null) {
					embeddedFile = EmbeddedFile.fromJson(attribute2);
				}

				if (embeddedData != null) {
					mi.setEmbeddedData(embeddedData);
				}

				if (embeddedFile != null) {
					mi.copyFrom(embeddedFile);
				}

				// Parse media specific information
				EmbeddedResource er = null;

				// The content type decides what attribute3 or the content means. For video, image
				// and audio, attribute3 is a local file path. For sticker and animation, the
				// message content becomes the resource id. For ephemeral, attribute3 is a TTL.
				switch (m.getContentType()) {
				case video:
				case image:
				case audio:
					if (attribute3 != null) {
						mi.setFileLocalPath(attribute3);
					}
					break;
				case sticker:
					String stickerId = m.getContent();

					er = new EmbeddedResource();
					er.setType(ResourceType.sticker);
					er.setResourceId(stickerId);
					mi.setEmbeddedResource(er);
					break;
				case animation:
					er = new EmbeddedResource();
					er.setType(ResourceType.animation);
					er.setResourceId(m.getContent());
					mi.setEmbeddedResource(er);
					break;
				case ephemeral:
					// TTL defaults to 0: attribute3 "30" gives 30, while a missing value or "abc"
					// gives 0, because the NumberFormatException is swallowed.
					int ttl = 0;
					if (attribute3 != null) {
						try {
							ttl = Integer.valueOf(attribute3);
						} catch (NumberFormatException e) {

						}
					}
					mi.setEphemearlTtl(ttl);
					break;
				// Reached only for content types that isMediaType accepts but this switch does not
				// list; the item is still created, with the common fields only.
				default:
					Log.warn("Not media type message is being migrated to media table!! - " + m.getContentType());
					break;
				}
			}
		}
		// One save for every item created; if no row is a media message, nothing is written.
		context_write.saveInDatabase(database);
	}

	/**
	 * All five ALTERs share one try, so if one fails (for example on a column that already exists)
	 * the ones after it are skipped.
	 */
	protected static void upgradeVersion126(SQLiteDatabase database) {

		try {
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[13] + " INTEGER");
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[14] + " INTEGER");
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[15] + " VARCHAR");
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[16] + " INTEGER");
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[17] + " INTEGER");
		} catch (Exception e) {
			Log.error("Exception -- updateTable126 - ", e);
		}
	}

	/**
	 * sendFailureCount starts at 0 and allowAutoResend at 1, the same defaults that createTable
	 * and the getters use.
	 */
	protected static void upgradeVersion127(SQLiteDatabase database) {
		try {
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[18] + " INTEGER DEFAULT 0");
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[19] + " INTEGER DEFAULT 1");
		} catch (Exception e) {
			Log.error("Exception -- updateTable127 - ", e);
		}

		// Built SQL: UPDATE <table> SET allowAutoResend=0 WHERE (status=? OR status=?) AND
		// allowAutoResend<>?. Messages still delivering or already failed are thus excluded from
		// auto resend; rows already at 0 are skipped.
		String sql = "UPDATE " + tableName + " SET " + columnNames[19]
				+ "=0 WHERE (" + columnNames[9] + "=? OR "
				+ columnNames[9] + "=?) AND " + columnNames[19] + "<>?";

		String[] whereArgs = { MessageStatus.OUTGOING_DELIVERY_FAILED.name(),
				MessageStatus.OUTGOING_DELIVERING.name(), "0" };
		// In its own try, so the UPDATE still runs when the ALTERs above fail because the columns
		// already exist.
		try {
			database.execSQL(sql, whereArgs);
		} catch (Exception e) {
			Log.error("Exception -- updateTable127 - ", e);
		}
	}

	/**
	 * Recreates the table with the 22-column layout that includes latitude and longitude, copies
	 * every row into chatmessage_tmp, then swaps the copy in under the real table name.
	 */
	protected static void rebuildTableWithLocation(SQLiteDatabase database) {
		final String tmpTableName = "chatmessage_tmp";
		// Here tags sits at position 14, after latitude and longitude. In columnNames it is at 12,
		// so positions in the two arrays do not correspond.
		final String[] prevColumns = { "_id", "content", "date", "direction",
				"messageId", "roomId", "senderID", "recipientID", "sequence",
				"status", "type", "MessageType", "latitude", "longitude",
				"tags", "version", "expectedReadCount", "readJidSet",
				"recipientRead", "removed", "sendFailureCount",
				"allowAutoResend" };

		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ");
		sb.append(tmpTableName);
		sb.append(" (");
		sb.append(prevColumns[0]);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(prevColumns[1]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[2]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[3]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[4]);
		sb.append(" VARCHAR UNIQUE,");
		sb.append(prevColumns[5]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[6]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[7]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[8]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[9]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[10]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[11]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[12]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[13]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[14]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[15]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[16]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[17]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[18]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[19]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[20]);
		sb.append(" INTEGER DEFAULT 0,");
		sb.append(prevColumns[21]);
		sb.append(" INTEGER DEFAULT 1");
		sb.append(");");

		try {
			database.execSQL(sb.toString());
		} catch (Exception e) {
			Log.error("Error on creating tmp table", e);
			return;
		}

		sb = new StringBuilder();

		sb.append("INSERT INTO ");
		sb.append(tmpTableName);
		// SELECT * copies by position, so the existing table must have exactly these 22 columns in
		// this order, or the insert fails and the temporary table is dropped.
		sb.append(" SELECT * FROM ");
		sb.append(tableName);

		try {
			database.execSQL(sb.toString());
		} catch (Exception e) {
			Log.error("Error on inserting tmp table", e);
			try {
				database.execSQL("DROP TABLE " + tmpTableName);
			} catch (Exception dropError) {
				Log.error("Error on dropping tmp table", dropError);
			}
			return;
		}

		// Reached only after the copy succeeded; the earlier failures return with the original
		// table untouched, and a failed copy drops chatmessage_tmp again.
		try {
			// dropTable removes the original table and its indexes before the rename, since the
			// temporary table cannot take a name that is still in use; createIndexes then rebuilds
			// indexes on the renamed table.
			dropTable(database);
			database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO "
					+ tableName);
			createIndexes(database);
		} catch (Exception e) {
			Log.error("Error on rename tmp table", e);
		}
	}

	protected static void upgradeNewJoinerJid(SQLiteDatabase database) {
		try {
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[20] + " VARCHAR");
		} catch (Exception e) {
			Log.error("Exception -- updateTable131 - ", e);
		}
	}

	/**
	 * parentRecordID and isParentCacheBuilt are added by name and have no accessor in this class.
	 * All five statements share one try, so one failure skips the rest.
	 */
	protected static void upgradeRecordIds(SQLiteDatabase database) {
		try {
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ columnNames[21] + " VARCHAR");
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
					+ "parentRecordID" + " VARCHAR");
			database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
							+ "isParentCacheBuilt" + " INTEGER DEFAULT 0");
			database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[21]));
			database.execSQL(ElvavoDB.createIndexSql(tableName, "parentRecordID"));
		} catch (Exception e) {
			Log.error("Exception -- updateTable134 - ", e);
		}
	}

	/**
	 * Recreates the table with every current column plus latitude and longitude, which stay
	 * between MessageType and tags. Rows are copied across and the copy is swapped in;
	 * moveLocationToGeoTable later drops the two location columns.
	 */
	protected static void rebuildTableWithoutLocation(SQLiteDatabase database) {
		final String tmpTableName = "chatmessage_tmp";
		final String[] prevColumns = { "_id", "content", "date", "direction",
				"messageId", "roomId", "senderID", "recipientID", "sequence",
				"status", "type", "MessageType", "latitude", "longitude",
				"tags", "version", "expectedReadCount", "readJidSet",
				"recipientRead", "removed", "sendFailureCount",
				"allowAutoResend", "newJoinerJid" };

		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ");
		sb.append(tmpTableName);
		sb.append(" (");
		sb.append(prevColumns[0]);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(prevColumns[1]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[2]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[3]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[4]);
		sb.append(" VARCHAR UNIQUE,");
		sb.append(prevColumns[5]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[6]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[7]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[8]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[9]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[10]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[11]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[12]);		// latitude
		sb.append(" VARCHAR,");
		sb.append(prevColumns[13]);		// longitude
		sb.append(" VARCHAR,");
		sb.append(prevColumns[14]);		// tags
		sb.append(" VARCHAR,");
		sb.append(prevColumns[15]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[16]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[17]);
		sb.append(" VARCHAR,");
		sb.append(prevColumns[18]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[19]);
		sb.append(" INTEGER,");
		sb.append(prevColumns[20]);
		sb.append(" INTEGER DEFAULT 0,");
		sb.append(prevColumns[21]);
		sb.append(" INTEGER DEFAULT 1,");
		sb.append(prevColumns[22]);			// newJoinerJid
		sb.append(" VARCHAR,");
		// These columns follow the old layout; the copy below fills recordID and replyMessageId,
		// and the rest take their defaults.
		sb.append("recordID");
		sb.append(" VARCHAR,");
		sb.append("replyMessageId");
		sb.append(" VARCHAR,");
		sb.append("nextVersionId");
		sb.append(" VARCHAR,");
		sb.append("editDate");
		sb.append(" INTEGER,");
		sb.append("actionStatus");
		sb.append(" VARCHAR DEFAULT " + ActionStatus.IDLE.name());
		
		sb.append(");");

		try {
			database.execSQL(sb.toString());
		} catch (Exception e) {
			Log.error("Error on creating tmp table, updateTable138, ", e);
			return;
		}

		sb = new StringBuilder();

		sb.append("INSERT INTO ");
		sb.append(tmpTableName);
		sb.append(" (");
		// Copies by name into the first 23 columns of columnNames, _id through replyMessageId;
		// with 26 names, length - 3 = 23. The last three columns keep their defaults, so
		// actionStatus starts as IDLE. latitude and longitude are named after these columns and
		// copied by name as well.
		for (int i = 0; i < columnNames.length - 3; i++) {
			String columnName = columnNames[i];
			sb.append(columnName);
			sb.append(',');
		}
		sb.append("latitude,longitude,");
		// Removes the trailing comma after longitude before the column list is closed.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");
		
		// The SELECT list is columnNames[0] to [21] (_id through recordID, since 26 - 4 = 22),
		// then parentRecordID, latitude and longitude: 25 values for the 25 target columns. Values
		// match by position, so the old parentRecordID lands in replyMessageId. The old table must
		// already have recordID and parentRecordID; isParentCacheBuilt is not carried over.
		sb.append(" SELECT ");
		for (int i = 0; i < columnNames.length - 4; i++) {
			String columnName = columnNames[i];
			sb.append(tableName);
			sb.append('.');
			sb.append(columnName);
			sb.append(',');
		}
		sb.append(tableName);
		sb.append('.');
		sb.append("parentRecordID");			// Put parentRecordID to the last column
		sb.append("," + tableName + ".latitude," + tableName + ".longitude");
		sb.append(" FROM ");
		sb.append(tableName);

		// On a failed copy it returns before any drop, so the original table stays in place.
		try {
			database.execSQL(sb.toString());
		} catch (Exception e) {
			Log.error("Error on inserting tmp table, updateTable138, ", e);
			return;
		}

		try {
			dropTable(database);
			database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO "
					+ tableName);
			createIndexes(database);
		} catch (Exception e) {
			Log.error("Error on rename tmp table", e);
		}
	}
	
	/**
	 * Copies location into the geo location table before dropping the columns. All three
	 * statements share one try, so a failed copy skips both drops and the location data stays. A
	 * row with only latitude set is still copied, with a null longitude.
	 */
	protected static void moveLocationToGeoTable(SQLiteDatabase database) {
		try {
			database.execSQL(" INSERT INTO "+ ElvavoTable.GeoLocation.getTableName() + 
					"(messageId,latitude,longitude) "+ 
					"SELECT messageId,latitude,longitude " +
					"FROM " + ElvavoTable.ChatMessage.getTableName() +
					" WHERE "+ "latitude" + " IS NOT NULL " +
					" OR "+ "longitude" + " IS NOT NULL ");
			database.execSQL("ALTER TABLE " + tableName + " DROP COLUMN latitude"); //Removing latitude
			database.execSQL("ALTER TABLE " + tableName + " DROP COLUMN longitude"); //Removing longitude
		} catch (Exception e) {
			Log.error("Exception -- updateTable139 - ", e);
		}
	}
	
	protected static void upgradeDisplayedStatus(SQLiteDatabase database) {
		// Sets status to OUTGOING_CLIENT_DISPLAYED on every row with recipientRead = 1, whatever
		// its direction; the enum name is placed inside quotes as a string literal.
		String sql = "UPDATE " + tableName + " SET " + columnNames[9] + " = '"
				+ MessageStatus.OUTGOING_CLIENT_DISPLAYED.name() + "' WHERE " +
				"recipientRead = 1";
		
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			Log.error("Exception -- updateTable142 - ", e);
		}
		// The actionStatus index has its own try, so it is still created if the status UPDATE
		// fails.
		try {
			database.execSQL(ElvavoDB.createIndexSql(tableName, columnNames[25]));
		} catch (Exception e) {
			Log.error("Exception -- updateTable142 - ", e);
		}
		
	}

	public String getContent() {
		return getString(columnNames[1]);
	}

	public void setContent(String content) {
		setValue(columnNames[1], content);
	}

	/**
	 * The column is read as a string and parsed. A missing or unparsable value returns the current
	 * time, so repeated calls on such a row return different values.
	 */
	public long getDate() {
		String value = getString(columnNames[2]);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				return System.currentTimeMillis();
			}
		} else {
			return System.currentTimeMillis();
		}
	}
	
	public long getDateOrDefault(long defaultValue) {
		String value = getString(columnNames[2]);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	public void setDate(long date) {
		setValue(columnNames[2], date);
	}

	public String getRoomId() {
		return getString(columnNames[5]);
	}

	public void setRoomId(String roomId) {
		setValue(columnNames[5], roomId);
	}

	/**
	 * The stored integer goes through MessageDirection.fromValue. Any exception, including
	 * Integer.parseInt on a missing value, makes this return INCOMING.
	 */
	public MessageDirection getDirection() {
		String value = getString(columnNames[3]);
		try {
			return MessageDirection.fromValue(Integer.parseInt(value));
		} catch (Exception e) {
			return MessageDirection.INCOMING;
		}
	}

	public void setDirection(MessageDirection direction) {
		// Stores the ordinal, or -1 for a null direction; reading it back depends on fromValue
		// accepting that number, and otherwise getDirection falls back to INCOMING.
		setValue(columnNames[3], (direction == null) ? -1 : direction.ordinal());
	}

	/**
	 * Parses by enum name. An unknown name is logged and gives null, the same result as a missing
	 * value.
	 */
	public MessageType getMessageType() {
		String value = getString(columnNames[11]);
		if (value != null) {
			try {
				return MessageType.valueOf(value);
			} catch (Exception e) {
				Log.error("Cannot get message type!", e);
			}
		}
		return null;
	}
	
	public void setMessageType(MessageType type) {
		setValue(columnNames[11], type == null ? null : type.name());
	}

	/**
	 * A missing value means normal; otherwise MessageContentType.fromString decides.
	 */
	public MessageContentType getContentType() {
		String value = getString(columnNames[10]);
		if (value != null) {
			return MessageContentType.fromString(value);
		}
		return MessageContentType.normal;
	}
	
	/**
	 * @return true for normal messages
	 */
	public boolean isNormal() {
		// A null or empty value counts as normal without being parsed.
		String value = getString(columnNames[10]);
		return TextUtils.isEmpty(value) ||
				MessageContentType.normal == MessageContentType.fromString(value);
	}

	public void setContentType(MessageContentType type) {
		// The log runs before the write, so getContentType still reports the old value; type must
		// be non-null because of type.name().
		Log.debug("Setting new Type for Msg: " + getMessageId() + " From Content Type: " + getContentType() + " To: " + type);
		setValue(columnNames[10], type.name());
	}

	/**
	 * A missing value gives INVALID; setStatus needs a non-null status.
	 */
	public MessageStatus getStatus() {
		String value = getString(columnNames[9]);
		if (value != null) {
			return MessageStatus.fromString(value);
		}
		return MessageStatus.INVALID;
	}

	public void setStatus(MessageStatus status) {
		setValue(columnNames[9], status.name());
	}

	/**
	 * A missing value gives -1, which getChatParticipant treats as no participant. A non-numeric
	 * value throws NumberFormatException, since nothing catches it here.
	 */
	public long getSenderId() {
		String value = getString(columnNames[6]);
		if (value != null) {
			return Long.parseLong(value);
		} else {
			return -1l;
		}
	}

	public void setSenderId(long senderId) {
		setValue(columnNames[6], senderId);
	}

	public long getRecipientId() {
		String value = getString(columnNames[7]);
		if (value != null) {
			return Long.parseLong(value);
		} else {
			return -1l;
		}
	}

	public void setRecipientId(long recipientId) {
		setValue(columnNames[7], recipientId);
	}

	public String getMessageId() {
		return getString(columnNames[4]);
	}

	public void setMessageId(String messageId) {
		setValue(columnNames[4], messageId);
	}
	
	/**
	 * Wraps the stored tag string in a new MessageTags with the TAGS element name and namespace;
	 * setTags stores only getTag(), so nothing else round-trips.
	 */
	public MessageTags getTags() {
		String value = getString(columnNames[12]);
		if (value != null) {
			MessageTags tags = new MessageTags(MessageElementType.TAGS.getName(), MessageElementType.TAGS.getNamespace());
			tags.setTag(value);
			return tags;
		}
		return null;
	}
	
	public void setTags(MessageTags tags) {
		setValue(columnNames[12], tags == null ? null : tags.getTag());
	}
	
	public void setVersion(long version) {
		setValue(columnNames[13], version);
	}
	
	/**
	 * Read through getInt with 0 when missing, then widened to long.
	 */
	public long getVersion() {
		return getInt(columnNames[13], 0);
	}
	
	public void setRemoved(boolean removed) {
		setValue(columnNames[17], removed ? 1 : 0);
	}
	
	public boolean isRemoved() {
		// Only a stored 1 counts as removed; a missing value or any other number is false.
		return getInt(columnNames[17], 0) == 1 ? true : false;
	}
	
	public void setSendFailureCount(int count) {
		setValue(columnNames[18], count);
	}
	
	public int getSendFailureCount() {
		return getInt(columnNames[18], 0);
	}
	
	public void setAllowAutoResend(boolean allow) {
		setValue(columnNames[19], allow ? 1 : 0);
	}
	
	public boolean isAllowAutoResend() {
		// Defaults to 1, so a missing value allows auto resend, matching the column default.
		return getInt(columnNames[19], 1) == 1 ? true : false;
	}
	
	public String getNewJoinerJid() {
		return getString(columnNames[20]);
	}
	
	public void setNewJoinerJid(String newJoinerJid) {
		setValue(columnNames[20], newJoinerJid);
	}
	
	public String getRecordId() {
		return getString(columnNames[21]);
	}
	
	public void setRecordId(String recordId) {
		setValue(columnNames[21], recordId);
	}
	
	public String getReplyMessageId() {
		return getString(columnNames[22]);
	}
	
	public void setReplyMessageId(String refRecordId) {
		setValue(columnNames[22], refRecordId);
	}
	
	public String getNextVersionId() {
		return getString(columnNames[23]);
	}
	
	public void setNextVersionId(String nextRecordId) {
		setValue(columnNames[23], nextRecordId);
	}
	
	public long getEditDateOrDefault(long defaultValue) {
		String value = getString(columnNames[24]);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	public void setEditDate(long date) {
		setValue(columnNames[24], date);
	}
	
	public ActionStatus getActionStatus() {
		// A missing value gives IDLE, like the column default. An unknown name makes valueOf throw
		// IllegalArgumentException, which is not caught.
		String value = getString(columnNames[25]);
		if (value != null) {
			return ActionStatus.valueOf(value);
		}
		return ActionStatus.IDLE;
	}
	
	public void setActionStatus(ActionStatus actionStatus) {
		setValue(columnNames[25], actionStatus.name());
	}

	@Override
	public boolean isStatementCached() {
		return true;
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	/**
	 * Picks the other party: the recipient for outgoing messages, otherwise the sender, and
	 * INCOMING is also the fallback for a missing direction. An id of -1 returns null without a
	 * lookup; otherwise the row is looked up by id in a new context on each call.
	 */
	public IChatParticipant getChatParticipant() {
		ManagedObjectContext context = new ManagedObjectContext();
		long jid;
		if (MessageDirection.OUTGOING.equals(getDirection())) {
			jid = getRecipientId();
		} else {
			jid = getSenderId();
		}
		DBChatParticipant participant = null;
		if (-1L != jid) {
			participant = (DBChatParticipant) context.findById(ElvavoTable.ChatParticipant, jid);
		}
		return participant;
	}
}
