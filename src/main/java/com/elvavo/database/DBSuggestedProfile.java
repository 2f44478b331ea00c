/*
 * Caches suggested user profiles, one row per jid, holding the reason, sequence and flags of the
 * suggestion plus profile fields. populateFrom copies a UserProfile into the row, and
 * toUserProfile builds a new UserProfile from it. Gender is converted between the strings
 * "male"/"female" and the stored integers 0/1. createTable builds the full schema including the
 * thumbnail columns, and addThumbnailColumns adds those two columns to an older table. clearTable
 * deletes every row but keeps the table.
 */
package com.elvavo.database;

import android.database.SQLException;

import com.elvavo.Log;
import com.elvavo.type.UserProfile;

import net.sqlcipher.database.SQLiteDatabase;

public class DBSuggestedProfile extends ManagedObject {
    public static final ElvavoTable table = ElvavoTable.SuggestedProfile;
    public static final String tableName = table.getTableName();

    protected DBSuggestedProfile() {
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    protected static void createTable(SQLiteDatabase db) {
        // jid is UNIQUE NOT NULL, so a row cannot be stored without one, and a second row with the
        // same jid conflicts.
        String sqlCreateTable = "CREATE TABLE "
                + tableName
                + " "
                + "(_id INTEGER"
                + " PRIMARY KEY"
                + " AUTOINCREMENT,"
                + "reason VARCHAR,"
                + "sequence INTEGER,"
                + "type VARCHAR,"
                + "additionalInformation VARCHAR,"
                + "relatedUsers VARCHAR,"
                + "promoted INTEGER,"
                + "verified INTEGER,"
                + "birthday VARCHAR,"
                + "email VARCHAR,"
                + "image VARCHAR,"
                + "imageThumb VARCHAR,"
                + "jid VARCHAR UNIQUE NOT NULL,"
                + "name VARCHAR,"
                + "lastUpdateDate VARCHAR,"
                + "appPlatform VARCHAR,"
                + "appVersion VARCHAR,"
                + "gender INTEGER,"
                + "coverImage VARCHAR,"
                + "video VARCHAR,"
                + "videoThumb VARCHAR" + ");";
        try {
            db.execSQL(sqlCreateTable);
            // Indexes run only after a successful CREATE, and any failure is logged, not rethrown.
            createIndexes(db);
        } catch (Exception ex) {
            Log.error("Error on create DBSuggestedProfile", ex);
        }
    }

    private static void createIndexes(SQLiteDatabase db) {
        // Indexes _id, sequence, jid and promoted. If one execSQL fails, the calls after it are
        // skipped.
        db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "sequence"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "jid"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "promoted"));
    }

    protected static void addThumbnailColumns(SQLiteDatabase db) {
        // Each column is added in its own try, so an existing imageThumb does not stop videoThumb
        // from being added. On a table built by createTable both columns already exist, so both
        // ALTERs fail and are only logged.
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN imageThumb VARCHAR DEFAULT NULL");
        } catch (Exception e) {
            Log.error("Exception -- updateTable107 - ", e);
        }
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN videoThumb VARCHAR DEFAULT NULL");
        } catch (Exception e) {
            Log.error("Exception -- updateTable107 - ", e);
        }
    }

    public static void clearTable(SQLiteDatabase db) {
        try {
            // A null where clause deletes every row; the table and its indexes remain.
            db.delete(tableName, null, null);
        } catch (SQLException e) {
            Log.error("Failure to delete table:" + tableName + ":" + e.getMessage());
        }
    }

    public void setReason(String value) {
        setValue("reason", value);
    }

    public void setSequence(int value) {
        setValue("sequence", value);
    }

    public void setAdditionalInformation(String value) {
        setValue("additionalInformation", value);
    }

    public void setPromoted(boolean promoted) {
        // Booleans are stored as 1 or 0 in INTEGER columns, here and in setVerified.
        setValue("promoted", promoted ? 1 : 0);
    }

    public void setVerified(boolean verified) {
        setValue("verified", verified ? 1 : 0);
    }

    public void setType(String value) {
        setValue("type", value);
    }

    public String getBirthday() {
        return getString("birthday");
    }

    public void setBirthday(String Birthday) {
        setValue("birthday", Birthday);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String Email) {
        setValue("email", Email);
    }

    public String getImage() {
        return getString("image");
    }

    public void setImage(String Image) {
        setValue("image", Image);
    }

    public String getImageThumb() {
        return getString("imageThumb");
    }

    public void setImageThumb(String ImageThumb) {
        setValue("imageThumb", ImageThumb);
    }

    public String getJid() {
        return getString("jid");
    }

    public void setJid(String Jid) {
        setValue("jid", Jid);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String Name) {
        setValue("name", Name);
    }

    public String getAppPlatform() {
        return getString("appPlatform");
    }

    public void setAppPlatform(String appPlatform) {
        setValue("appPlatform", appPlatform);
    }

    public String getAppVersion() {
        return getString("appVersion");
    }

    public void setAppVersion(String appVersion) {
        setValue("appVersion", appVersion);
    }

    public Integer getGender() {
        return getInteger("gender");
    }

    public void setGender(String gender) {
        // Matching ignores case: "Male" stores 0 and "FEMALE" stores 1. Any other text is parsed
        // as an integer, so "2" stores 2.
        if ("male".equalsIgnoreCase(gender)) {
            setValue("gender", Integer.valueOf(0));
        } else if ("female".equalsIgnoreCase(gender)) {
            setValue("gender", Integer.valueOf(1));
        } else {
            try {
                setValue("gender", Integer.valueOf(gender));
            } catch (NumberFormatException e) {
                Log.error("DBUserProfile.setGender(" + gender + ")", e);
            }
        }
    }

    public String getCoverImage() {
        return getString("coverImage");
    }

    public void setCoverImage(String value) {
        setValue("coverImage", value);
    }

    public String getVideo() {
        return getString("video");
    }

    public void setVideo(String value) {
        setValue("video", value);
    }

    public String getVideoThumb() {
        return getString("videoThumb");
    }

    public void setVideoThumb(String value) {
        setValue("videoThumb", value);
    }

    public void populateFrom(UserProfile from) {
        // Email, birthday, name, platform, version and sex are copied only when non-null, so
        // existing values survive. The image, thumbnail, cover and video fields are always copied,
        // so a null in from clears them. from must not be null.
        if (from.getEmail() != null) {
            setEmail(from.getEmail());
        }

        if (from.getBirthday() != null) {
            setBirthday(from.getBirthday());
        }

        setImage(from.getImageUrl());

        setImageThumb(from.getImageThumbnailUrl());

        if (from.getName() != null) {
            setName(from.getName());
        }

        setCoverImage(from.getCoverUrl());

        if (from.getPlatform() != null) {
            setAppPlatform(from.getPlatform());
        }

        if (from.getApplicationVersion() != null) {
            setAppVersion(from.getApplicationVersion());
        }

        setVideo(from.getVideoUrl());

        setVideoThumb(from.getVideoThumbUrl());

        if (from.getSex() != null) {
            setGender(from.getSex());
        }

    }

    /**
     * Builds a new UserProfile on each call. Fields not set here keep whatever UserProfile's
     * constructor gives them.
     */
    public UserProfile toUserProfile() {
        UserProfile profile = new UserProfile();

        if (getEmail() != null) {
            profile.setEmail(getEmail());
        }

        if (getBirthday() != null) {
            profile.setBirthday(getBirthday());
        }

        String image = getImage();
        // Image, cover and video are copied only when they contain a slash: "img/a.jpg" is kept
        // but "a.jpg" is dropped. Each thumbnail is copied only together with its image or video.
        if ((image != null) && (image.contains("/"))) {
            profile.setImageUrl(image);
            profile.setImageThumbnailUrl(getImageThumb());
        }

        if (getName() != null) {
            profile.setName(getName());
        }

        String coverImage = getCoverImage();
        if ((coverImage != null) && (coverImage.contains("/"))) {
            profile.setCoverUrl(coverImage);
        }

        if (getAppPlatform() != null) {
            profile.setPlatform(getAppPlatform());
        }

        if (getAppVersion() != null) {
            profile.setApplicationVersion(getAppVersion());
        }

        String video = getVideo();
        if ((video != null) && (video.contains("/"))) {
            profile.setVideoUrl(video);
            profile.setVideoThumbUrl(getVideoThumb());
        }

        if (getGender() != null) {
            // Only 0 and 1 map back to "male" and "female"; another stored number, such as 2,
            // leaves sex unset.
            if (getGender().intValue() == 0) {
                profile.setSex("male");
            } else if (getGender().intValue() == 1) {
                profile.setSex("female");
            }
        }

        return profile;
    }

}
