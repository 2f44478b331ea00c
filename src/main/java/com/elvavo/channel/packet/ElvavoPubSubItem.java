/*
 * Models one channel post carried as a pubsub item, with ids, publisher, body, timestamps,
 * counters, embedded media and a forwarded post. Instances come from stored records through
 * create, or from the wire through parseXML, which walks an item element and fills the fields
 * through the setters; ElvavoPubSubResponse then stamps the node and receive time on each parsed
 * item. In the other direction, toXML returns the item element built by getItemXML and getPostXML
 * instead of the usual IQ wrapper. Unset fields keep sentinel defaults, such as -1 for dates and
 * view count, and serialization skips a creation date still at -1.
 */
package com.elvavo.channel.packet;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.provider.ElvavoMessageProvider;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementType;
import com.elvavo.chat.forward.ForwardPost;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElvavoPubSubItem extends ElvavoIQ {
    /**
     * Tried in order by parseDate. The millisecond pattern must come first:
     * DateFormat.parse(String) accepts a leading match, so the seconds pattern would read
     * 2015-11-13 15:23:48.777 as 15:23:48 and drop the .777.
     */
    private static final String[] dateFormats = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss"};

    private String node;
    private String localId;
    private String itemId;
    private String prevId;
    private String publisher;
    private String body;
    /**
     * -1 means no usable views element has been seen.
     */
    private int viewCount = -1;
    private long receivedTime;
    /**
     * -1 means unset; getPostXML then writes no ts attribute.
     */
    private long creationDate = -1;
    private MessageElementFactory.EmbeddedData embeddedData = null;
    private MessageElementFactory.EmbeddedFile embeddedFile = null;
    private EmbeddedResource embeddedResource = null;
    /**
     * Stays 0 until a decoded image or a stored media item supplies a ratio.
     */
    private float aspectRatio = 0;
    private ChannelPostActionType lastAction;
    private String lastActionBy;
    private long lastActionTimestamp;
    private long editableUntil;
    /**
     * Stays 1 until an unread-cnt element replaces it.
     */
    private int unreadCount = 1;
    private IM800Message.ActionStatus actionStatus;
    private ForwardPost forwardPost;

    /**
     * Created by the no-argument constructor and by the DBChannelPost constructor.
     */
    private List<PacketExtension> extensions;

    /**
     * Serializes as the bare item element, not as an IQ stanza.
     */
    @Override
    public CharSequence toXML() {
        return getItemXML();
    }

    /**
     * Returns the read-only view from getExtensionList, so extensions can only be added through
     * addExtension.
     */
    @Override
    public Collection getExtensions() {
        return getExtensionList();
    }

    public ElvavoPubSubItem() {
        extensions = new ArrayList<PacketExtension>();
    }

    /**
     * Copies the stored post; view count, unread count, aspect ratio and received time keep their
     * defaults.
     */
    protected ElvavoPubSubItem(DBChannelPost channelPost) {
        this.node = channelPost.getChannelId();
        this.localId = channelPost.getLocalId();
        this.itemId = channelPost.getServerId();
        this.prevId = channelPost.getPreviousServerId();
        this.publisher = channelPost.getSenderJid();
        this.body = channelPost.getContent();
        this.creationDate = channelPost.getDate();
        this.lastAction = channelPost.getLastAction();
        this.lastActionBy = channelPost.getLastActionBy();
        this.lastActionTimestamp = channelPost.getLastActionTime();
        this.editableUntil = channelPost.getActionExpirationDate();
        this.extensions = new ArrayList<PacketExtension>();
    }

    protected ElvavoPubSubItem(DBChannelPost channelPost, DBChannelPostMediaItem postMediaItem) {
        this(channelPost);
        // False keeps the image from being decoded here, because the stored aspect ratio is copied
        // three lines below.
        this.setEmbeddedData(postMediaItem.getEmbeddedData(), false);
        this.embeddedFile = MessageElementFactory.EmbeddedFile.fromMediaItem(postMediaItem);
        this.embeddedResource = postMediaItem.getEmbeddedResource();
        this.aspectRatio = postMediaItem.getEmbeddedMediaAspect();
    }

    /**
     * A null media item yields a post without embedded media; otherwise the media fields are
     * copied as well.
     */
    public static ElvavoPubSubItem create(DBChannelPost channelPost, DBChannelPostMediaItem postMediaItem) {
        // Create one without any media item
        if (postMediaItem == null) {
            return new ElvavoPubSubItem(channelPost);
        }

        return new ElvavoPubSubItem(channelPost, postMediaItem);
    }

    public boolean parseXML(XmlPullParser xmlPullParser) {
        // A null parser throws NullPointerException at once.
        Preconditions.checkNotNull(xmlPullParser);

        boolean result = false;

        try {
            // The parser must already stand on the item start tag; otherwise false is returned and
            // the parser is not moved.
            if (XmlPullParser.START_TAG == xmlPullParser.getEventType() && "item".equals(xmlPullParser.getName())) {
                result = true;
            } else {
                Log.error("Cannot parse current tag:" + xmlPullParser.getName());
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        if (result) {

            try {
                // Each pass looks at the current event and then advances at the bottom. Branches
                // that call nextText leave the parser on that element's end tag, which the advance
                // then passes.
                do {
                    String name = xmlPullParser.getName();
                    int type = xmlPullParser.getEventType();

                    if (XmlPullParser.START_TAG == type) {
                        if (name.equalsIgnoreCase("item")) {
                            // The first event handled here is the item start tag itself, which the
                            // check above left in place.
                            setItemId(xmlPullParser.getAttributeValue(null, "id"));
                            setPublisher(xmlPullParser.getAttributeValue(null, "publisher"));
                        } else if (name.equalsIgnoreCase("body")) {
                            setBody(xmlPullParser.nextText());
                        } else if (name.equalsIgnoreCase("views")) {
                            String viewCountString = xmlPullParser.nextText();

                            try {
                                // A non-numeric value is logged and leaves viewCount at its
                                // previous value, -1 unless set earlier.
                                setViewCount(Integer.valueOf(viewCountString));
                            } catch (NumberFormatException e) {
                                Log.warn("Cannot obtain view count for post.  viewCountString = " + viewCountString);
                            }
                        } else if (name.equalsIgnoreCase("post")) {
                            // parseDate returns -1 for a missing or unreadable ts, which keeps the
                            // current creation date.
                            long timestamp = parseDate(xmlPullParser.getAttributeValue(null, "ts"));
                            if (timestamp != -1) {
                                setCreationDate(timestamp);
                            }

                            String prevId = xmlPullParser.getAttributeValue(null, "prevId");
                            // Empty or absent attributes are skipped, so they never clear a value
                            // already held.
                            if (!TextUtils.isEmpty(prevId)) {
                                setPrevId(prevId);
                            }

                            String localId = xmlPullParser.getAttributeValue(null, "localId");
                            if (!TextUtils.isEmpty(localId)) {
                                setLocalId(localId);
                            }

                            String editableUntil = xmlPullParser.getAttributeValue(null, "editableUntil");
                            if (!TextUtils.isEmpty(editableUntil)) {
                                // Unlike ts, a non-empty but unreadable value is still stored, as
                                // -1.
                                setEditableUntil(parseDate(editableUntil));
                            }

                            String lastAction = xmlPullParser.getAttributeValue(null, "lastAction");
                            if (!TextUtils.isEmpty(lastAction)) {
                                setLastAction(ChannelPostActionType.fromLiteral(lastAction, ChannelPostActionType.CREATE));
                            }

                            String lastActionTimestamp = xmlPullParser.getAttributeValue(null, "lastActionTimestamp");
                            if (!TextUtils.isEmpty(lastActionTimestamp)) {
                                setLastActionTimestamp(parseDate(lastActionTimestamp));
                            }

                            String lastActionBy = xmlPullParser.getAttributeValue(null, "lastActionBy");
                            if (!TextUtils.isEmpty(lastActionBy)) {
                                setLastActionBy(lastActionBy);
                            }

                            String sender = xmlPullParser.getAttributeValue(null, "sender");
                            if (!TextUtils.isEmpty(sender)) {
                                // The post element sits inside item, so a sender attribute here
                                // replaces the publisher taken from the item tag.
                                setPublisher(sender);
                            }

                        } else if (name.equalsIgnoreCase("node")) {
                            // setNode lowercases the text.
                            setNode(xmlPullParser.nextText());

                        } else if (name.equalsIgnoreCase("unread-cnt")) {
                            String unreadCount = xmlPullParser.nextText();
                            try {
                                // An unreadable count is ignored, so unreadCount stays 1 unless it
                                // was set before.
                                setUnreadCount(Integer.valueOf(unreadCount));
                            } catch (NumberFormatException e) {

                            }

                        } else if (name.equalsIgnoreCase("last-message")) {
                            // A last-message id replaces any id taken from the item tag; the later
                            // element wins.
                            setItemId(xmlPullParser.getAttributeValue(null, "id"));
                        } else if (name.equalsIgnoreCase(MessageElementType.FORWARD_MESSAGE.getName())) {
                            parseForwardPost(xmlPullParser);
                        } else {
                            PacketExtension packetExtension = null;

                            try {
                                // Any other element goes to the message provider; a failure there
                                // drops only that element and parsing goes on.
                                packetExtension = ElvavoMessageProvider.getInstance().parseExtension(xmlPullParser);
                            } catch (Exception e) {
                                //no need to handle error
                            }

                            if (packetExtension != null) {
                                MessageElementType elementType = MessageElementType.findByNameAndNamespace(packetExtension.getElementName(), packetExtension.getNamespace());
                                switch (elementType) {
                                    case EMBEDDED_DATA:
                                        // True recomputes the aspect ratio from the embedded image
                                        // bytes.
                                        this.setEmbeddedData((MessageElementFactory.EmbeddedData) packetExtension, true);
                                        break;
                                    case EMBEDDED_FILE:
                                        this.setEmbeddedFile((MessageElementFactory.EmbeddedFile) packetExtension);
                                        break;
                                    case RESOURCE:
                                        this.setEmbeddedResource((EmbeddedResource) packetExtension);
                                        break;
                                    default:
                                        // Element types without a field of their own are kept in
                                        // the extension list.
                                        this.addExtension(packetExtension);
                                        break;
                                }
                            }
                        }

                    } else if (XmlPullParser.END_TAG == type) {
                        // Only the closing item tag ends the loop; end tags of nested elements
                        // fall through to the advance.
                        if (name.equalsIgnoreCase("item")) {
                            break;
                        }

                    } else if (XmlPullParser.END_DOCUMENT == type) {
                        break;
                    }

                    xmlPullParser.next();
                } while (true);

            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                // A stream error discards the whole result, even if fields were already set.
                result = false;
            }

            //Validate parsing result
            if (TextUtils.isEmpty(getItemId())) //Item ID still not set, implies no value for this elem
                result = false;
        }
        // True only when the start tag matched, the loop ended without a stream error, and an item
        // id came from the item tag or a last-message element.
        return result;
    }

    /**
     * The action status becomes FORWARD_PARENT even when ForwardPost.parse yields null, so a
     * malformed forward still marks the post as forwarding.
     */
    private void parseForwardPost(XmlPullParser parser) throws IOException, XmlPullParserException {
        ForwardPost post = ForwardPost.parse(parser);
        if (post != null) {
            setForwardPost(post);
        }

        setActionStatus(IM800Message.ActionStatus.FORWARD_PARENT);
    }

    /**
     * Example: with only localId a1 set and creationDate at -1, this returns <item><post
     * localId='a1'></post></item>.
     */
    public String getItemXML() {
        return "<item>" +
                getPostXML() +
                "</item>";
    }

    /**
     * Writes only ts, localId, body, and the embedded file, resource, data and forwarded post, in
     * that order; ids, publisher, node, counters and the extension list are not serialized.
     */
    public String getPostXML() {

        StringBuilder sb = new StringBuilder();

        sb.append("<post");

        if (this.creationDate != -1) {
            sb.append(" ts='").append(ElvavoCCC.formatTimestamp(this.creationDate)).append("'");
        }

        if (!TextUtils.isEmpty(this.localId)) {
            sb.append(" localId='").append(localId).append("'");
        }

        sb.append(">");

        if (!TextUtils.isEmpty(this.body)) {
            sb.append("<body>")
                    .append(ElvavoStringUtils.removeSpecialChars(this.body))
                    .append("</body>");
        }

        if (this.embeddedFile != null) {
            sb.append(this.embeddedFile.toXML());
        }

        if (this.embeddedResource != null) {
            sb.append(this.embeddedResource.toXML());
        }

        if (this.embeddedData != null) {
            sb.append(this.embeddedData.toXML());
        }

        if (forwardPost != null) {
            sb.append(forwardPost.toXML());
        }

        sb.append("</post>");


        return sb.toString();
    }

    /**
     * Example: News is stored as news; null stays null.
     */
    public void setNode(String node) {
        this.node = node;

        if (this.node != null)
            this.node = this.node.toLowerCase();
    }

    public String getNode() {
        return node;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setPrevId(String prevId) {
        this.prevId = prevId;
    }

    public String getPrevId() {
        return prevId;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * When recalculation is requested, the Base64 data is decoded and the first resolution value
     * is divided by the second, so 640 and 480 give about 1.3333. Null data, a null result or a
     * non-positive value leaves the ratio unchanged.
     */
    public void setEmbeddedData(MessageElementFactory.EmbeddedData embeddedData, boolean recalculateAspectRatio) {
        this.embeddedData = embeddedData;

        if (recalculateAspectRatio && this.embeddedData != null) {
            String data = this.embeddedData.getData();

            if (data != null) {
                byte[] imageData = Base64.decode(data);
                int[] resolution = ImageHelper.getImageResolution(imageData);

                if (resolution != null && resolution[0] > 0 && resolution[1] > 0) {
                    float ratio = (1f * resolution[0] / resolution[1]);
                    ratio = ratio > 0 ? ratio : 0;
                    this.setAspectRatio(ratio);
                }
            }
        }
    }

    public MessageElementFactory.EmbeddedData getEmbeddedData() {
        return this.embeddedData;
    }

    public void setEmbeddedFile(MessageElementFactory.EmbeddedFile embeddedFile) {
        this.embeddedFile = embeddedFile;
    }

    public MessageElementFactory.EmbeddedFile getEmbeddedFile() {
        return this.embeddedFile;
    }

    public void setEmbeddedResource(EmbeddedResource embeddedResource) {
        this.embeddedResource = embeddedResource;
    }

    public EmbeddedResource getEmbeddedResource() {
        return this.embeddedResource;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Null extensions are ignored, so the list never holds null.
     */
    @Override
    public void addExtension(PacketExtension packetExtension) {
        if (packetExtension != null) {
            this.extensions.add(packetExtension);
        }
    }

    public List<PacketExtension> getExtensionList() {
        return Collections.unmodifiableList(this.extensions);
    }

    /**
     * Supports one of the following formats:
     *
     * 2015-11-13T15:23:48.777Z
     * 2015-11-13T15:23:48Z
     * 2015-11-13 15:23:48.777
     * 2015-11-13 15:23:48Z
     *
     * @param dateString the UTC date text to parse
     * @return parsed date value
     */
    private static long parseDate(String dateString) {
        // -1 is returned for null, empty or unreadable text.
        long result = -1;
        if(!TextUtils.isEmpty(dateString)) {

            // Trace: 2015-11-13T15:23:48.777Z loses the Z, then T becomes a space, giving
            // 2015-11-13 15:23:48.777, which the first pattern reads as UTC. By contrast,
            // 2015-11-13 15:23:48 fails the first pattern and matches the second.
            String cleanedString = dateString.endsWith("Z") ? dateString.substring(0, dateString.length() - 1) : dateString;
            cleanedString = cleanedString.replace("T", " ");

            for (String dateFormat : dateFormats) {
                boolean success = false;
                try {
                    // Each attempt builds its own formatter; SimpleDateFormat is not thread-safe,
                    // so none is shared between calls.
                    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // A failed parse throws before result is assigned, so result stays -1 until a
                    // pattern succeeds.
                    result = formatter.parse(cleanedString).getTime();
                    success = true;
                } catch (Exception e) {}

                if (success) {
                    break;
                }
            }

        }
        return result;
    }

    public ChannelPostActionType getLastAction() {
        return lastAction;
    }

    public void setLastAction(ChannelPostActionType lastAction) {
        this.lastAction = lastAction;
    }

    public String getLastActionBy() {
        return lastActionBy;
    }

    public void setLastActionBy(String lastActionBy) {
        this.lastActionBy = lastActionBy;
    }

    public long getLastActionTimestamp() {
        return lastActionTimestamp;
    }

    public void setLastActionTimestamp(long lastActionTimestamp) {
        this.lastActionTimestamp = lastActionTimestamp;
    }

    public long getEditableUntil() {
        return editableUntil;
    }

    public void setEditableUntil(long editableUntil) {
        this.editableUntil = editableUntil;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public IM800Message.ActionStatus getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(IM800Message.ActionStatus actionStatus) {
        this.actionStatus = actionStatus;
    }

    public ForwardPost getForwardPost() {
        return forwardPost;
    }

    public void setForwardPost(ForwardPost forwardPost) {
        this.forwardPost = forwardPost;
    }

}
