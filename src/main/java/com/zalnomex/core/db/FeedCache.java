/*
 * Stores feed pages in three SQLite tables: zalnomex holds one row per GIF, feeds holds one row
 * per feed name with its cursor, and feed_zalnomex links a feed to its GIFs with a position.
 * FeedManager calls savePage as pages arrive, loadFeed to read a feed or its cursor back, and
 * loadZalnomex and saveZalnomex for single GIFs. GIF rows are written from Zalnomex by
 * DBInsertionHelper and read back by rebuilding JSON, so column names, JSON keys and Zalnomex
 * fields must agree.
 */
package com.zalnomex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnomex.common.utils.Utils;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's copy of the feeds seen: each GIF once (by gfyId), each feed by its unique name with
 * the cursor of its next page (kept as the feed's digest; a feed without one is closed), and the
 * GIFs of each feed in order.
 */
public class FeedCache extends SQLiteOpenHelper {
    /**
     * Column order here is the table's column order; each name except servertCreateDate and
     * localCreateDate equals a JSON key of Zalnomex, which toZalnomex relies on when copying
     * values back.
     */
    private static final String[] ZALNOMEX_TEXT_COLUMNS = {"gfyId", "gfyName", "gfyNumber", "posterUrl", "pngPosterUrl",
            "mobilePosterUrl", "miniPosterUrl", "thumb100PosterUrl", "mp4Url", "mobileUrl", "miniUrl", "gifUrl", "webmUrl",
            "webpUrl", "gif100px", "max1mbGif", "max2mbGif", "max5mbGif", "userName", "servertCreateDate", "localCreateDate",
            "title", "description", "projectionType", "tags", "nsfw", "avgColor"};
    /**
     * Read with getLong; has_transparency maps to hasTransparency and deleted is a local flag with
     * no JSON counterpart.
     */
    private static final String[] ZALNOMEX_NUMBER_COLUMNS = {"width", "height", "mp4Size", "webmSize", "published", "views",
            "has_transparency", "deleted"};

    private final Gson gson = new Gson();

    public FeedCache(Context context, String name) {
        // Schema version 1 with an empty onUpgrade, so the tables are only ever built by onCreate.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder zalnomex = new StringBuilder("CREATE TABLE zalnomex (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : ZALNOMEX_TEXT_COLUMNS) {
            // gfyId is UNIQUE NOT NULL, so a second insert with the same id throws; saveZalnomex
            // updates the existing row instead.
            zalnomex.append(", ").append(column).append(column.equals("gfyId") ? " TEXT UNIQUE NOT NULL" : " TEXT");
        }
        for (String column : ZALNOMEX_NUMBER_COLUMNS) {
            zalnomex.append(", ").append(column).append(" INTEGER DEFAULT 0");
        }
        db.execSQL(zalnomex.append(")").toString());
        // feedUniqueName is UNIQUE; feed_zalnomex has no key or constraint of its own, so a first
        // page deletes the feed's links before adding new ones.
        db.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedUniqueName TEXT UNIQUE NOT NULL,"
                + " digest TEXT, local_isClosed INTEGER DEFAULT 0, createDate TEXT)");
        db.execSQL("CREATE TABLE feed_zalnomex (feed_Id INTEGER NOT NULL, zalnomex_Id INTEGER NOT NULL,"
                + " indexInFeed INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a page of the feed: a first page replaces what the feed held, a later page is added
     * after it. The page's cursor becomes the feed's next cursor.
     */
    public void savePage(String feedName, ZalnomexList page, boolean firstPage) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the feed row and all links: if any insert throws, endTransaction
        // runs without setTransactionSuccessful and the whole page is rolled back.
        db.beginTransaction();
        try {
            String cursor = page.getCursor();
            // An absent or empty cursor marks the feed closed; getMoreGfycats then returns nothing
            // for it.
            boolean closed = cursor == null || cursor.isEmpty();
            long feedId = feedId(db, feedName);
            ContentValues feedValues = DBInsertionHelper.createFeedValues(feedName, cursor, closed);
            // feedId gives -1 for an unknown name, so the first save inserts the feed and later
            // saves update its cursor in place, keeping the _id that the links use.
            if (feedId < 0) {
                feedId = db.insertOrThrow("feeds", null, feedValues);
            } else {
                db.update("feeds", feedValues, "_id = ?", new String[]{String.valueOf(feedId)});
            }
            int lastIndex = -1;
            if (firstPage) {
                db.delete("feed_zalnomex", "feed_Id = ?", new String[]{String.valueOf(feedId)});
            } else {
                // A later page continues from the highest stored position, e.g. 29 when the feed
                // holds positions 0 to 29; a first page starts from -1.
                lastIndex = lastIndex(db, feedId);
            }
            FeedIndexer indexer = new FeedIndexer(lastIndex, true);
            for (Zalnomex zalnomex : page.getGfycats()) {
                // The GIF row is reused by gfyId, so one GIF in several feeds has one row and
                // several links.
                long zalnomexId = saveZalnomex(db, zalnomex);
                db.insertOrThrow("feed_zalnomex", null,
                        DBInsertionHelper.createFeedZalnomexValues(zalnomexId, feedId, indexer.advance()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The feed's GIFs in order with its next cursor, or null when the feed was never stored.
     */
    public ZalnomexList loadFeed(String feedName) {
        SQLiteDatabase db = getReadableDatabase();
        // Uses the same encoding of the name as feedId, so savePage and loadFeed meet on one row.
        Cursor feed = db.query("feeds", new String[]{"_id", "digest"}, "feedUniqueName = ?",
                new String[]{Utils.safeEncode(feedName)}, null, null, null);
        long feedId;
        String nextCursor;
        try {
            if (!feed.moveToFirst()) {
                return null;
            }
            feedId = feed.getLong(0);
            nextCursor = feed.getString(1);
        } finally {
            feed.close();
        }
        List<Zalnomex> items = new ArrayList<Zalnomex>();
        // Rows flagged deleted are skipped and the rest come back in link order; a stored feed
        // with no links gives an empty list, not null.
        Cursor rows = db.rawQuery("SELECT z.* FROM zalnomex z JOIN feed_zalnomex f ON f.zalnomex_Id = z._id"
                + " WHERE f.feed_Id = ? AND z.deleted = 0 ORDER BY f.indexInFeed", new String[]{String.valueOf(feedId)});
        try {
            while (rows.moveToNext()) {
                items.add(toZalnomex(rows));
            }
        } finally {
            rows.close();
        }
        return new ZalnomexList(items, nextCursor);
    }

    public Zalnomex loadZalnomex(String gfyId) {
        // Matches the raw gfyId; a deleted row counts as not cached, so FeedManager then asks the
        // service.
        Cursor rows = getReadableDatabase().query("zalnomex", null, "gfyId = ? AND deleted = 0", new String[]{gfyId},
                null, null, null);
        try {
            return rows.moveToFirst() ? toZalnomex(rows) : null;
        } finally {
            rows.close();
        }
    }

    public void saveZalnomex(Zalnomex zalnomex) {
        saveZalnomex(getWritableDatabase(), zalnomex);
    }

    /**
     * Inserts the GIF or updates the row with its gfyId, keeping the row id that feeds refer to.
     */
    private long saveZalnomex(SQLiteDatabase db, Zalnomex zalnomex) {
        ContentValues values = DBInsertionHelper.createZalnomexValues(zalnomex);
        // Saving always clears the deleted flag, so a GIF seen again becomes visible again.
        values.putAll(DBInsertionHelper.createDeletedValues(false));
        Cursor existing = db.query("zalnomex", new String[]{"_id"}, "gfyId = ?", new String[]{zalnomex.getGfyId()},
                null, null, null);
        try {
            if (existing.moveToFirst()) {
                long id = existing.getLong(0);
                db.update("zalnomex", values, "_id = ?", new String[]{String.valueOf(id)});
                return id;
            }
        } finally {
            existing.close();
        }
        // insertOrThrow returns the new row id, which becomes the link's zalnomex_Id.
        return db.insertOrThrow("zalnomex", null, values);
    }

    private static long feedId(SQLiteDatabase db, String feedName) {
        Cursor cursor = db.query("feeds", new String[]{"_id"}, "feedUniqueName = ?",
                new String[]{Utils.safeEncode(feedName)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static int lastIndex(SQLiteDatabase db, long feedId) {
        Cursor cursor = db.rawQuery("SELECT MAX(indexInFeed) FROM feed_zalnomex WHERE feed_Id = ?",
                new String[]{String.valueOf(feedId)});
        try {
            // MAX over no rows gives one row holding NULL, hence the isNull check falling back to
            // -1.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads a row back into a GIF through its JSON names (the columns bear them, except the
     * server date, the transparency flag and the tags, which are stored serialized).
     */
    private Zalnomex toZalnomex(Cursor row) {
        JsonObject json = new JsonObject();
        for (String column : ZALNOMEX_TEXT_COLUMNS) {
            String value = row.getString(row.getColumnIndexOrThrow(column));
            // NULL text columns are left out, so the field keeps its Gson default.
            if (value == null) {
                continue;
            }
            if (column.equals("tags")) {
                // tags is stored as one serialized string and becomes a JSON array again.
                json.add("tags", gson.toJsonTree(Utils.deserializeListOfStrings(value)));
            } else if (column.equals("servertCreateDate")) {
                json.addProperty("createDate", value);
            } else if (!column.equals("localCreateDate")) {
                json.addProperty(column, value);
            }
        }
        for (String column : ZALNOMEX_NUMBER_COLUMNS) {
            long value = row.getLong(row.getColumnIndexOrThrow(column));
            if (column.equals("has_transparency")) {
                json.addProperty("hasTransparency", value != 0);
            } else if (!column.equals("deleted")) {
                json.addProperty(column, value);
            }
        }
        // Gson fills Zalnomex by its SerializedName keys, converting the numbers to each field's
        // type.
        return gson.fromJson(json, Zalnomex.class);
    }
}
