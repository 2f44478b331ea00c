/*
 * Stores one user profile per row, keyed by a unique jid, and reads or writes each column through
 * ManagedObject's getString, getInteger and setValue. Static createTable builds the current
 * schema, and updateTable102 and updateTable107 add columns to older tables. The name setter keeps
 * a derived pinYinName in step with the featured order, prefixing '*' for featured users.
 * pinYinName has only a private setter, so nothing outside this class can change it.
 * fillUserProfile copies the stored columns into a UserProfile and passes media fields on only
 * when they look like URLs.
 */
package com.elvavo.database;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.account.NativeContactHelper;
import com.elvavo.type.UserProfile;

import net.sqlcipher.database.SQLiteDatabase;

public class DBUserProfile extends ManagedObject
{
	public static final ElvavoTable TABLE = ElvavoTable.UserProfile;
	public static final String TABLE_NAME = TABLE.getTableName();
	
	protected DBUserProfile()
	{
	}
	
	/**
	 * Already contains every column the updateTable methods add. A failure is logged, not thrown,
	 * and createIndexes runs inside the same try, so a failed CREATE TABLE also skips the indexes.
	 * Because jid is UNIQUE NOT NULL, SQLite rejects a second row with the same jid and any row
	 * with no jid.
	 */
	protected static void createTable(SQLiteDatabase database)
	{
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE " + TABLE_NAME);
		query.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		query.append("birthday VARCHAR,");
		query.append("email VARCHAR,");
		query.append("image VARCHAR,");
		query.append("imageThumb VARCHAR,");
		query.append("jid VARCHAR UNIQUE NOT NULL,");
		query.append("name VARCHAR,");
		query.append("lastUpdateDate VARCHAR,");
		query.append("pinYinName VARCHAR,");
		query.append("appPlatform VARCHAR,");
		query.append("appVersion VARCHAR,");
		// No default here, so gender is NULL in a freshly created table until it is set, while
		// updateTable102 gives rows in an upgraded table -1.
		query.append("gender INTEGER,");
		query.append("coverImage VARCHAR,");
		query.append("video VARCHAR,");
		query.append("videoThumb VARCHAR,");
		query.append("featuredOrder VARCHAR");
		query.append(");");
		
		try
		{
			database.execSQL(query.toString());
			createIndexes(database);
		}
		catch(Exception ex)
		{
			Log.error("Error on create DBUserProfile", ex);
		}
	}
	
	/**
	 * Each index is its own statement. If one throws, the remaining ones are skipped and the error
	 * reaches createTable's catch.
	 */
	private static void createIndexes(SQLiteDatabase database)
	{
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "jid"));
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "name"));
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "email"));
		database.execSQL(ElvavoDB.createIndexSql(TABLE_NAME, "lastUpdateDate"));
	}
	
	/**
	 * Each ALTER has its own try, so one failure, such as the column already existing, does not
	 * stop the later columns from being added. Running it on a table that is already current only
	 * logs errors.
	 */
	protected static void updateTable102(SQLiteDatabase database)
	{
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN pinYinName VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable102 - ", ex);
		}
		
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN appPlatform VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable102 - ", ex);
		}
		
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN appVersion VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable102 - ", ex);
		}
		
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN gender INTEGER DEFAULT -1");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable102 - ", ex);
		}
		
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN coverImage VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable102 - ", ex);
		}
		
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN video VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable102 - ", ex);
		}
		
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN featuredOrder VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable102 - ", ex);
		}
	}
	
	/**
	 * Adds the two thumbnail columns, each guarded separately in the same way as updateTable102.
	 */
	protected static void updateTable107(SQLiteDatabase database)
	{
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN imageThumb VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable107 - ", ex);
		}
		
		try
		{
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN videoThumb VARCHAR DEFAULT NULL");
		}
		catch (Exception ex)
		{
			Log.error("Exception -- updateTable107 - ", ex);
		}
	}
	
	// Birthday
	public String getBirthday()
	{
		return getString("birthday");
	}
	
	public void setBirthday(String value)
	{
		setValue("birthday", value);
	}
	
	// Email
	public String getEmail()
	{
		return getString("email");
	}
	
	public void setEmail(String value)
	{
		setValue("email", value);
	}
	
	// Image
	public String getImage()
	{
		return getString("image");
	}
	
	public void setImage(String value)
	{
		setValue("image", value);
	}
	
	// Thumbnail
	public String getImageThumb()
	{
		return getString("imageThumb");
	}
	
	public void setImageThumb(String value)
	{
		setValue("imageThumb", value);
	}
	
	// JID
	public String getJid()
	{
		return getString("jid");
	}
	
	public void setJid(String value)
	{
		setValue("jid", value);
	}
	
	// Name
	public String getName()
	{
		return getString("name");
	}
	
	/**
	 * Stores the name, then rebuilds pinYinName from the section key of that name. A null
	 * featuredOrder keeps the stored order, and any other value replaces it. The star then depends
	 * on the stored order. Example: key "WANG" with order "3" gives "*WANG". Passing null when "3"
	 * was already stored still gives "*WANG", and passing "" gives "WANG".
	 */
	public void setNameAndFeaturedOrder(String name, String featuredOrder)
	{
		setValue("name", name);
		
		StringBuilder pinYinName = new StringBuilder(NativeContactHelper.getSectionKey(name));
		
		// Update featured order
		if (featuredOrder != null)
			updateFeaturedOrder(featuredOrder);
		
		if (!Strings.isNullOrEmpty(getFeaturedOrder()))
		{
			// Featured users get a '*' prefix on the pinyin name
			pinYinName.insert(0, '*');
		}
		
		// This overwrites whatever updateFeaturedOrder wrote to pinYinName, so the result depends
		// only on the name's section key and the stored order.
		setPinYinName(pinYinName.toString());
	}
	
	/**
	 * Stores the order and then adds or strips one leading '*' on the current pinYinName to match.
	 * An empty order strips it ("*LI" becomes "LI"). A non-empty order adds it only if it is
	 * missing ("LI" becomes "*LI", null becomes "*"), so the star is never doubled.
	 */
	private void updateFeaturedOrder(String featuredOrder)
	{
		setValue("featuredOrder", featuredOrder);
		
		String result = getPinYinName();
		
		if (Strings.isNullOrEmpty(featuredOrder))
		{
			if (!Strings.isNullOrEmpty(result) && result.charAt(0) == '*')
			{
				result = result.substring(1);
				setPinYinName(result);
			}
		}
		else
		{
			if (Strings.isNullOrEmpty(result) || result.charAt(0) != '*')
			{
				if (result == null)
					result = "";
				
				result = "*" + result;
				setPinYinName(result);
			}
		}
	}
	
	public String getFeaturedOrder()
	{
		return getString("featuredOrder");
	}
	
	public String getPinYinName()
	{
		return getString("pinYinName");
	}
	
	private void setPinYinName(String value)
	{
		setValue("pinYinName", value);
	}
	
	/**
	 * The column is VARCHAR, so the long is stored as its decimal text; for example, 1500 becomes
	 * "1500".
	 */
	public void setLastUpdateDate(long value)
	{
		setValue("lastUpdateDate", String.valueOf(value));
	}
	
	// App Platform
	public String getAppPlatform()
	{
		return getString("appPlatform");
	}
	
	public void setAppPlatform(String value)
	{
		setValue("appPlatform", value);
	}
	
	// App Version
	public String getAppVersion()
	{
		return getString("appVersion");
	}
	
	public void setAppVersion(String value)
	{
		setValue("appVersion", value);
	}
	
	// Gender
	public Integer getGender()
	{
		return getInteger("gender");
	}
	
	/**
	 * Maps text to the stored code. Null or empty clears it, "male" and "female" in any letter
	 * case give 0 and 1, and other text is parsed as an integer ("2" gives 2). Unparseable text
	 * such as "x" is logged and leaves the previous value in place.
	 */
	public void setGender(String value)
	{
		if (Strings.isNullOrEmpty(value))
		{
			setValue("gender", null);
		}
		else
		{
			if ("male".equalsIgnoreCase(value))
			{
				setValue("gender", 0);
			}
			else if ("female".equalsIgnoreCase(value))
			{
				setValue("gender", 1);
			}
			else
			{
				try
				{
					setValue("gender", Integer.valueOf(value));
				}
				catch (NumberFormatException ex)
				{
					Log.error("DBUserProfile.setGender(" + value + ")", ex);
				}
			}
		}
	}
	
	// Cover Image
	public String getCoverImage()
	{
		return getString("coverImage");
	}
	
	public void setCoverImage(String value)
	{
		setValue("coverImage", value);
	}
	
	// Video
	public String getVideo()
	{
		return getString("video");
	}
	
	public void setVideo(String value)
	{
		setValue("video", value);
	}
	
	// Video Thumbnail
	public String getVideoThumb()
	{
		return getString("videoThumb");
	}
	
	public void setVideoThumb(String value)
	{
		setValue("videoThumb", value);
	}
	
	@Override
	public ElvavoTable getTable()
	{
		return TABLE;
	}
	
	/**
	 * Copies name, birthday, gender code, platform, version and email every time. For image,
	 * thumbnail, video and cover, a null value clears the target field and a value containing '/'
	 * is copied. Any other value leaves the target's existing field untouched. The video thumbnail
	 * is copied only together with a video URL and is not checked for '/' itself.
	 */
	public void fillUserProfile(UserProfile userProfile)
	{
		userProfile.setName(getName());
		userProfile.setBirthday(getBirthday());
		userProfile.setSexCode(getGender());
		
		String image = getImage();
		if (image == null)
		{
			userProfile.setImageUrl(null);
		}
		else
		{
			// Only a value containing '/' is taken as a URL
			if (image.contains("/"))
				userProfile.setImageUrl(image);
		}
		
		String imageThumb = getImageThumb();
		if (imageThumb == null)
		{
			userProfile.setImageThumbnailUrl(null);
		}
		else
		{
			// Only a value containing '/' is taken as a URL
			if (imageThumb.contains("/"))
				userProfile.setImageThumbnailUrl(imageThumb);
		}
		
		userProfile.setPlatform(getAppPlatform());
		userProfile.setApplicationVersion(getAppVersion());
		
		userProfile.setEmail(getEmail());
		
		String video = getVideo();
		if (video == null)
		{
			userProfile.setVideoUrl(null);
			userProfile.setVideoThumbUrl(null);
		}
		else
		{
			// Only a value containing '/' is taken as a URL
			if (video.contains("/"))
			{
				userProfile.setVideoUrl(video);
				userProfile.setVideoThumbUrl(getVideoThumb());
			}
		}
		
		String coverImage = getCoverImage();
		if (coverImage == null)
		{
			userProfile.setCoverUrl(null);
		}
		else
		{
			// Only a value containing '/' is taken as a URL
			if (coverImage.contains("/"))
				userProfile.setCoverUrl(coverImage);
		}
	}
}
