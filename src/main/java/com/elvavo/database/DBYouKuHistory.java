/*
 * Keeps a history of viewed YouKu videos, at most one row per non-null video id, with title, view
 * count, duration, thumbnail URL and last view time. createTable sets up the schema and its
 * indexes and logs instead of throwing on failure. The accessors map each property to its column
 * through ManagedObject.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBYouKuHistory extends ManagedObject
{
	public static final ElvavoTable TABLE = ElvavoTable.YouKuHistory;
	private static final String TABLE_NAME = TABLE.getTableName();
	
	protected DBYouKuHistory()
	{
	}
	
	protected static void createTable(SQLiteDatabase database)
	{
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE " + TABLE_NAME);
		query.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		// UNIQUE rejects a second row with the same id, but SQLite lets several rows with a NULL
		// id through.
		query.append("youkuId VARCHAR UNIQUE,");
		query.append("title VARCHAR,");
		query.append("numOfViews INTEGER,");
		query.append("duration INTEGER,");
		query.append("thumbnailUrl VARCHAR,");
		// Stored as an integer and indexed, so queries that sort or filter on view time can use
		// the index.
		query.append("lastViewTime INTEGER");
		query.append(");");
		
		try
		{
			database.execSQL(query.toString());
			// Runs inside the try, so a failed CREATE TABLE also skips indexing, and either
			// failure is only logged.
			createIndexes(database);
		}
		catch(Exception ex)
		{
			Log.error("Error on create DBYouKuHistory", ex);
		}
	}
	
	private static void createIndexes(SQLiteDatabase database)
	{
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "youkuId"));
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "lastViewTime"));
	}
	
	// YouKu Id
	public String getYoukuId()
	{
		return getString("youkuId");
	}
	
	public void setYoukuId(String value)
	{
		setValue("youkuId", value);
	}
	
	// Title
	public String getTitle()
	{
		return getString("title");
	}
	
	public void setTitle(String value)
	{
		setValue("title", value);
	}
	
	// Number of views
	public Long getNumOfViews()
	{
		// Read as a boxed Long, while the setter takes a primitive long.
		return getLongObject("numOfViews");
	}
	
	public void setNumOfViews(long value)
	{
		setValue("numOfViews", value);
	}
	
	// Duration
	public Integer getDuration()
	{
		return getInteger("duration");
	}
	
	public void setDuration(int value)
	{
		setValue("duration", value);
	}
	
	// Thumbnail URL
	public String getThumbnailUrl()
	{
		return getString("thumbnailUrl");
	}
	
	public void setThumbnailUrl(String value)
	{
		setValue("thumbnailUrl", value);
	}
	
	// Last View Time
	public void setLastViewTime(long value)
	{
		setValue("lastViewTime", value);
	}
	
	@Override
	public ElvavoTable getTable()
	{
		return TABLE;
	}
}
