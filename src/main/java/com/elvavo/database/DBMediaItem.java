/*
 * Stores chat media attachments as rows of an SQLCipher table through the ManagedObject base,
 * which reads and writes column values by name. Static methods build, drop and upgrade the schema:
 * rebuildTable keeps only rows whose messageId joins a chat message, and migrateEmbeddedFiles then
 * unpacks each row's embeddedFile JSON into separate columns. Instance getters return defaults for
 * missing values, and some setters derive other columns, such as the aspect ratio computed from
 * embedded image data. Thumbnail caching decodes the embedded base64 image through ImageHelper,
 * and a callback stores the mini thumbnail path and saves the row.
 */
package com.elvavo.database;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory.EmbeddedData;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ImageHelper.ImageCacheType;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DBMediaItem extends ManagedObject implements IM800Message.MediaInfo {
    private static final String tag = DBMediaItem.class.getSimpleName();

    public static final ElvavoTable table = ElvavoTable.MediaItem;
    private static final String tableName = table.getTableName();

    public static final String[] columns = new String[]{"_id", "messageId", "ephemearlTtl", "fileLocalPath", "roomId", "type", "embeddedData",
            "embeddedResource", "thumbnail", "embeddedMediaAspect", "allowVideoCompress", "title", "subtitle",
            "album", "duration", "mimeType", "expiration", "name", "size", "thumbnailCid", "url", "creationDate"};

    /**
     * Creates the table first and then its indexes, because the indexes need the table to exist.
     * Any failure is logged and swallowed, so an upgrade that calls this keeps going; if the table
     * step throws, no indexes are made.
     */
    protected static void create(SQLiteDatabase db) {
        try {
            createTable(db, tableName);
            createIndexes(db);
        } catch (Exception e) {
            Log.error("Error on create DBMediaItem", e);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName) {
        // The foreign key cascades a chat message's deletion to its media rows, and DEFERRABLE
        // INITIALLY DEFERRED postpones the check to commit, so a media row may be inserted before
        // its message within one transaction.
        db.execSQL("CREATE TABLE " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "messageId VARCHAR,"
                + "ephemearlTtl INTEGER,"
                + "fileLocalPath VARCHAR,"
                + "roomId VARCHAR,"
                + "type VARCHAR,"
                + "embeddedData VARCHAR,"
                + "embeddedResource VARCHAR,"
                + "thumbnail VARCHAR,"
                + "embeddedMediaAspect REAL,"
                + "allowVideoCompress INTEGER DEFAULT 1,"
                + "title VARCHAR,"
                + "subtitle VARCHAR,"
                + "album VARCHAR,"
                + "duration REAL,"
                + "mimeType VARCHAR,"
                + "date VARCHAR,"
                + "expiration VARCHAR,"
                + "name VARCHAR,"
                + "size INTEGER,"
                + "thumbnailCid VARCHAR,"
                + "url VARCHAR,"
                + "creationDate VARCHAR, "
                + "FOREIGN KEY(messageId) REFERENCES " + ElvavoTable.ChatMessage.getTableName() + "(messageId) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED"
                + ");");
    }

    /**
     * Indexes are dropped in their own try block, so a failed index drop still lets the table drop
     * run.
     */
    protected static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "_id"));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "type"));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "messageId"));
        } catch (Exception e) {
            Log.error("Error on drop index DBMediaItem", e);
        }

        try {
            db.execSQL(ElvavoDB.dropTableSql(tableName));
        } catch (Exception e) {
            Log.error("Error on drop DBMediaItem", e);
        }
    }

    /**
     * ADD COLUMN throws when the column already exists; the error is only logged, so running this
     * step twice does no harm. Existing rows get NULL, which getEmbeddedMediaAspect reads as 0.
     */
    protected static void addEmbeddedMediaAspectColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN embeddedMediaAspect REAL";

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Exception -- updateTable104 - ", e);
        }
    }

    protected static void addMessageIdIndex(SQLiteDatabase db) {
        String sql = ElvavoDB.createIndexSql(tableName, "messageId");

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Exception -- updateTable107 - ", e);
        }
    }

    protected static void addThumbnailColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN thumbnail VARCHAR";

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Exception -- updateTable120 - ", e);
        }
    }

    /**
     * With DEFAULT 1, rows that existed before this column read as allowing compression.
     */
    protected static void addAllowVideoCompressColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN allowVideoCompress INTEGER DEFAULT 1";

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Exception -- updateTable128 - ", e);
        }
    }

    /**
     * Replaces the table with a copy that keeps only rows whose messageId matches a chat message
     * row, through an inner join. Rows with a NULL or orphaned messageId are left out of the copy
     * and are lost when the old table is dropped.
     */
    protected static void rebuildTable(SQLiteDatabase db) {
        String tableName_tmp = "mediaitem_tmp";
        String mediaTableName = tableName;
        String chatTableName = DBChatMessage.table.name();
        String columnName;
        StringBuilder strbuf = new StringBuilder();

        String sql = "CREATE TABLE " + tableName_tmp + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "messageId VARCHAR,"
                + "ephemearlTtl INTEGER,"
                + "fileLocalPath VARCHAR,"
                + "roomId VARCHAR,"
                + "type VARCHAR,"
                + "embeddedFile VARCHAR,"
                + "embeddedData VARCHAR,"
                + "embeddedResource VARCHAR,"
                + "thumbnail VARCHAR,"
                + "embeddedMediaAspect REAL,"
                + "allowVideoCompress INTEGER DEFAULT 1,"
                + " FOREIGN KEY(messageId) REFERENCES " + ElvavoTable.ChatMessage.getTableName() + "(messageId) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED"
                + ");";

        // If the temporary table cannot be created, for instance because it is left over from an
        // earlier run, the method returns and the original table stays as it is.
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Error on creating tmp table", e);
            return;
        }

        // The table's columns at this version, the same as the temp table's; embeddedFile is
        // moved out later by migrateEmbeddedFiles.
        String[] prevColumns = {"_id", "messageId", "ephemearlTtl", "fileLocalPath", "roomId", "type",
                "embeddedFile", "embeddedData", "embeddedResource", "thumbnail", "embeddedMediaAspect",
                "allowVideoCompress"};
        // Builds "INSERT INTO mediaitem_tmp (_id,messageId,...) SELECT <media>._id AS _id, ...
        // FROM <media> INNER JOIN <chat> USING (messageId)". Prefixing each column with the media
        // table name stops the join from picking up a like-named column from the chat table.
        strbuf.append("INSERT INTO ").append(tableName_tmp)
                .append(" (").append(TextUtils.join(",", prevColumns)).append(") SELECT ");

        for (String name : prevColumns) {
            columnName = name;
            strbuf.append(mediaTableName).append('.').append(columnName)
                    .append(" AS ").append(columnName).append(',');
        }
        // Removes the comma left after the last selected column.
        strbuf.deleteCharAt(strbuf.length() - 1);
        strbuf.append(" FROM ").append(mediaTableName)
                .append(" INNER JOIN ").append(chatTableName)
                .append(" USING ")
                .append("(").append("messageId").append(")");

        // On a failed copy the temporary table is dropped, so the original table is untouched and
        // a later run can create the temporary table again.
        try {
            db.execSQL(strbuf.toString());
        } catch (Exception e) {
            Log.error("Error on inserting tmp table", e);
            try {
                db.execSQL("DROP TABLE IF EXISTS " + tableName_tmp);
            } catch (Exception dropError) {
                Log.error("Error on dropping tmp table", dropError);
            }
            return;
        }

        // The old table is dropped together with its indexes, and the copy takes its name. The
        // copy has no indexes yet, so createIndexes rebuilds them under the original table name.
        try {
            dropTable(db);
            db.execSQL("ALTER TABLE " + tableName_tmp + " RENAME TO " + mediaTableName);
            createIndexes(db);
        } catch (Exception e) {
            Log.error("Error on rename tmp table", e);
        }
    }

    /**
     * Moves the old table aside, keeps each row's parsed embeddedFile keyed by _id, and creates
     * the current schema under the original name. It copies the shared columns with their _id
     * values, then writes the saved file fields into the matching new rows. The temporary table is
     * dropped last.
     */
    protected static void migrateEmbeddedFiles(SQLiteDatabase db) {
        Log.debug("updateTable142");
        String tableMediaItemTemp = tableName + "_temp", sql;

        sql = "ALTER TABLE " + tableName + " RENAME TO " + tableMediaItemTemp;

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Exception -- updateTable142 - ", e);
        }

        sql = "SELECT * FROM " + tableMediaItemTemp;

        // rawQueryWithRetry can return null, so both reads below are guarded.
        Cursor cursor = ElvavoCursorFactory.rawQueryWithRetry(db, sql, null);

        final LongSparseArray<MessageElementFactory.EmbeddedFile> embeddedFiles = new LongSparseArray<>();

        if (cursor != null && !cursor.isClosed()) {
            // The query is SELECT *, so each row read here still carries the old embeddedFile
            // column that the new schema lacks.
            List<DBMediaItem> mediaItems = listFromCursor(table, cursor);

            for (DBMediaItem mediaItem : mediaItems) {
                String embeddedFileJson = mediaItem.getString("embeddedFile");

                MessageElementFactory.EmbeddedFile embeddedFile = MessageElementFactory.EmbeddedFile.fromJson(embeddedFileJson);

                // Rows whose embeddedFile gives null from fromJson get no entry, and their new
                // file columns stay NULL.
                if (embeddedFile != null) {
                    embeddedFiles.append(mediaItem.getId(), embeddedFile);
                }
            }

            cursor.close();
        }

        // The original name is free after the rename, so create builds the current-schema table
        // and its indexes there.
        create(db);

        // Only columns both schemas share are copied. Keeping _id is what lets the ids stored in
        // embeddedFiles find the same rows below. The new columns, such as name, size and url,
        // start as NULL.
        sql = "INSERT INTO " + tableName
                + " (_id, messageId, ephemearlTtl, fileLocalPath, roomId, type, embeddedData, embeddedResource, embeddedMediaAspect, thumbnail, allowVideoCompress)"
                + " SELECT _id, messageId, ephemearlTtl, fileLocalPath, roomId, type, embeddedData, embeddedResource, embeddedMediaAspect, thumbnail, allowVideoCompress FROM " + tableMediaItemTemp;

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Exception -- updateTable142 - ", e);
        }

        sql = "SELECT * FROM " + tableName;

        cursor = ElvavoCursorFactory.rawQueryWithRetry(db, sql, null);

        if (cursor != null && !cursor.isClosed()) {
            final ImmutableMap<Long, DBMediaItem> mediaItemsMap;
            ManagedObjectContext context;

            try {
                // Guava's uniqueIndex throws IllegalArgumentException on a duplicate key and
                // NullPointerException on a null key. Either one stops the migration and leaves
                // the temporary table in place. The finally block closes the cursor in both paths.
                mediaItemsMap = Maps.uniqueIndex(listFromCursor(table, cursor), new Function<DBMediaItem, Long>() {
                    @Override
                    public Long apply(DBMediaItem mediaItem) {
                        return mediaItem.getId();
                    }
                });
            } catch (NullPointerException | IllegalArgumentException e) {
                Log.error("Exception -- updateTable142 - ", e);
                return;
            } finally {
                cursor.close();
            }

            context = new ManagedObjectContext();

            // Walks the sparse array by index and looks up the row with the same _id. An id with
            // no row in the new table is skipped.
            for (int index = 0; index < embeddedFiles.size(); ++index) {
                long mediaItemId = embeddedFiles.keyAt(index);
                MessageElementFactory.EmbeddedFile embeddedFile = embeddedFiles.get(mediaItemId);
                DBMediaItem mediaItem = mediaItemsMap.get(mediaItemId);

                if (embeddedFile != null && mediaItem != null) {
                    mediaItem.setName(embeddedFile.name);
                    mediaItem.setMimeType(embeddedFile.mimeType);
                    mediaItem.setThumbnailCid(embeddedFile.thumbnail_cid);
                    mediaItem.setSize(embeddedFile.size);
                    mediaItem.setDuration(embeddedFile.duration);
                    mediaItem.setFileCreationDate(embeddedFile.date);
                    mediaItem.setExpiration(embeddedFile.expiration);
                    mediaItem.setUrl(embeddedFile.url);

                    // Only rows that actually gained file fields are attached, so the save below
                    // writes just those rows.
                    context.attach(mediaItem);
                }
            }

            // Saves through the db handle this method was given, rather than through the context's
            // own save.
            context.saveInDatabase(db);

            // The temporary table is dropped only when the second read returned a cursor; when it
            // returned null, the old rows stay in the temporary table.
            sql = "DROP TABLE " + tableMediaItemTemp;

            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.error("Exception -- updateTable142 - ", e);
            }
        }
    }

    /**
     * Not wrapped in try, so a failure reaches the caller, and both callers log it.
     */
    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "type"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "messageId"));
    }

    protected DBMediaItem() {
    }

    /**
     * The message id
     */
    public String getMessageId() {
        return getString("messageId");
    }

    public void setMessageId(String messageId) {
        setValue("messageId", messageId);
    }

    public int getEphemearlTtl() {
        // A NULL column reads as 0.
        Integer i = getInteger("ephemearlTtl");

        return i == null ? 0 : i.intValue();
    }

    public void setEphemearlTtl(int val) {
        setValue("ephemearlTtl", val);
    }

    /**
     * This getter can write. When the stored path no longer names a regular file, for example
     * because it was deleted or is a directory, it clears the column, saves the row and returns
     * null. An UnsupportedOperationException from the save is logged, and null is still returned.
     */
    public String getFileLocalPath() {
        String fileLocalPath = getString("fileLocalPath");

        if (fileLocalPath != null) {
            File file = new File(fileLocalPath);

            if (!file.isFile()) {
                try {
                    ManagedObjectContext moc = new ManagedObjectContext();
                    moc.attach(this);
                    setFileLocalPath(null);
                    moc.save();
                } catch (UnsupportedOperationException e) {
                    Log.error(tag, e.toString());
                }

                fileLocalPath = null;
            }
        }

        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        setValue("fileLocalPath", fileLocalPath);
    }

    public String getRoomId() {
        return getString("roomId");
    }

    public void setRoomId(String roomId) {
        setValue("roomId", roomId);
    }

    public IM800Message.MessageContentType getType() {
        // A NULL type column reads as normal. setType stores the enum's name(), so fromString must
        // accept that form for the value to read back.
        String typeString = getString("type");
        if (typeString != null)
            return IM800Message.MessageContentType.fromString(typeString);
        else
            return IM800Message.MessageContentType.normal;
    }

    public void setType(IM800Message.MessageContentType type) {
        setValue("type", type == null ? null : type.name());
    }

    /**
     * Copies the file fields plus title, subtitle and album. Unlike setEmbeddedFile, it does not
     * copy thumbnailCid. A null argument changes nothing.
     */
    public void copyFrom(IM800Message.IEmbeddedMessageElement mediaInfo) {
        if (mediaInfo == null) {
            return;
        }

        this.setName(mediaInfo.getName());
        this.setMimeType(mediaInfo.getMimeType());
        this.setSize(mediaInfo.getSize());
        this.setDuration(mediaInfo.getDuration());
        this.setFileCreationDate(mediaInfo.getFileCreationDate());
        this.setExpiration(mediaInfo.getExpiration());
        this.setUrl(mediaInfo.getUrl());

        this.setTitle(mediaInfo.getTitle());
        this.setSubTitle(mediaInfo.getSubTitle());
        this.setAlbum(mediaInfo.getAlbum());
    }

    public EmbeddedData getEmbeddedData() {
        String json = getString("embeddedData");
        if (json == null) {
            return null;
        } else {
            return EmbeddedData.fromJson(json);
        }
    }

    /**
     * The aspect ratio is computed before storing and depends on getType. Call setType first;
     * otherwise a video or image may get aspect 0.
     */
    public void setEmbeddedData(EmbeddedData embeddedData) {
        setEmbeddedMediaAspect(computeMediaAspect(embeddedData));
        setValue("embeddedData", embeddedData == null ? null : embeddedData.toJsonString());
    }

    /**
     * Copies the file's description (name, type, size, duration, dates and URL) into the item's
     * columns, as migrateEmbeddedFiles does for stored rows. Null leaves the item unchanged.
     */
    public void setEmbeddedFile(MessageElementFactory.EmbeddedFile embeddedFile) {
        if (embeddedFile == null) {
            return;
        }
        setName(embeddedFile.name);
        setMimeType(embeddedFile.mimeType);
        setThumbnailCid(embeddedFile.thumbnail_cid);
        setSize(embeddedFile.size);
        setDuration(embeddedFile.duration);
        setFileCreationDate(embeddedFile.date);
        setExpiration(embeddedFile.expiration);
        setUrl(embeddedFile.url);
    }

    public String getThumbnail() {
        return getString("thumbnail");
    }

    public void setThumbnail(String path) {
        // Null and empty paths are both stored as "", so getThumbnail returns "" rather than null
        // for them.
        setValue("thumbnail", TextUtils.isEmpty(path) ? "" : path);
    }

    /**
     * Does nothing when the message is null or has no media item, and in that case the callback is
     * never called.
     */
    public static void updateThumbnailCacheForMessage(ElvavoMessage message, UpdateThumbnailCacheCallback callback) {
        if (message != null) {
            DBMediaItem mediaItem = message.getMediaItem();
            if (mediaItem != null) {
                mediaItem.updateThumbnailCache(callback);
            }
        }
    }

    public void updateThumbnailCache(UpdateThumbnailCacheCallback callback) {
        EmbeddedData embeddedData = getEmbeddedData();
        if (embeddedData != null) {
            cacheThumbnail(embeddedData, callback);
        }
    }

    /**
     * When the base64 data is empty, the method returns before decoding, and neither callback
     * method is called.
     */
    private void cacheThumbnail(EmbeddedData embeddedData, UpdateThumbnailCacheCallback callback) {
        if (embeddedData != null) {
            final String embeddedImageData = embeddedData.getData();
            if (TextUtils.isEmpty(embeddedImageData)) {
                return;
            }

            ImageHelper.processBase64ImageData(embeddedImageData, new ThumbnailDecodeCallback(this, callback));
        }
    }

    /**
     * Returns width divided by height of the embedded image, or 0 for other types, missing data or
     * a failed decode. inJustDecodeBounds reads only the image header. Example: a 640x480 image
     * gives 640/480 ≈ 1.333. Android's Base64.decode throws IllegalArgumentException on malformed
     * input, and this method does not catch it.
     */
    private float computeMediaAspect(EmbeddedData embeddedData) {
        float aspect = 0.0f;
        MessageContentType type = getType();

        if (embeddedData == null || (type != MessageContentType.video && type != MessageContentType.image)) {
            return aspect;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String embeddedData64 = embeddedData.getData();
        byte[] embeddedBinary;

        if (embeddedData64 == null) {
            Log.error(tag, "Missing EmbeddedData.data! Message ID = " + getMessageId());
            return aspect;
        }

        embeddedBinary = Base64.decode(embeddedData64, Base64.DEFAULT);
        BitmapFactory.decodeByteArray(embeddedBinary, 0, embeddedBinary.length, options);
        aspect = (options.outWidth * 1.0f) / options.outHeight;

        // A failed decode leaves outWidth and outHeight at -1 or 0, and a zero height would make
        // the division NaN or infinite. Any of these cases resets the aspect to 0.
        if (options.outWidth <= 0 || options.outHeight <= 0 || aspect <= 0) {
            Log.error(tag, "Failed to decode aspect ration from embedded data! Message ID = " + getMessageId());
            aspect = 0.0f;
        }

        return aspect;
    }

    public void setEmbeddedMediaAspect(float aspect) {
        setValue("embeddedMediaAspect", aspect);
    }

    /**
     * The stored type decides which resource class parses the JSON. The itunes, youku and youtube
     * types get their own classes, and every other type gets the base EmbeddedResource.
     */
    public EmbeddedResource getEmbeddedResource() {
        String json = getString("embeddedResource");
        if (json == null) {
            return null;
        }

        MessageContentType type = getType();

        if (type == null) {
            return EmbeddedResource.fromJson(json);
        }

        switch (type) {
            case itunes:
                return MessageElementFactory.EmbeddedITunesResource.fromJson(json);
            case youku:
                return MessageElementFactory.EmbeddedYouKuResource.fromJson(json);
            case youtube:
                return MessageElementFactory.EmbeddedYouTubeResource.fromJson(json);
            default:
                return EmbeddedResource.fromJson(json);
        }
    }

    public void setEmbeddedResource(EmbeddedResource resource) {
        setValue("embeddedResource", resource != null ? resource.toJsonString() : null);
    }

    public float getEmbeddedMediaAspect() {
        // NULL reads as 0, the same value computeMediaAspect uses for no aspect.
        return getFloat("embeddedMediaAspect", 0.0f);
    }

    public void setAllowVideoCompress(boolean value) {
        setValue("allowVideoCompress", value ? 1 : 0);
    }

    public int getAllowVideoCompress() {
        // Returns 1 or 0 as stored by setAllowVideoCompress, and 1 when the value is NULL.
        return getInt("allowVideoCompress", 1);
    }

    public String getDate() {
        // Reads the date column, which is separate from creationDate, the column
        // getFileCreationDate reads.
        return getString("date");
    }

    @Override
    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        setValue("name", name);
    }

    @Override
    public String getMimeType() {
        return getString("mimeType");
    }

    public void setMimeType(String mimeType) {
        setValue("mimeType", mimeType);
    }

    @Override
    public long getSize() {
        Long size = getLongObject("size");
        // Returns -1 when size is NULL, so an unknown size differs from a size of 0.
        return size != null ? size : -1L;
    }

    public void setSize(long size) {
        setValue("size", size);
    }

    @Override
    public String getThumbnailCid() {
        return getString("thumbnailCid");
    }

    public void setThumbnailCid(String cid) {
        setValue("thumbnailCid", cid);
    }

    @Override
    public float getDuration() {
        Float duration = getFloatObject("duration");
        // Returns -1 when duration is NULL, so an unknown duration differs from a duration of 0.
        return duration != null ? duration : -1.0f;
    }

    public void setDuration(float duration) {
        setValue("duration", duration);
    }

    @Override
    public String getFileCreationDate() {
        return getString("creationDate");
    }

    public void setFileCreationDate(String creationDate) {
        setValue("creationDate", creationDate);
    }

    @Override
    public String getExpiration() {
        return getString("expiration");
    }

    public void setExpiration(String expiration) {
        setValue("expiration", expiration);
    }

    @Override
    public String getUrl() {
        return getString("url");
    }

    public void setUrl(String url) {
        setValue("url", url);
    }

    @Override
    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        setValue("title", title);
    }

    @Override
    public String getSubTitle() {
        return getString("subtitle");
    }

    public void setSubTitle(String subTitle) {
        setValue("subtitle", subTitle);
    }

    @Override
    public String getAlbum() {
        return getString("album");
    }

    public void setAlbum(String album) {
        setValue("album", album);
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /**
     * Each decode result handled by ThumbnailDecodeCallback leads to exactly one of these two
     * calls, when a callback was given.
     */
    public interface UpdateThumbnailCacheCallback {
        void onThumbnailCached(String messageID, Hashtable<ImageCacheType, File> cacheInfo);

        void onThumbnailCacheError(String messageID);
    }

    /**
     * Receives ImageHelper's decode result for one media item and reports it to the optional
     * UpdateThumbnailCacheCallback.
     */
    static class ThumbnailDecodeCallback implements ImageHelper.DecodeImageDataCallback {

        final DBMediaItem item;
        private UpdateThumbnailCacheCallback callback;

        public ThumbnailDecodeCallback(DBMediaItem mediaItem, UpdateThumbnailCacheCallback callback) {
            this.item = mediaItem;
            this.callback = callback;
        }

        @Override
        public boolean onDecodeResult(boolean success, String outPutPath, Hashtable<ImageCacheType, File> cacheInfo, boolean keepThumbnail) {
            // Success requires a cache map that holds a MINI entry. The listener is told first,
            // and then the mini file's absolute path is stored as the thumbnail and saved through
            // a new context. Every other outcome reports an error.
            if (success && cacheInfo != null) {
                File miniThumbnail = cacheInfo.get(ImageCacheType.MINI);
                if (miniThumbnail != null) {
                    if (callback != null) {
                        callback.onThumbnailCached(item.getMessageId(), cacheInfo);
                    }

                    item.setThumbnail(miniThumbnail.getAbsolutePath());
                    ManagedObjectContext moc = new ManagedObjectContext();
                    moc.attach(item);
                    moc.save();
                } else {
                    if (callback != null) {
                        callback.onThumbnailCacheError(item.getMessageId());
                    }
                }
            } else {
                if (callback != null) {
                    callback.onThumbnailCacheError(item.getMessageId());
                }
            }

            // Passes the decoder's keepThumbnail flag back unchanged.
            return keepThumbnail;
        }

        @Override
        public boolean isWeak() {
            return false;
        }
    }
}
