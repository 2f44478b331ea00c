/*
 * Keeps a history of iTunes tracks, at most one row per non-null track link, with title, artist,
 * thumbnail URL, preview URL and last view time. createTable builds the table and indexes it by
 * artist and view time, logging any failure instead of throwing. The accessors map each property
 * to its column through ManagedObject.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBiTunesHistory extends ManagedObject
{
	public static final ElvavoTable TABLE = ElvavoTable.iTunesHistory;
	private static final String TABLE_NAME = TABLE.getTableName();
	
	protected DBiTunesHistory()
	{
	}
	
	protected static void createTable(SQLiteDatabase database)
	{
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE " + TABLE_NAME);
		query.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		// UNIQUE permits only one row per track link, while NULL links are not constrained by it.
		query.append("trackLink VARCHAR UNIQUE,");
		query.append("title VARCHAR,");
		query.append("artistName VARCHAR,");
		query.append("thumbnailUrl VARCHAR,");
		query.append("previewURL VARCHAR,");
		// Integer time column, indexed in createIndexes for sorting or filtering by view time.
		query.append("lastViewTime INTEGER");
		query.append(");");
		
		try
		{
			database.execSQL(query.toString());
			// Runs only after the table is created, and an exception from either step is caught
			// and logged below.
			createIndexes(database);
		}
		catch(Exception ex)
		{
			Log.error("Error on create DBiTunesHistory", ex);
		}
	}
	
	private static void createIndexes(SQLiteDatabase database)
	{
		// Indexes artist and view time; trackLink gets no explicit index here.
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "artistName"));
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "lastViewTime"));
	}
	
	// Track Link
	public String getTrackLink()
	{
		return getString("trackLink");
	}
	
	public void setTrackLink(String value)
	{
		setValue("trackLink", value);
	}
	
	// Artist Name
	public String getArtistName()
	{
		return getString("artistName");
	}
	
	public void setArtistName(String value)
	{
		setValue("artistName", value);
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
	
	// Thumbnail URL
	public String getThumbnailUrl()
	{
		return getString("thumbnailUrl");
	}
	
	public void setThumbnailUrl(String value)
	{
		setValue("thumbnailUrl", value);
	}
	
	// Preview URL
	public String getPreviewUrl()
	{
		// The column name is spelled "previewURL", so both accessors must use that exact spelling.
		return getString("previewURL");
	}
	
	public void setPreviewUrl(String value)
	{
		setValue("previewURL", value);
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
