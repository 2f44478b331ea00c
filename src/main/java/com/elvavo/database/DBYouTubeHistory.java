/*
 * Keeps a history of viewed YouTube videos, at most one row per non-null video id, holding title,
 * view count, duration, thumbnail URL and last view time. createTable builds the table and its two
 * indexes and logs instead of throwing on failure. Each accessor reads or writes its column
 * through ManagedObject.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBYouTubeHistory extends ManagedObject
{
	public static final ElvavoTable TABLE = ElvavoTable.YouTubeHistory;
	private static final String TABLE_NAME = TABLE.getTableName();
	
	protected DBYouTubeHistory()
	{
	}
	
	protected static void createTable(SQLiteDatabase database)
	{
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE " + TABLE_NAME);
		query.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		// UNIQUE allows one row per video id; rows with a NULL id are not constrained by it.
		query.append("youtubeId VARCHAR UNIQUE,");
		query.append("title VARCHAR,");
		query.append("numOfViews INTEGER,");
		query.append("duration INTEGER,");
		query.append("thumbnailUrl VARCHAR,");
		// Integer time column that createIndexes indexes, so sorting or filtering history by view
		// time can use the index.
		query.append("lastViewTime INTEGER");
		query.append(");");
		
		try
		{
			database.execSQL(query.toString());
			// Inside the try, so indexes are created only after the table succeeds, and any error
			// from either step is only logged.
			createIndexes(database);
		}
		catch(Exception ex)
		{
			Log.error("Error on drop DBYouTubeHistory", ex);
		}
	}
	
	private static void createIndexes(SQLiteDatabase database)
	{
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "youtubeId"));
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "lastViewTime"));
	}
	
	// YouTube Id
	public String getYoutubeId()
	{
		return getString("youtubeId");
	}
	
	public void setYoutubeId(String value)
	{
		setValue("youtubeId", value);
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
		// Returns a boxed Long for the view count, whereas the setter accepts a primitive long.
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
