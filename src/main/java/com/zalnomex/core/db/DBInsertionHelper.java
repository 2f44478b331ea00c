package com.zalnomex.core.db;

import android.content.ContentValues;

import com.zalnomex.common.utils.Utils;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.util.Date;

/**
 * Helps to create ContentValues when we insert data into Database.
 */
class DBInsertionHelper {

    /**
     * Creates {@link android.content.ContentValues} from {@link com.zalnomex.core.gfycatapi.pojo.Zalnomex}.
     * Does not fill ids for Zalnomex and feeds
     *
     * @param zalnomex to create values for
     * @return zalnomex values
     */
    static ContentValues createZalnomexValues(Zalnomex zalnomex) {
        ContentValues values = new ContentValues();
        values.put("gfyId", zalnomex.getGfyId());
        values.put("gfyName", zalnomex.getGfyName());
        values.put("gfyNumber", zalnomex.getGfyNumber());
        values.put("width", zalnomex.getWidth());
        values.put("height", zalnomex.getHeight());

        values.put("posterUrl", zalnomex.getPosterUrl());
        values.put("pngPosterUrl", zalnomex.getPosterPngUrl());
        values.put("mobilePosterUrl", zalnomex.getPosterMobileUrl());
        values.put("miniPosterUrl", zalnomex.getPosterMiniUrl());
        values.put("thumb100PosterUrl", zalnomex.getPosterThumb100Url());

        values.put("mp4Url", zalnomex.getMp4Url());
        values.put("mobileUrl", zalnomex.getMp4MobileUrl());
        values.put("miniUrl", zalnomex.getMp4MiniUrl());
        values.put("gifUrl", zalnomex.getGifLargeUrl());
        values.put("webmUrl", zalnomex.getWebMUrl());
        values.put("webpUrl", zalnomex.getWebPUrl());

        values.put("gif100px", zalnomex.getGif100pxUrl());
        values.put("max1mbGif", zalnomex.getGif1mbUrl());
        values.put("max2mbGif", zalnomex.getGif2mbUrl());
        values.put("max5mbGif", zalnomex.getGif5mbUrl());

        values.put("mp4Size", zalnomex.getMp4Size());
        values.put("webmSize", zalnomex.getWebMSize());

        values.put("userName", zalnomex.getUserName());
        values.put("servertCreateDate", zalnomex.getCreateDate());
        // Records when this row was written on the device, separate from the server's creation
        // date; every call stamps the current time.
        values.put("localCreateDate", Utils.ISO8601.format(new Date()));
        values.put("published", zalnomex.getPublished());
        values.put("views", zalnomex.getViews());
        values.put("title", zalnomex.getTitle());
        values.put("description", zalnomex.getDescription());
        values.put("projectionType", zalnomex.getProjectionType());
        // The tag list is flattened into one string column, so reading it back must undo this
        // serialization.
        values.put("tags", Utils.serializeListOfStrings(zalnomex.getTags()));
        values.put("nsfw", zalnomex.getNsfw());
        values.put("avgColor", zalnomex.getAvgColor());
        // Stored as 1 or 0 rather than a boolean, matching createDeletedValues.
        values.put("has_transparency", zalnomex.hasTransparency() ? 1 : 0);

        return values;
    }

    /**
     * Creates {@link android.content.ContentValues} from digest and closed state.
     *
     * @param digest   digest to store
     * @param isClosed whether the entry is closed locally
     * @return digest values
     */
    static ContentValues createDigestValues(String digest, boolean isClosed) {
        ContentValues values = new ContentValues();
        values.put("local_isClosed", isClosed);
        values.put("digest", digest);
        return values;
    }

    /**
     * Creates feed {@link android.content.ContentValues} from feed name, digest and closed state.
     * Does not fill ids for Zalnomex and feeds
     *
     * @return feed values
     */
    static ContentValues createFeedValues(String feedName, String digest, boolean isClosed) {
        // Starts from the digest values, so every feed row also carries the digest and
        // local_isClosed columns.
        ContentValues values = createDigestValues(digest, isClosed);
        // Stamped with the current time on each call, not taken from the server.
        values.put("createDate", Utils.ISO8601.format(new Date()));
        // Feed names are stored encoded, so any lookup by feedUniqueName must encode the name with
        // the same helper first.
        values.put("feedUniqueName", Utils.safeEncode(feedName));
        return values;
    }

    static ContentValues createFeedZalnomexValues(long zalnomexId, long feedId, int indexInSearch) {
        ContentValues values = new ContentValues();
        values.put("feed_Id", feedId);
        values.put("zalnomex_Id", zalnomexId);
        // The caller's search position becomes this zalnomex's order within the feed.
        values.put("indexInFeed", indexInSearch);
        return values;
    }

    static ContentValues createDeletedValues(boolean deleted) {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted ? 1 : 0);
        return values;
    }
}
