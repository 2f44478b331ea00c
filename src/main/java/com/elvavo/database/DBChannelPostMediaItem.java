/*
 * Stores one media attachment of a channel post as a row in an encrypted SQLite table, exposing
 * its columns through typed getters and setters that read and write the managed object's value
 * map. createTable builds the schema. upgradeTable migrates an older schema by renaming it,
 * rebuilding the table and copying the kept columns back. It then re-applies fields that were
 * stored as embedded-file JSON. updateFromPubSubItem fills a row from a received pubsub item, and
 * updateFromMessage copies the attachment fields of any MediaAttachment. The stored type decides
 * how embedded resources are parsed and whether an aspect ratio is computed.
 */
package com.elvavo.database;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LongSparseArray;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory.EmbeddedData;
import com.elvavo.chat.MessageElementFactory.EmbeddedFile;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/**
 * Row model whose fields live in the ManagedObject value map under the column names below; setters
 * only change that map, and persistence happens when a ManagedObjectContext saves it.
 */
public class DBChannelPostMediaItem extends ManagedObject implements IM800Message.MediaAttachment {
    public static final ElvavoTable table = ElvavoTable.ChannelPostMediaItem;
    public static final String tableName = table.getTableName();

    public static final String COL_POST_ID = "postId";
    public static final String COL_CHANNEL_ID = "channelId";
    public static final String COL_TYPE = "type";
    public static final String COL_FILE_LOCAL_PATH = "fileLocalPath";
    public static final String COL_EMBEDDED_DATA = "embeddedData";
    public static final String COL_EMBEDDED_RESOURCE = "embeddedResource";
    public static final String COL_THUMBNAIL_TOKEN = "thumbnailToken";
    public static final String COL_EMBEDDED_MEDIA_ASPECT = "embeddedMediaAspect";
    public static final String COL_VIDEO_COMPRESS = "allowVideoCompress";

    // attachment columns
    public static final String COL_ATTACHMENT_TITLE = "title";
    public static final String COL_ATTACHMENT_SUB_TITLE = "subtitle";
    public static final String COL_ATTACHMENT_ALBUM = "album";
    public static final String COL_ATTACHMENT_DURATION = "duration";
    public static final String COL_ATTACHMENT_MIMETYPE = "mimeType";
    public static final String COL_ATTACHMENT_FILE_DATE = "date";
    public static final String COL_ATTACHMENT_EXPIRED_DATE= "expiration";
    public static final String COL_ATTACHMENT_NAME = "name";
    public static final String COL_ATTACHMENT_SIZE = "size";
    public static final String COL_ATTACHMENT_URL = "url";
    public static final String COL_ATTACHMENT_CREATION_DATE = "creationDate";

    /**
     * Column list returned by getInsertColumns; fileLocalPath and date are not in it. upgradeTable
     * addresses the first eight entries by index, so reordering them changes which columns the
     * migration copies.
     */
    public static final String[] columns = new String[]{
            COL_POST_ID,
            COL_CHANNEL_ID,
            COL_TYPE,
            COL_EMBEDDED_DATA,
            COL_EMBEDDED_RESOURCE,
            COL_THUMBNAIL_TOKEN,
            COL_EMBEDDED_MEDIA_ASPECT,
            COL_VIDEO_COMPRESS,
            COL_ATTACHMENT_TITLE,
            COL_ATTACHMENT_SUB_TITLE,
            COL_ATTACHMENT_ALBUM,
            COL_ATTACHMENT_DURATION,
            COL_ATTACHMENT_MIMETYPE,
            COL_ATTACHMENT_EXPIRED_DATE,
            COL_ATTACHMENT_NAME,
            COL_ATTACHMENT_SIZE,
            COL_ATTACHMENT_URL,
            COL_ATTACHMENT_CREATION_DATE
    };

    /**
     * Creates the live table under its configured name; createTableNamed is shared so the
     * migration can rebuild the same schema.
     */
    public static void createTable(SQLiteDatabase db) {
        createTableNamed(db, tableName);
    }

    /**
     * Each post row may own several media rows through postId; the foreign key to
     * ChannelPost.localId deletes them with the post, and DEFERRABLE INITIALLY DEFERRED postpones
     * the check to commit, so a media row may be written before its post.
     */
    private static void createTableNamed(SQLiteDatabase db, String tableName) {
        final String SQL_CREATE_CLOUD_DATABASE =
                "CREATE TABLE " + tableName + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
                        + COL_POST_ID + " VARCHAR" + ","
                        + COL_CHANNEL_ID + " VARCHAR" + ","
                        + COL_TYPE + " VARCHAR" + ","
                        + COL_FILE_LOCAL_PATH + " VARCHAR" + ","
                        + COL_EMBEDDED_DATA + " VARCHAR" + ","
                        + COL_EMBEDDED_RESOURCE + " VARCHAR" + ","
                        + COL_THUMBNAIL_TOKEN + " VARCHAR" + ","
                        + COL_EMBEDDED_MEDIA_ASPECT + " REAL" + ","
                        + COL_VIDEO_COMPRESS + " INTEGER DEFAULT 0" + ","
                        // attachment columns
                        + COL_ATTACHMENT_TITLE + " VARCHAR" + ","
                        + COL_ATTACHMENT_SUB_TITLE + " VARCHAR" + ","
                        + COL_ATTACHMENT_ALBUM + " VARCHAR" + ","
                        + COL_ATTACHMENT_DURATION + " REAL" + ","
                        + COL_ATTACHMENT_MIMETYPE + " VARCHAR" + ","
                        + COL_ATTACHMENT_FILE_DATE + " VARCHAR" + ","
                        + COL_ATTACHMENT_EXPIRED_DATE + " VARCHAR" + ","
                        + COL_ATTACHMENT_NAME + " VARCHAR" + ","
                        + COL_ATTACHMENT_SIZE + " INTEGER" + ","
                        + COL_ATTACHMENT_URL + " VARCHAR" + ","
                        + COL_ATTACHMENT_CREATION_DATE + " VARCHAR"
                        + ", FOREIGN KEY(" + COL_POST_ID + ") REFERENCES "
                        + ElvavoTable.ChannelPost.getTableName()
                        + "(" + "localId" + ")"
                        + " ON DELETE CASCADE"
                        + " DEFERRABLE INITIALLY DEFERRED);";
        // Failures here, including failures in createIndexes, are logged and swallowed, so callers
        // never see an exception from table creation.
        try {
            db.execSQL(SQL_CREATE_CLOUD_DATABASE);
            createIndexes(db);
        } catch (Exception e) {
            Log.error("Error on create DBChannelPostMediaItem", e);
        }
    }


    /**
     * Migration steps run in a fixed order: the old rows must be read from the renamed table
     * before the new table exists, and the embedded-file fields can only be re-applied after the
     * copy gives the new rows their old _id values.
     */
    protected static void upgradeTable(SQLiteDatabase db) {
        Log.debug("updateTable143");

        // 1. backup table
        final String backupTableName = tableName + "_temp";
        // After the rename the original name is free, so createTableNamed can reuse it below.
        final String alterTableToTemp = "ALTER TABLE " + tableName + " RENAME TO " + backupTableName;
        try {
            db.execSQL(alterTableToTemp);
        } catch (Exception e) {
            Log.error("Exception -- updateTable143 - ", e);
        }

        // Load the embeddedFile in backupTableName and convert them to model object
        final String selection = "SELECT * FROM " + backupTableName;
        // Rows are read through this class's own model so the old embeddedFile JSON can be fetched
        // by column name even though it is not a current column.
        final Cursor cursor = ElvavoCursorFactory.rawQueryWithRetry(db, selection, null);
        LongSparseArray<MessageElementFactory.EmbeddedFile> embeddedFiles = new LongSparseArray<>();
        // Parsed files are keyed by the old _id, which the INSERT ... SELECT below keeps, so each
        // file can later be matched to its copied row.
        if (cursor != null && !cursor.isClosed()) {
            List<DBChannelPostMediaItem> posts = DBChannelPostMediaItem.listFromCursor(table, cursor);
            for (DBChannelPostMediaItem post : posts) {
                MessageElementFactory.EmbeddedFile embeddedFile =
                        MessageElementFactory.EmbeddedFile.fromJson(post.getString("embeddedFile"));
                if (embeddedFile != null) {
                    embeddedFiles.append(post.getId(), embeddedFile);
                }
            }
            cursor.close();
        }

        // 2. Create new tableName
        try {
            // createTableNamed already catches its own exceptions, so this catch is reached only
            // by errors outside it.
            createTableNamed(db, tableName);
        } catch (Exception e) {
            Log.error("Exception -- updateTable143 - ", e);
        }

        // 3. Insert the preserved columns from backup table into tableName
        final String SQL_INSERT_OLD_POSTS = "INSERT INTO " + tableName
                + " (" + "_id" + ", " + columns[0] + ", " + columns[1] + ", " + columns[2] + ", " + COL_FILE_LOCAL_PATH + ", "
                + columns[3] + ", " + columns[4] + ", " + columns[5] + ", " + columns[6] + ", " + columns[7]
                + ") SELECT " + "_id" + ", " + columns[0] + ", " + columns[1] + ", " + columns[2] + ", " + COL_FILE_LOCAL_PATH + ", "
                + columns[3] + ", " + columns[4] + ", " + columns[5] + ", " + columns[6] + ", " + columns[7]
                + " FROM " + backupTableName;
        // Copies _id, postId, channelId, type, fileLocalPath, embeddedData, embeddedResource,
        // thumbnailToken, embeddedMediaAspect and allowVideoCompress; every attachment column
        // starts empty and is refilled in step 4.
        try {
            db.execSQL(SQL_INSERT_OLD_POSTS);
        } catch (Exception e) {
            Log.error("Exception -- updateTable143 - ", e);
        }

        // 4. Re-insert old embeddedFile to table
        final Cursor cursorCopy = ElvavoCursorFactory.rawQueryWithRetry(db, "SELECT * FROM " + tableName, null);
        // The backup table is dropped only inside this block, so if this query returns null or a
        // closed cursor, the backup table is left in place.
        if (cursorCopy != null && !cursorCopy.isClosed()) {
            ImmutableMap<Long, DBChannelPostMediaItem> postMap;
            try {
                // uniqueIndex builds an id-to-row map for the freshly copied rows and throws if
                // two rows share an id or a key is null.
                postMap = Maps.uniqueIndex(DBChannelPostMediaItem.listFromCursor(table, cursorCopy),
                        new Function<DBChannelPostMediaItem, Long>() {
                            @Override
                            public Long apply(DBChannelPostMediaItem post) {
                                return post.getId();
                            }
                        });
            } catch (NullPointerException | IllegalArgumentException e) {
                // Catch NPE or IAE of creating immutable map in case of duplicated ID
                Log.error("Exception -- updateTable143 - ", e);
                // Returning here skips the save and the drop, leaving the renamed table in place.
                return;
            } finally {
                cursorCopy.close();
            }


            ManagedObjectContext moc = new ManagedObjectContext();
            // copy the old embedded file attributes into the new columns
            for (int i = 0; i < embeddedFiles.size(); i++) {
                // LongSparseArray keeps its keys sorted, so rows are updated in ascending _id
                // order.
                long id = embeddedFiles.keyAt(i);
                MessageElementFactory.EmbeddedFile embeddedFile = embeddedFiles.get(id);
                DBChannelPostMediaItem post = postMap.get(id);

                // Skips a row when the old file JSON did not parse, or when the copied table has
                // no row with that id.
                if (embeddedFile == null || post == null) {
                    continue;
                }

                // Only these seven fields came from the old JSON; title, subtitle and album stay
                // empty after migration.
                post.setName(embeddedFile.name);
                post.setMimeType(embeddedFile.mimeType);
                post.setSize(embeddedFile.size);
                post.setDuration(embeddedFile.duration);
                post.setFileCreationDate(embeddedFile.date);
                post.setExpiration(embeddedFile.expiration);
                post.setUrl(embeddedFile.url);
                moc.attach(post);
            }
            // All updated rows are written in one save through the shared context rather than one
            // statement per row.
            moc.saveInDatabase(db);

            // 5. drop backup table
            final String dropTable = "DROP TABLE " + backupTableName;
            try {
                db.execSQL(dropTable);
            } catch (Exception e) {
                Log.error("Exception -- updateTable143 - ", e);
            }
        }
    }

    /**
     * Indexes the primary key, type and both foreign ids, which are the columns used to look up
     * media for a post or channel.
     */
    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, COL_TYPE));
        db.execSQL(ElvavoDB.createIndexSql(tableName, COL_POST_ID));
        db.execSQL(ElvavoDB.createIndexSql(tableName, COL_CHANNEL_ID));
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    @Override
    public String[] getInsertColumns() {
        return columns;
    }

    public String getPostId() {
        return getString(COL_POST_ID);
    }

    public void setPostId(String postId) {
        this.setValue(COL_POST_ID, postId);
    }

    public String getChannelId() {
        return getString(COL_CHANNEL_ID);
    }

    public void setChannelId(String channelId) {
        this.setValue(COL_CHANNEL_ID, channelId);
    }

    /**
     * A missing type column reads as normal; any stored string is converted by
     * MessageContentType.fromString.
     */
    public IM800Message.MessageContentType getType() {
        String concreteType = getString(COL_TYPE);
        if (concreteType != null) {
            return IM800Message.MessageContentType.fromString(concreteType);
        }
        return IM800Message.MessageContentType.normal;
    }

    public void setType(IM800Message.MessageContentType type) {
        // Stores the enum constant name, and null clears the column, which getType then reports as
        // normal.
        this.setValue(COL_TYPE, type == null ? null : type.name());
    }

    public String getFileLocalPath() {
        return getString(COL_FILE_LOCAL_PATH);
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.setValue(COL_FILE_LOCAL_PATH, fileLocalPath);
    }

    /**
     * Copies all ten attachment fields from the given attachment; a null argument leaves the row
     * unchanged rather than clearing it.
     */
    public void updateFromMessage(IM800Message.MediaAttachment attachment) {
        if (attachment == null) {
            return;
        }
        setName(attachment.getName());
        setMimeType(attachment.getMimeType());
        setSize(attachment.getSize());
        setDuration(attachment.getDuration());
        setFileCreationDate(attachment.getFileCreationDate());
        setExpiration(attachment.getExpiration());
        setUrl(attachment.getUrl());
        setTitle(attachment.getTitle());
        setSubTitle(attachment.getSubTitle());
        setAlbum(attachment.getAlbum());
    }

    public EmbeddedData getEmbeddedData() {
        String embeddedJson = getString(COL_EMBEDDED_DATA);
        // The JSON is parsed on each call, so the caller gets a new EmbeddedData object each time
        // rather than one cached on this row.
        return embeddedJson != null ? EmbeddedData.fromJson(embeddedJson) : null;
    }

    public void setEmbeddedData(EmbeddedData embeddedData) {
        // The aspect is computed before the data is stored; null data, or a type other than image
        // or video, stores an aspect of 0.
        setEmbeddedMediaAspect(calculateAspect(embeddedData));
        this.setValue(COL_EMBEDDED_DATA, embeddedData == null ? null : embeddedData.toJsonString());
    }

    @Override
    public String getThumbnailCid() {
        // Always null; this row keeps a thumbnail token instead of a content id.
        return null;
    }

    public String getThumbnailToken() {
        return getString(COL_THUMBNAIL_TOKEN);
    }

    public void setThumbnailToken(String token) {
        this.setValue(COL_THUMBNAIL_TOKEN, token);
    }

    public void setEmbeddedMediaAspect(float ratio) {
        this.setValue(COL_EMBEDDED_MEDIA_ASPECT, ratio);
    }

    public EmbeddedResource getEmbeddedResource() {
        String embeddedJson = getString(COL_EMBEDDED_RESOURCE);
        if (embeddedJson == null) {
            return null;
        }

        // The stored type chooses the JSON parser, so setType must run before the resource is read
        // back; youtube, youku and itunes get their own resource subclasses.
        MessageContentType type = getType();
        if (type == null) {
            return EmbeddedResource.fromJson(embeddedJson);
        }

        EmbeddedResource embeddedResource;
        // normal and any other unlisted type fall to the default branch and parse as a plain
        // EmbeddedResource.
        switch (type) {
            case youtube:
                embeddedResource = MessageElementFactory.EmbeddedYouTubeResource.fromJson(embeddedJson);
                break;
            case youku:
                embeddedResource = MessageElementFactory.EmbeddedYouKuResource.fromJson(embeddedJson);
                break;
            case itunes:
                embeddedResource = MessageElementFactory.EmbeddedITunesResource.fromJson(embeddedJson);
                break;
            default:
                embeddedResource = EmbeddedResource.fromJson(embeddedJson);
        }
        return embeddedResource;
    }

    public void setEmbeddedResource(EmbeddedResource embeddedResource) {
        this.setValue(COL_EMBEDDED_RESOURCE, embeddedResource == null ? null : embeddedResource.toJsonString());
    }

    public float getEmbeddedMediaAspect() {
        // Rows without a stored aspect read as 0, the same value calculateAspect uses when it
        // cannot measure one.
        return getFloat(COL_EMBEDDED_MEDIA_ASPECT, 0);
    }

    public void setAllowVideoCompress(boolean videoCompress) {
        // Writes only 0 or 1; the value 2 tested by isVideoCompressAlways can only come from
        // setAllowVideoCompressValue.
        setValue(COL_VIDEO_COMPRESS, videoCompress ? 1 : 0);
    }

    public boolean isAllowVideoCompress() {
        // An unset value in the object reads as 1 (allowed), while a row created by the table
        // default holds 0; any nonzero value, including 2, counts as allowed.
        return getInt(COL_VIDEO_COMPRESS, 1) != 0;
    }

    public void setAllowVideoCompressValue(int videoCompressValue) {
        setValue(COL_VIDEO_COMPRESS, videoCompressValue);
    }

    public int getAllowVideoCompressValue() {
        return getInt(COL_VIDEO_COMPRESS, 1);
    }

    public boolean isVideoCompressAlways() {
        // Matches only the raw value 2, which isAllowVideoCompress also treats as allowed.
        return getAllowVideoCompressValue() == 2;
    }

    @Override
    public String getName() {
        return getString(COL_ATTACHMENT_NAME);
    }

    public void setName(String name) {
        this.setValue(COL_ATTACHMENT_NAME, name);
    }

    @Override
    public String getMimeType() {
        return getString(COL_ATTACHMENT_MIMETYPE);
    }

    public void setMimeType(String mimeType) {
        this.setValue(COL_ATTACHMENT_MIMETYPE, mimeType);
    }

    @Override
    public long getSize() {
        // An empty size column reads as -1, so a stored 0 and a missing size can be told apart.
        Long size = getLongObject(COL_ATTACHMENT_SIZE);
        return size != null ? size : -1;
    }

    public void setSize(long size) {
        this.setValue(COL_ATTACHMENT_SIZE, size);
    }

    @Override
    public float getDuration() {
        Float duration = getFloatObject(COL_ATTACHMENT_DURATION);
        // An empty duration reads as -1, following the same convention as getSize.
        return duration != null ? duration : -1;
    }

    public void setDuration(float duration) {
        this.setValue(COL_ATTACHMENT_DURATION, duration);
    }

    @Override
    public String getFileCreationDate() {
        return getString(COL_ATTACHMENT_CREATION_DATE);
    }

    public void setFileCreationDate(String date) {
        this.setValue(COL_ATTACHMENT_CREATION_DATE, date);
    }

    @Override
    public String getExpiration() {
        return getString(COL_ATTACHMENT_EXPIRED_DATE);
    }

    public void setExpiration(String expiration) {
        this.setValue(COL_ATTACHMENT_EXPIRED_DATE, expiration);
    }

    @Override
    public String getUrl() {
        return getString(COL_ATTACHMENT_URL);
    }

    public void setUrl(String url) {
        this.setValue(COL_ATTACHMENT_URL, url);
    }

    @Override
    public String getTitle() {
        return getString(COL_ATTACHMENT_TITLE);
    }

    public void setTitle(String title) {
        this.setValue(COL_ATTACHMENT_TITLE, title);
    }

    @Override
    public String getSubTitle() {
        return getString(COL_ATTACHMENT_SUB_TITLE);
    }

    public void setSubTitle(String subTitle) {
        this.setValue(COL_ATTACHMENT_SUB_TITLE, subTitle);
    }

    @Override
    public String getAlbum() {
        return getString(COL_ATTACHMENT_ALBUM);
    }

    public void setAlbum(String album) {
        this.setValue(COL_ATTACHMENT_ALBUM, album);
    }

    /**
     * Measures the image width over height from the base64 payload; for a 640 by 480 preview the
     * result is 640 / 480 = 1.333.
     */
    private float calculateAspect(EmbeddedData embeddedData) {
        float aspect = 0F;
        MessageContentType type = getType();

        // The type is read from this row, so callers must set the type before the embedded data
        // for the check to use it.
        if (embeddedData != null
                && (type == MessageContentType.video || type == MessageContentType.image)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            float outAspect;
            String base64Data = embeddedData.getData();
            if (base64Data != null) {
                byte[] dataBytes = Base64.decode(base64Data, Base64.DEFAULT);
                BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length, options);
                // The float multiply keeps the division from being integer division; a zero height
                // gives infinity or NaN, which the check below rejects.
                outAspect = options.outWidth * 1.0F / options.outHeight;
                // BitmapFactory sets outWidth and outHeight to -1 when it cannot decode the bytes,
                // so a failed decode is logged and the aspect stays 0.
                if (options.outWidth <= 0 || options.outHeight <= 0 || outAspect <= 0) {
                    Log.error("Failed to decode aspect ration from embedded data! Message ID = " + getPostId());
                } else {
                    aspect = outAspect;
                }
            } else {
                Log.error("Missing EmbeddedData.data! Message ID = " + getPostId());
            }
        }

        return aspect;
    }

    /**
     * Merges a pubsub item into this row. With updateWithNull false, only non-null item values
     * overwrite fields, and the type is left as it is. With it true, every field, including the
     * type, is replaced even by null.
     */
    public void updateFromPubSubItem(ElvavoPubSubItem item, String targetLocalPostId,
                                     boolean updateWithNull) {
        // Extract data from pubsub item
        String channelJid = item.getNode();
        String itemLocalId = item.getLocalId();
        String itemCloudId = item.getItemId();
        EmbeddedResource embeddedResource = item.getEmbeddedResource();
        EmbeddedFile embeddedFile = item.getEmbeddedFile();
        EmbeddedData embeddedData = item.getEmbeddedData();
        float embeddedAspect = item.getAspectRatio();

        // With updateWithNull false, a null channel node leaves the stored channel id unchanged.
        if (channelJid != null || updateWithNull) {
            setChannelId(channelJid);
        }

        String localId = itemLocalId;

        // The post id is taken from the first non-null of: the item's local id, the id already
        // stored, targetLocalPostId, the item's cloud id. For example, with no item local id and
        // no stored id, a target of "p1" wins over the cloud id.
        if (localId == null) {
            String existingPostId = getPostId();
            localId = existingPostId != null ? existingPostId
                    : targetLocalPostId != null ? targetLocalPostId : itemCloudId;
        }

        setPostId(localId);

        // The type is recomputed from the item but is only written when updateWithNull is true and
        // it differs from the stored type.
        MessageContentType concreteType = ElvavoCCC.getContentType(item);
        if (concreteType != getType() && updateWithNull) {
            setType(concreteType);
        }

        // The resource is saved as JSON and is parsed by type only when getEmbeddedResource reads
        // it back.
        if (embeddedResource != null || updateWithNull) setEmbeddedResource(embeddedResource);
        // Passing a null file with updateWithNull true does nothing, because updateFromMessage
        // returns early on null.
        if (embeddedFile != null || updateWithNull) updateFromMessage(embeddedFile);
        // The aspect computed here uses the type updated above. The next line may then replace it
        // with the item's own ratio.
        if (embeddedData != null || updateWithNull) setEmbeddedData(embeddedData);
        // A positive ratio sent with the item replaces the one derived from the preview; a ratio
        // of 0 or less is ignored unless updateWithNull forces it.
        if (embeddedAspect > 0 || updateWithNull) setEmbeddedMediaAspect(embeddedAspect);
    }
}
