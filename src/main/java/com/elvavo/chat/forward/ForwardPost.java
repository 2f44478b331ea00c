/*
 * Wraps a pub-sub item as a forward-message element that can be read from XML and written back to
 * it. parse reads the node id first, then lets the item parse the rest, marks it as a forwarded
 * channel action and stores the node on it. toXML rebuilds a nested structure: the forward element
 * holds a pubsub element, which holds items, then item, then post. The post element carries the
 * timestamp, sender, body and any embedded file, resource or data. getItem returns the held item
 * itself, so changes a caller makes to it appear in later toXML output.
 */
package com.elvavo.chat.forward;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory.EmbeddedData;
import com.elvavo.chat.MessageElementFactory.EmbeddedFile;
import com.elvavo.chat.MessageElementType;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ForwardPost implements ElvavoMessage.MessageElement, PacketExtension {
    private static final String TAG = ForwardPost.class.getSimpleName();

    /**
     * Element name of the pubsub wrapper written inside the forward element, taken from the
     * supported IQ provider list.
     */
    public static final String PUBSUB_NAME = ElvavoIQProviderSupported.PUBSUB.getName();

    private ElvavoPubSubItem item = null;

    public ForwardPost(ElvavoPubSubItem item) {
        this.item = item;
    }

    /**
     * Returns null when reading the node id fails with a parser or IO error, or when the item's
     * own parseXML reports failure. An empty node throws IllegalStateException from parseNodeId,
     * which is not caught here and reaches the caller.
     */
    public static ForwardPost parse(XmlPullParser parser) {
        String node = null;
        try {
            // Must run before item.parseXML, because it moves the parser past the element that
            // carries the node attribute and leaves it where the item's parsing starts.
            node = parseNodeId(parser);
        } catch (XmlPullParserException | IOException e) {
            Log.error(TAG, "error during node id parsing");
            return null;
        }
        ElvavoPubSubItem item = new ElvavoPubSubItem();
        if (item.parseXML(parser)) {
            // The forward status and the node are set only on an item whose parsing succeeded.
            item.setActionStatus(IM800Message.ActionStatus.FORWARD_CHANNEL);
            item.setNode(node);
            return new ForwardPost(item);
        }
        return null;
    }

    // Advances two events to the element carrying the "node" attribute, then one past it
    private static String parseNodeId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.next();
        parser.next();
        String node = parser.getAttributeValue(null, "node");
        // TextUtils.isEmpty treats both a missing attribute (null) and an empty value as absent.
        if (TextUtils.isEmpty(node)) {
            throw new IllegalStateException("Node should not be null");
        }
        parser.next();
        return node;
    }

    public ElvavoPubSubItem getItem() {
        return this.item;
    }

    @Override
    public String getElementName() {
        return MessageElementType.FORWARD_MESSAGE.getName();
    }

    @Override
    public String getNamespace() {
        return MessageElementType.FORWARD_MESSAGE.getNamespace();
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();

        xml.openElement(getElementName());
        // The namespace is written on the pubsub child, while the outer forward element is opened
        // without attributes.
        xml.halfOpenElement(PUBSUB_NAME).attribute("xmlns", getNamespace()).rightAngelBracket();
        xml.halfOpenElement("items");
        final String node = item.getNode();
        // An item with no node writes a bare items element with no node attribute.
        if (!TextUtils.isEmpty(node)) {
            xml.attribute("node", node);
        }
        xml.rightAngelBracket();
        // The item id is written unconditionally, unlike the optional node, ts and sender
        // attributes.
        xml.halfOpenElement("item").attribute("id", item.getItemId()).rightAngelBracket();
        appendPost(xml);
        xml.closeElement("item");
        xml.closeElement("items");
        xml.closeElement(PUBSUB_NAME);
        xml.closeElement(getElementName());

        return xml.toString();
    }

    private void appendPost(XmlStringBuilder xml) {
        xml.halfOpenElement("post");
        final long createDate = item.getCreationDate();
        // -1 marks an item with no creation date, and then the ts attribute is left out.
        if (createDate != -1) {
            xml.attribute("ts", ElvavoCCC.formatTimestamp(createDate));
        }
        final String publisher = item.getPublisher();
        if (!TextUtils.isEmpty(publisher)) {
            xml.attribute("sender", publisher);
        }
        xml.rightAngelBracket();
        final String text = item.getBody();
        if (!TextUtils.isEmpty(text)) {
            // The body passes through removeSpecialChars before it is written, and a null or empty
            // body produces no body element.
            xml.element("body", ElvavoStringUtils.removeSpecialChars(text));
        }
        // The embedded parts are appended in a fixed order (file, resource, then data), and each
        // is written only when present.
        EmbeddedFile file = item.getEmbeddedFile();
        if (file != null) {
            xml.append(file.toXML());
        }
        EmbeddedResource res = item.getEmbeddedResource();
        if (res != null) {
            // The cast selects the CharSequence overload of append for the resource's XML.
            xml.append((CharSequence) res.toXML());
        }
        EmbeddedData data = item.getEmbeddedData();
        if (data != null) {
            xml.append(data.toXML());
        }
        xml.closeElement("post");
    }
}
