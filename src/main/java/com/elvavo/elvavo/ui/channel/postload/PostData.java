package com.elvavo.elvavo.ui.channel.postload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m800.sdk.IM800Message.MessageContentType;
import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostDateFormatter;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.indexmap.IMapCell;

import java.io.File;

/**
 * One channel post as the screens show it: a copy of a post row and its media item, taken when the
 * PostData is built, so a later change in the database needs a new PostData. It is keyed by the
 * post's local id and sorted by its date.
 * <p>
 * viewType 0 marks a post read from the database; 1 a post built on this device that has no row
 * (a composer draft, a preview, the unread anchor).
 * <p>
 * Several accessors keep the names their callers use for one value: the local id is
 * getPostKeyValue, getPostKey and getMessageId; the local file path is getLocalFilePath,
 * getLocalPath and getCaption; the remote media URL is getPreviewUrl, getRemoteUrl, getMediaUri
 * and getDownloadUrl. getSenderName is the server id (null until the server has stored the post),
 * getChannelTitle and getSenderId the sender's JID, getOwnerId the channel id, isStarred whether
 * the post was removed on this device (its delete waits for the server), getCounter the number of
 * views (-1 when unknown) and hasComments whether its view was already reported.
 */
public class PostData extends ComparablePostData<PostId, Long> implements IMapCell<PostData>, Parcelable {

    private final int viewType;

    private String localId;
    private String serverId;
    private String previousServerId;
    private String channelId;
    private String senderJid;
    private long timestamp;
    private MessageStatus status = MessageStatus.INVALID;
    private MessageContentType contentType;
    private String content;
    private ChannelPostActionType actionType = ChannelPostActionType.CREATE;
    private long editableUntil;
    private boolean removedLocally;
    private boolean read;
    private int sendFailureCount;
    private int counter = -1;
    private boolean viewReported;

    private boolean hasMedia;
    private String localFilePath;
    private String remoteUrl;
    private String fileName;
    private long sizeBytes = -1;
    private long duration = -1;
    private String title;
    private String subTitle;
    private float aspectRatio;
    private EmbeddedResource embeddedResource;

    public PostData(int viewType) {
        this.viewType = viewType;
    }

    /**
     * A null source leaves every field at its default, so the post has no key.
     */
    public PostData(int viewType, ChannelPostData source) {
        this.viewType = viewType;
        if (source != null) {
            if (source.post != null) {
                copyPost(source.post);
            }
            if (source.mediaItem != null) {
                copyMedia(source.mediaItem);
            }
        }
    }

    private void copyPost(DBChannelPost post) {
        localId = post.getLocalId();
        serverId = post.getServerId();
        previousServerId = post.getPreviousServerId();
        channelId = post.getChannelId();
        senderJid = post.getSenderJid();
        timestamp = post.getDateOrDefault(0L);
        status = post.getStatus() != null ? post.getStatus() : MessageStatus.INVALID;
        contentType = post.getContentType();
        content = post.getContent();
        actionType = post.getLastAction() != null ? post.getLastAction() : ChannelPostActionType.CREATE;
        editableUntil = post.getActionExpirationDate();
        removedLocally = post.isRemovedLocally();
        read = post.isReadStatus();
        sendFailureCount = post.getSendFailureCount();
        counter = post.getNumberOfViews();
    }

    private void copyMedia(DBChannelPostMediaItem media) {
        hasMedia = true;
        localFilePath = media.getFileLocalPath();
        remoteUrl = media.getUrl();
        fileName = media.getName();
        sizeBytes = media.getSize();
        // A post's file carries its duration in milliseconds (ChannelPostFactory), as posts hold it.
        duration = media.getDuration() > 0 ? (long) media.getDuration() : -1;
        title = media.getTitle();
        subTitle = media.getSubTitle();
        aspectRatio = media.getEmbeddedMediaAspect();
        embeddedResource = media.getEmbeddedResource();
        if (contentType == null) {
            contentType = media.getType();
        }
    }

    // ---- identity and order

    @Override
    public PostId getId() {
        return getPostId();
    }

    @Override
    public Long getSortKey() {
        return timestamp;
    }

    public PostId getPostId() {
        return new PostId(localId, timestamp);
    }

    public String getPostKeyValue() {
        return localId;
    }

    public String getPostKey() {
        return localId;
    }

    public String getMessageId() {
        return localId;
    }

    public void setPostId(String localId) {
        this.localId = localId;
    }

    public void setPostKey(String localId) {
        this.localId = localId;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * The same post, whatever its content now is.
     */
    public boolean isContentEqual(PostData other) {
        return other != null && TextUtils.equals(localId, other.localId);
    }

    /**
     * The same post with nothing shown changed; IndexedMap reports an update otherwise.
     */
    @Override
    public boolean isSameAs(PostData other) {
        return isContentEqual(other)
                && timestamp == other.timestamp
                && status == other.status
                && actionType == other.actionType
                && removedLocally == other.removedLocally
                && counter == other.counter
                && TextUtils.equals(serverId, other.serverId)
                && TextUtils.equals(content, other.content)
                && TextUtils.equals(localFilePath, other.localFilePath)
                && TextUtils.equals(remoteUrl, other.remoteUrl);
    }

    /**
     * A deleted post stays in a map only to report its removal.
     */
    @Override
    public boolean isActive() {
        return actionType != ChannelPostActionType.DELETE;
    }

    // ---- post

    public String getSenderName() {
        return serverId;
    }

    public String getPreviousServerId() {
        return previousServerId;
    }

    public String getSenderId() {
        return senderJid;
    }

    public String getChannelTitle() {
        return senderJid;
    }

    public String getOwnerId() {
        return channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The post time as the post list shows it, relative to now.
     */
    public String getFormattedTime() {
        return new ChannelPostDateFormatter().formatPostTime(timestamp, ApplicationClass.getInstance());
    }

    public MessageStatus getStatus() {
        return status;
    }

    /**
     * The server has stored the post.
     */
    public boolean isSent() {
        return serverId != null;
    }

    public boolean isFailed() {
        return sendFailureCount > 0 || status == MessageStatus.OUTGOING_DELIVERY_FAILED;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isStarred() {
        return removedLocally;
    }

    public MessageContentType getContentType() {
        return contentType;
    }

    public void setContentType(MessageContentType contentType) {
        this.contentType = contentType;
    }

    public String getTextContent() {
        return content;
    }

    public CharSequence getText() {
        return content;
    }

    public ChannelPostActionType getActionType() {
        return actionType;
    }

    public long getEditableUntil() {
        return editableUntil;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * A null count keeps the current one.
     */
    public void setCounter(Integer counter) {
        if (counter != null) {
            this.counter = counter;
        }
    }

    public boolean hasComments() {
        return viewReported;
    }

    public void setHasComments(boolean viewReported) {
        this.viewReported = viewReported;
    }

    // ---- media

    public boolean hasMedia() {
        return hasMedia;
    }

    /**
     * The post its media item belongs to, without the media: the key the media is tracked under.
     */
    public PostData asPostData() {
        PostData post = new PostData(viewType);
        post.localId = localId;
        post.serverId = serverId;
        post.previousServerId = previousServerId;
        post.channelId = channelId;
        post.senderJid = senderJid;
        post.timestamp = timestamp;
        post.status = status;
        post.contentType = contentType;
        post.content = content;
        post.actionType = actionType;
        post.counter = counter;
        return post;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getLocalPath() {
        return localFilePath;
    }

    public String getCaption() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setLocalPath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setCaption(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /**
     * The local file as a file URL, null while the media exists only on the server.
     */
    public String getFileUrl() {
        return !TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists() ? FileUtil.toFileUrlFromPath(localFilePath) : null;
    }

    /**
     * The remote media a local copy can be made from.
     */
    public String getResourceId() {
        return remoteUrl;
    }

    public String getPreviewUrl() {
        return remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getMediaUri() {
        return remoteUrl;
    }

    public String getDownloadUrl() {
        return remoteUrl;
    }

    public void setPreviewUrl(String url) {
        this.remoteUrl = url;
    }

    public void setRemoteUrl(String url) {
        this.remoteUrl = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDisplayName() {
        return fileName;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getFileSize() {
        return sizeBytes;
    }

    /**
     * Milliseconds, -1 when unknown.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public EmbeddedResource getEmbeddedResource() {
        return embeddedResource;
    }

    public void setEmbeddedResource(EmbeddedResource embeddedResource) {
        this.embeddedResource = embeddedResource;
    }

    /**
     * Image, Video or Audio for those media; a file is Audio when its name says so and File
     * otherwise; null for posts without a file.
     */
    public FileUtil.FileType getFileType() {
        if (contentType == null) {
            return null;
        }
        switch (contentType) {
            case image:
                return FileUtil.FileType.Image;
            case video:
                return FileUtil.FileType.Video;
            case audio:
            case itunes:
                return FileUtil.FileType.Audio;
            case file: {
                String name = fileName != null ? fileName : localFilePath;
                return name != null && FileUtil.getFileType(name) == FileUtil.FileType.Audio ?
                        FileUtil.FileType.Audio : FileUtil.FileType.File;
            }
            default:
                return null;
        }
    }

    // ---- Parcelable

    protected PostData(Parcel in) {
        viewType = in.readInt();
        localId = in.readString();
        serverId = in.readString();
        previousServerId = in.readString();
        channelId = in.readString();
        senderJid = in.readString();
        timestamp = in.readLong();
        status = (MessageStatus) in.readSerializable();
        contentType = (MessageContentType) in.readSerializable();
        content = in.readString();
        actionType = (ChannelPostActionType) in.readSerializable();
        editableUntil = in.readLong();
        removedLocally = in.readInt() != 0;
        read = in.readInt() != 0;
        sendFailureCount = in.readInt();
        counter = in.readInt();
        viewReported = in.readInt() != 0;
        hasMedia = in.readInt() != 0;
        localFilePath = in.readString();
        remoteUrl = in.readString();
        fileName = in.readString();
        sizeBytes = in.readLong();
        duration = in.readLong();
        title = in.readString();
        subTitle = in.readString();
        aspectRatio = in.readFloat();
        embeddedResource = (EmbeddedResource) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeString(localId);
        dest.writeString(serverId);
        dest.writeString(previousServerId);
        dest.writeString(channelId);
        dest.writeString(senderJid);
        dest.writeLong(timestamp);
        dest.writeSerializable(status);
        dest.writeSerializable(contentType);
        dest.writeString(content);
        dest.writeSerializable(actionType);
        dest.writeLong(editableUntil);
        dest.writeInt(removedLocally ? 1 : 0);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(sendFailureCount);
        dest.writeInt(counter);
        dest.writeInt(viewReported ? 1 : 0);
        dest.writeInt(hasMedia ? 1 : 0);
        dest.writeString(localFilePath);
        dest.writeString(remoteUrl);
        dest.writeString(fileName);
        dest.writeLong(sizeBytes);
        dest.writeLong(duration);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeFloat(aspectRatio);
        dest.writeSerializable(embeddedResource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostData> CREATOR = new Creator<PostData>() {
        @Override
        public PostData createFromParcel(Parcel in) {
            return new PostData(in);
        }

        @Override
        public PostData[] newArray(int size) {
            return new PostData[size];
        }
    };
}
