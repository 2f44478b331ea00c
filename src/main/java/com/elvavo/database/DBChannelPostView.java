/*
 * Exposes each channel post together with its media item as one read-only row, via an SQL view
 * that left-joins the post table to the media-item table on the post's localId. createView and
 * dropView run the DDL and recreateView chains them. The getters read named view columns through
 * the ManagedObject accessors and turn stored text into typed values, falling back to fixed
 * defaults when a column is null. Because it implements IM800Message.MediaAttachment, a view row
 * can be handed straight to code that expects an attachment.
 */
package com.elvavo.database;

import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Message.MessageContentType;
import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.MessageElementFactory.EmbeddedData;
import com.elvavo.chat.MessageElementFactory.EmbeddedITunesResource;
import com.elvavo.chat.MessageElementFactory.EmbeddedYouKuResource;
import com.elvavo.chat.MessageElementFactory.EmbeddedYouTubeResource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database access for view DBChannelPostView.
 */
public class DBChannelPostView extends ManagedObject implements IM800Message.MediaAttachment {

	/**
	 * The view's SQL name is the enum constant's name(), so the DDL below and every query against
	 * this view use the same identifier.
	 */
	public static ElvavoTable table = ElvavoTable.ChannelPostView;
	public static String tableName = table.name();

	/**
	 * Names every column the view exposes, matching the aliases produced by createView; the first
	 * group comes from the post table and the rest from the media-item table.
	 */
	public static final String[] columns = {
            "_id", "content", "date", "localId", "serverId", "previousServerId", "channelId", "senderJid", "readStatus", "status",
            "contentType", "latitude", "longitude", "sendFailureCount", "allowAutoResend", "isContentOpened",
            "removedLocally", "lastAction", "lastActionTime", "lastActionBy", "actionExpirationDate",
            "updateTime", "numberOfViews", "viewState",
            "fileLocalPath", "embeddedData", "embeddedResource", "thumbnailToken", "embeddedMediaAspect", "allowVideoCompress",
            "title", "subtitle", "album", "duration", "mimeType", "expiration", "name", "size", "url", "creationDate",
            "referenceId", "actionStatus"
    };

    /**
     * Create SQL view
     */
    public static void createView(SQLiteDatabase db) {
        // The SELECT lists qualified columns one by one, so a column added to either base table
        // only reaches the view once it is appended here and the view is recreated.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE VIEW IF NOT EXISTS ").append(tableName).append(" AS SELECT ")
                // ChannelPost
                .append(ElvavoTable.ChannelPost).append('.').append("_id").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("content").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("date").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("localId").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("serverId").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("previousServerId").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("channelId").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("senderJid").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("readStatus").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("status").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("contentType").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("latitude").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("longitude").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("sendFailureCount").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("allowAutoResend").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("isContentOpened").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("removedLocally").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("lastAction").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("lastActionTime").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("lastActionBy").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("actionExpirationDate").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("updateTime").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("referenceId").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("actionStatus").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("viewState").append(',')
                .append(ElvavoTable.ChannelPost).append('.').append("numberOfViews").append(',')

                // ChannelPostMediaItem
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("fileLocalPath").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("embeddedData").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("embeddedResource").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("thumbnailToken").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("embeddedMediaAspect").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("allowVideoCompress").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("title").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("subtitle").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("album").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("duration").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("mimeType").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("expiration").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("name").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("size").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("url").append(',')
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("creationDate")
                .append(" FROM ").append(ElvavoTable.ChannelPost)
                .append(" LEFT JOIN ").append(ElvavoTable.ChannelPostMediaItem).append(" ON ")
                .append(ElvavoTable.ChannelPost).append('.').append("localId").append(" = ")
                .append(ElvavoTable.ChannelPostMediaItem).append('.').append("postId");

        // A failure is only logged, so callers cannot tell whether the view exists afterwards;
        // because of IF NOT EXISTS, an older definition already present is kept as is.
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
            Log.error("Error on creating DBChannelPostView", e);
        }
    }

    /**
     * Drop SQL view
     */
    public static void dropView(SQLiteDatabase db) {
        // A missing view is not an error thanks to IF EXISTS; other failures are logged and
        // swallowed.
        try {
            db.execSQL("DROP VIEW IF EXISTS " + tableName);
        } catch (Exception e) {
            Log.error("Error on drop DBChannelPostView", e);
        }
    }

    /**
     * Dropping first is what lets a changed SELECT take effect, since createView alone leaves an
     * existing view untouched.
     */
    public static void recreateView(SQLiteDatabase db) {
        dropView(db);
        createView(db);
    }

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	@Override
	public String[] getInsertColumns() {
		return columns;
	}

	/**
	 * Get current number of views
	 */
	public int getNumberOfViews() {
		return this.getInt("numberOfViews", 0);
	}

	/**
	 * Get view state of the post
	 */
	public boolean isViewState() {
		// Only a stored 1 counts as viewed; 0, a missing value or any other number reads as false.
		return this.getInt("viewState", 0) == 1;
	}

	public String getContent() {
		return getString("content");
	}

	public long getDate() {
		// A null or unparsable date falls back to the current time, so two calls on the same row
		// can return different values; use getDateOrDefault when a stable fallback matters.
		String dateStr = getString("date");
		if (dateStr != null) {
			try {
				return Long.parseLong(dateStr);
			} catch (Exception e) {
			}
		}
		return System.currentTimeMillis();
	}

	public long getDateOrDefault(long defaultValue) {
		String dateStr = getString("date");
		if (dateStr != null) {
			try {
				return Long.parseLong(dateStr);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public String getLocalId() {
		return getString("localId");
	}

	public String getServerId() {
		return getString("serverId");
	}

	public String getPreviousServerId() {
		return getString("previousServerId");
	}

	public String getChannelId() {
		return getString("channelId");
	}

	public String getSenderJid() {
		return getString("senderJid");
	}

	public boolean isReadStatus() {
		// readStatus is compared as text, so only the exact string "1" means read.
		return "1".equals(getString("readStatus"));
	}

	public MessageStatus getStatus() {
		String status = getString("status");
		if (status != null) {
			return MessageStatus.fromString(status);
		}

		// A null status column yields MessageStatus.INVALID rather than null.
		return MessageStatus.INVALID;
	}

	public MessageContentType getContentType() {
		String contentType = getString("contentType");
		if (contentType != null) {
			return MessageContentType.fromString(contentType);
		}

		// With no stored content type the post is treated as MessageContentType.normal.
		return MessageContentType.normal;
	}

	public double getLatitude() {
		// A null column gives -1; a value that does not parse as a double is not caught here, so
		// the NumberFormatException reaches the caller.
		String latitude = getString("latitude");
		if (latitude != null) {
			return Double.parseDouble(latitude);
		}

		return -1;
	}

	public double getLongitude() {
		// Same rules as getLatitude: -1 for null, parse errors propagate.
		String longitude = getString("longitude");
		if (longitude != null) {
			return Double.parseDouble(longitude);
		}

		return -1;
	}

	public int getSendFailureCount() {
		return getInt("sendFailureCount",0);
	}

	public boolean isAllowAutoResend() {
		// Defaults to 1, so a row with no stored value is treated as allowing automatic resend.
		return getInt("allowAutoResend", 1) == 1;
	}

	public boolean isRemovedLocally() {
		return getInt("removedLocally", 0) == 1;
	}

	public ChannelPostActionType getLastAction() {
		// CREATE is passed as the fallback to fromLiteral for a null or unmatched lastAction
		// literal.
		return ChannelPostActionType.fromLiteral(getString("lastAction"), ChannelPostActionType.CREATE);
	}

	public long getLastActionTime() {
		// Reads the column as a boxed Long so a null can be told apart from zero; null maps to -1.
		Long lastActionTime = getLongObject("lastActionTime");
		return (lastActionTime == null)?-1:lastActionTime;
	}

	public String getLastActionBy() {
		return getString("lastActionBy");
	}

	public long getActionExpirationDate() {
		Long actionExpirationDate = getLongObject("actionExpirationDate");
		return (actionExpirationDate == null)?-1:actionExpirationDate;
	}

	public long getUpdateTime() {
		// Unlike the two action timestamps above, a null updateTime maps to 0, not -1.
		Long updateTime = getLongObject("updateTime");
		return (updateTime == null)?0:updateTime;
	}

	public String getFileLocalPath() {
		return getString("fileLocalPath");
	}

	public EmbeddedData getEmbeddedData() {
		String embeddedData = getString("embeddedData");
		// A null column returns null without calling the JSON parser.
		if (embeddedData != null) {
			return EmbeddedData.fromJson(embeddedData);
		}

		return null;
	}

	public String getThumbnailToken() {
		return getString("thumbnailToken");
	}

	public EmbeddedResource getEmbeddedResource() {
		// The JSON is parsed by a class chosen from the post's content type; e.g. a contentType of
		// itunes with non-null embeddedResource yields EmbeddedITunesResource.fromJson(...), while
		// normal or any other unlisted type falls through to the base EmbeddedResource parser.
		String embeddedResource = getString("embeddedResource");
		if (embeddedResource == null) {
			return null;
		}

		MessageContentType contentType = getContentType();

		if (contentType == null) {
			return EmbeddedResource.fromJson(embeddedResource);
		}

		switch (contentType) {
			case youtube:
				return EmbeddedYouTubeResource.fromJson(embeddedResource);
			case youku:
				return EmbeddedYouKuResource.fromJson(embeddedResource);
			case itunes:
				return EmbeddedITunesResource.fromJson(embeddedResource);
		}

		return EmbeddedResource.fromJson(embeddedResource);
	}

	public float getEmbeddedMediaAspect() {
		return getFloat("embeddedMediaAspect", 0f);
	}

	public boolean isAllowVideoCompress() {
		// Any non-zero value counts as allowed, so a stored 2 makes this true while
		// getAllowVideoCompress returns 2; a missing value defaults to 1 and so to true.
		return getInt("allowVideoCompress", 1) != 0;
	}

	public int getAllowVideoCompress() {
		return getInt("allowVideoCompress", 1);
	}

	@Override
	public String getThumbnailCid() {
		// The view selects no thumbnail CID column, so this attachment field is always null.
		return null;
	}

	@Override
	public String getName() {
		return getString("name");
	}

	@Override
	public String getMimeType() {
		return getString("mimeType");
	}

	@Override
	public long getSize() {
		// Media columns are null for posts with no joined media item; a null size becomes -1.
		Long size = getLongObject("size");
		if (size != null) {
			return size;
		}

		return -1;
	}

	@Override
	public float getDuration() {
		// A null duration, including posts without a media item, becomes -1.
		Float duration = getFloatObject("duration");
		if (duration != null) {
			return duration;
		}

		return -1;
	}

	@Override
	public String getFileCreationDate() {
		return getString("creationDate");
	}

	@Override
	public String getExpiration() {
		return getString("expiration");
	}

	@Override
	public String getUrl() {
		return getString("url");
	}

	@Override
	public String getTitle() {
		return getString("title");
	}

	@Override
	public String getSubTitle() {
		return getString("subtitle");
	}

	@Override
	public String getAlbum() {
		return getString("album");
	}
}
