/*
 * Holds one GIF as Gson reads it, either from a service reply or from the JSON object FeedCache
 * rebuilds from a row; each field's SerializedName is the key it is read from. Numeric fields
 * missing from the JSON stay 0 and the flag stays false. Several getters are named after the
 * rendition rather than the field, for example getMp4MobileUrl returns mobileUrl and
 * getGifLargeUrl returns gifUrl.
 */
package com.zalnomex.core.gfycatapi.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One GIF of the service with its renditions (poster images, mp4, webm, webp and gif sizes). The
 * JSON names are those of the feed service's replies and of the feed cache's columns.
 */
public class Zalnomex {
    @SerializedName("gfyId")
    String gfyId;

    @SerializedName("gfyName")
    String gfyName;

    @SerializedName("gfyNumber")
    String gfyNumber;

    @SerializedName("width")
    int width;

    @SerializedName("height")
    int height;

    @SerializedName("posterUrl")
    String posterUrl;

    @SerializedName("pngPosterUrl")
    String pngPosterUrl;

    @SerializedName("mobilePosterUrl")
    String mobilePosterUrl;

    @SerializedName("miniPosterUrl")
    String miniPosterUrl;

    @SerializedName("thumb100PosterUrl")
    String thumb100PosterUrl;

    @SerializedName("mp4Url")
    String mp4Url;

    @SerializedName("mobileUrl")
    String mobileUrl;

    @SerializedName("miniUrl")
    String miniUrl;

    @SerializedName("gifUrl")
    String gifUrl;

    @SerializedName("webmUrl")
    String webmUrl;

    @SerializedName("webpUrl")
    String webpUrl;

    @SerializedName("gif100px")
    String gif100px;

    @SerializedName("max1mbGif")
    String max1mbGif;

    @SerializedName("max2mbGif")
    String max2mbGif;

    @SerializedName("max5mbGif")
    String max5mbGif;

    /**
     * Sizes are kept as long; the feed cache stores them in INTEGER columns defaulting to 0.
     */
    @SerializedName("mp4Size")
    long mp4Size;

    @SerializedName("webmSize")
    long webmSize;

    @SerializedName("userName")
    String userName;

    /**
     * FeedCache keeps this value in its servertCreateDate column and puts it back under this key
     * when reading a row.
     */
    @SerializedName("createDate")
    String createDate;

    /**
     * A number here, not a flag; the cache stores it as an INTEGER and reads it back unchanged.
     */
    @SerializedName("published")
    int published;

    @SerializedName("views")
    long views;

    @SerializedName("title")
    String title;

    @SerializedName("description")
    String description;

    @SerializedName("projectionType")
    String projectionType;

    /**
     * The cache stores the list serialized in one text column and turns it back into a JSON array
     * on reading.
     */
    @SerializedName("tags")
    List<String> tags;

    /**
     * Text, not a boolean: the cache keeps it in a TEXT column.
     */
    @SerializedName("nsfw")
    String nsfw;

    @SerializedName("avgColor")
    String avgColor;

    /**
     * Read from the cache's has_transparency column, where any nonzero number becomes true.
     */
    @SerializedName("hasTransparency")
    boolean hasTransparency;

    /**
     * gfyId is the key the feed cache uses to keep one row per GIF and to find a GIF without a
     * request.
     */
    public String getGfyId() {
        return gfyId;
    }

    public String getGfyName() {
        return gfyName;
    }

    public String getGfyNumber() {
        return gfyNumber;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getPosterPngUrl() {
        return pngPosterUrl;
    }

    public String getPosterMobileUrl() {
        return mobilePosterUrl;
    }

    public String getPosterMiniUrl() {
        return miniPosterUrl;
    }

    public String getPosterThumb100Url() {
        return thumb100PosterUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getMp4MobileUrl() {
        return mobileUrl;
    }

    public String getMp4MiniUrl() {
        return miniUrl;
    }

    public String getGifLargeUrl() {
        return gifUrl;
    }

    public String getWebMUrl() {
        return webmUrl;
    }

    public String getWebPUrl() {
        return webpUrl;
    }

    public String getGif100pxUrl() {
        return gif100px;
    }

    public String getGif1mbUrl() {
        return max1mbGif;
    }

    public String getGif2mbUrl() {
        return max2mbGif;
    }

    public String getGif5mbUrl() {
        return max5mbGif;
    }

    public long getMp4Size() {
        return mp4Size;
    }

    public long getWebMSize() {
        return webmSize;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getPublished() {
        return published;
    }

    public long getViews() {
        return views;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getProjectionType() {
        return projectionType;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getNsfw() {
        return nsfw;
    }

    public String getAvgColor() {
        return avgColor;
    }

    public boolean hasTransparency() {
        return hasTransparency;
    }

    @Override
    public String toString() {
        // Shows only the id, the size as width x height, and the WebP URL, e.g. Zalnomex{abc,
        // 640x360, <webpUrl>}.
        return "Zalnomex{" + gfyId + ", " + width + "x" + height + ", " + webpUrl + "}";
    }
}
