/*
 * Parses a pubsub response element into its node name, the channel post items it lists, any
 * channel subscriptions and any data form. parseXML walks from the pubsub start tag to its end
 * tag. The node comes from the latest publish, create or items element, and each item element is
 * handed to ElvavoPubSubItem.parseXML, which consumes it through its closing tag. Items that parse
 * are given the current node and the receive time before being kept.
 */
package com.elvavo.channel.packet;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.MessageElementFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElvavoPubSubResponse extends ElvavoIQ {

    private String node;
    /**
     * Null until parseXML passes the start check; getItems then returns an empty array.
     */
    private List<ElvavoPubSubItem> items = null;
    private MessageElementFactory.ChannelSubscription subscriptions = null;
    private MessageElementFactory.XDataForm dataForm = null;

    public boolean parseXML(XmlPullParser xmlPullParser) {
        Preconditions.checkNotNull(xmlPullParser);

        boolean result = false;

        try {
            // A parser that has not started yet is moved once onto the first tag, so both fresh
            // and already positioned parsers are accepted.
            if (xmlPullParser.getEventType() == XmlPullParser.START_DOCUMENT) {
            	xmlPullParser.next();
            }

            if (XmlPullParser.START_TAG == xmlPullParser.getEventType() && "pubsub".equals(xmlPullParser.getName())) {
                result = true;
            } else {
                Log.error("Cannot parse current tag:" + xmlPullParser.getName());
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        if (result) {
            // Items already added stay in the list if a later stream error makes the result false.
            this.items = new ArrayList<>();

            try {
                do {
                    String name = xmlPullParser.getName();
                    int type = xmlPullParser.getEventType();

                    if (XmlPullParser.START_TAG == type) {
                        if (name.equalsIgnoreCase("x") ||
                            name.equalsIgnoreCase("left")) {
                            // Both x and left elements are read as a data form; a later one
                            // replaces an earlier one.
                            dataForm = MessageElementFactory.XDataForm.parseXML(xmlPullParser);
                        } else if (name.equalsIgnoreCase("publish")) {
                            String node = xmlPullParser.getAttributeValue(null, "node");
                            if(!TextUtils.isEmpty(node)) {
                                // Empty node attributes never clear a node already found.
                                this.node = node;
                            }
                        } else if (name.equalsIgnoreCase("create")) {
                            String node = xmlPullParser.getAttributeValue(null, "node");
                            if (!TextUtils.isEmpty(node)) {
                                this.node = node;
                            }
                        } else if (name.equalsIgnoreCase("items")) {
                            String node = xmlPullParser.getAttributeValue(null, "node");
                            if (!TextUtils.isEmpty(node)) {
                                this.node = node;
                            }
                        } else if (name.equalsIgnoreCase("item")) {
                            ElvavoPubSubItem item = new ElvavoPubSubItem();

                            // Items that fail to parse, such as those without an id, are dropped
                            // without notice.
                            if (item.parseXML(xmlPullParser)) {
                            	// The enclosing node overrides any node element inside the item
                            	// and is lowercased by setNode; for example, items node='News'
                            	// gives items whose node is news. An item that appears before any
                            	// node attribute gets null.
                            	item.setNode(this.node);
                            	item.setReceivedTime(System.currentTimeMillis());
                                this.items.add(item);
                            }
                        } else if (name.equalsIgnoreCase("subscriptions")) {
                            subscriptions
                                    = MessageElementFactory.ChannelSubscription.parseXML(xmlPullParser);
                        }

                    } else if (XmlPullParser.END_TAG == type) {
                        if (name.equalsIgnoreCase("pubsub")) {
                            break;
                        }

                    } else if (XmlPullParser.END_DOCUMENT == type) {
                        break;
                    }

                    xmlPullParser.next();
                } while (true);

            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    public String getNode() {
        return this.node;
    }

    public ElvavoPubSubItem[] getItems() {
        // Returns a new array on each call, so changing it leaves the stored list untouched.
        return (this.items != null ? this.items.toArray(new ElvavoPubSubItem[this.items.size()]) : new ElvavoPubSubItem[0]);
    }

    public MessageElementFactory.ChannelSubscription getSubscriptions() {
        return subscriptions;
    }
}
