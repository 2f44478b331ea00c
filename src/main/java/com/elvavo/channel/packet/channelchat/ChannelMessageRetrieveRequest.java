/*
 * Builds the IQ GET that fetches channel posts in one of four ways chosen by the static factories:
 * the latest posts, specific posts by id, a page before or after a post, or updates relative to a
 * post. Each factory sets the purpose, direction, ids and page size, after which the caller must
 * set the node id. buildXml uses a pubsub items query for PARTICULAR, and a disco items query with
 * a result set management block for the other three purposes. With no node id the child element is
 * empty.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ChannelMessageRetrieveRequest extends ChannelRequest {

    private static final String TAG = ChannelMessageRetrieveRequest.class.getSimpleName();

    private String[] ids = null;

    private QueryDirection direction = null;

    /**
     * Default page size; the factories replace it only with a positive size, so a size of 0 or
     * below keeps 10.
     */
    private int maxItems = 10;

    /**
     * Set by every factory, and the constructor is private, so it is non-null by the time buildXml
     * switches on it.
     */
    private QueryPurpose purpose;

    @Override
    public CharSequence getChildElementXML() {
        return buildXml();
    }

    /**
     * Private so that instances come only from the factories, which assign every field that
     * buildXml reads.
     */
    private ChannelMessageRetrieveRequest() {
        super();
        this.setType(IQ.Type.GET);
    }

    /**
     * No anchor id and direction NONE, so the query carries only max; a size of 25, for example,
     * gives a max of 25.
     */
    public static ChannelMessageRetrieveRequest newRecentRequest(int size) {
        ChannelMessageRetrieveRequest request = new ChannelMessageRetrieveRequest();

        request.direction = QueryDirection.NONE;

        if (size > 0) {
            request.maxItems = size;
        }

        request.ids = null;

        request.purpose = QueryPurpose.RECENT;

        return request;
    }

    /**
     * maxItems is set to 1 here, but the PARTICULAR branch of buildXml does not write it; each id
     * in the array becomes its own item element.
     */
    public static ChannelMessageRetrieveRequest newParticularRequest(String[] ids) {
        ChannelMessageRetrieveRequest request = new ChannelMessageRetrieveRequest();

        request.direction = QueryDirection.NONE;

        request.maxItems = 1;

        request.ids = ids;

        request.purpose = QueryPurpose.PARTICULAR;

        return request;
    }

    /**
     * isNewerOne true maps to UPDATES_BEFORE and false to UPDATES_AFTER; fromMsgId becomes the
     * only id and the anchor value.
     */
    public static ChannelMessageRetrieveRequest newUpdatesRequest(String fromMsgId, boolean isNewerOne,
            int size) {
        ChannelMessageRetrieveRequest request = new ChannelMessageRetrieveRequest();

        request.direction =
                isNewerOne ? QueryDirection.UPDATES_BEFORE
                        : QueryDirection.UPDATES_AFTER;

        if (size > 0) {
            request.maxItems = size;
        }

        request.ids = new String[] {
            fromMsgId
        };

        request.purpose = QueryPurpose.UPDATES;

        return request;
    }

    /**
     * Same pattern as newUpdatesRequest, but mapping to BEFORE or AFTER. For example, fromMsgId m5
     * with isNewerOne true and size 20 yields a max of 20 and a before element holding m5.
     */
    public static ChannelMessageRetrieveRequest newPageFetchRequest(String fromMsgId,
            boolean isNewerOne, int size) {
        ChannelMessageRetrieveRequest request = new ChannelMessageRetrieveRequest();

        request.direction = isNewerOne ? QueryDirection.BEFORE
                : QueryDirection.AFTER;

        if (size > 0) {
            request.maxItems = size;
        }

        request.ids = new String[] {
            fromMsgId
        };

        request.purpose = QueryPurpose.PAGE_FETCH;

        return request;
    }

    public String buildXml() {
        StringBuilder stringBuilder = new StringBuilder();

        String nodeId = getNodeId();

        // A null or empty node id skips both branches, so the request carries an empty child
        // element; setNodeId must be called after the factory.
        if (!TextUtils.isEmpty(nodeId)) {
            switch (purpose) {
                case PARTICULAR: {
                    stringBuilder.append("<" + ElvavoIQProviderSupported.PUBSUB.getName() + " ");
                    stringBuilder.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB.getNamespace() + "' ");
                    stringBuilder.append(">");

                    stringBuilder.append("<items ");
                    stringBuilder.append("node='" + nodeId + "' ");
                    stringBuilder.append(">");

                    // Ids are XML-escaped here; a null array gives an items element with no item
                    // children.
                    if (ids != null) {
                        for (String id : ids) {
                            stringBuilder.append("<item ");
                            stringBuilder.append("id='" + StringUtils.escapeForXML(id) + "' ");
                            stringBuilder.append("/>");
                        }
                    }

                    stringBuilder.append("</items>");

                    stringBuilder.append("</" + ElvavoIQProviderSupported.PUBSUB.getName() + ">");
                }

                    break;
                case PAGE_FETCH:
                case UPDATES:
                // These three purposes share one query shape and differ only in their direction
                // and anchor id.
                case RECENT: {
                    stringBuilder.append("<" + ElvavoIQProviderSupported.QUERY_DISCO_ITEMS.getName()
                            + " ");
                    stringBuilder.append("xmlns='"
                            + ElvavoIQProviderSupported.QUERY_DISCO_ITEMS.getNamespace() + "' ");
                    stringBuilder.append("node='" + nodeId + "' ");
                    stringBuilder.append(">");

                    stringBuilder.append("<set xmlns='http://jabber.org/protocol/rsm'>");
                    stringBuilder.append("<max>").append(maxItems).append("</max>");

                    // Only the first id is used as the anchor, and direction NONE from the recent
                    // factory adds no anchor element.
                    if (ids != null && ids.length > 0) {
                        if (direction == QueryDirection.BEFORE) {
                            stringBuilder.append("<before>").append(StringUtils.escapeForXML(ids[0])).append("</before>");
                        }

                        else if (direction == QueryDirection.AFTER) {
                            stringBuilder.append("<after>").append(StringUtils.escapeForXML(ids[0])).append("</after>");
                        }

                        else if (direction == QueryDirection.UPDATES_BEFORE) {
                            stringBuilder.append("<updates-before>").append(StringUtils.escapeForXML(ids[0]))
                                    .append("</updates-before>");
                        }

                        else if (direction == QueryDirection.UPDATES_AFTER) {
                            stringBuilder.append("<updates-after>").append(StringUtils.escapeForXML(ids[0]))
                                    .append("</updates-after>");
                        }
                    }

                    stringBuilder.append("</set>");

                    stringBuilder.append("</"
                            + ElvavoIQProviderSupported.QUERY_DISCO_ITEMS.getName() + ">");
                }

                    break;
                default:
            }
        }

        // Logs the full stanza at debug level before returning it.
        Log.debug(TAG, "stanza: " + stringBuilder.toString());

        return stringBuilder.toString();

    }

    /**
     * Picks which result-set element carries the anchor id; NONE adds no anchor element.
     */
    public enum QueryDirection {
        BEFORE,
        AFTER,
        UPDATES_BEFORE,
        UPDATES_AFTER,
        NONE,
    }

    /**
     * Chooses the query shape that buildXml emits: PARTICULAR gets pubsub items, and every other
     * value gets disco items.
     */
    public enum QueryPurpose {
        RECENT, PARTICULAR, UPDATES, PAGE_FETCH
    }
}
