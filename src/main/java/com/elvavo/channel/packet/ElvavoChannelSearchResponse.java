/*
 * Reads a channel search result from a pull parser placed on the search-query start tag. parse
 * walks forward to that element's end tag and stores its node attribute. It hands each x or left
 * element to XDataForm.parseListXML; item forms become ElvavoChatChannel objects and reported
 * forms are kept. For each channel, parseChannelContent parses its last post as XML to choose a
 * content type. Collected channels are returned by getChannels.
 */
package com.elvavo.channel.packet;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsed search result. Each "item" data form becomes a ElvavoChatChannel, the "reported" form is
 * kept, and the query's node attribute is stored.
 */
public class ElvavoChannelSearchResponse extends ElvavoIQ {
    private static final String tag = ElvavoChannelSearchResponse.class.getSimpleName();
	/**
	 * Filled during parse and never cleared here, so calling parse twice appends to the same list.
	 */
	private final List<ElvavoChatChannel> channels = Lists.newArrayList();
    private String node;
    private MessageElementFactory.XDataForm reportedForm;

    /**
     * Pass valid parsed XML and user is able to get the list of ElvavoChannels
     * from the result set.
     */
    public boolean parse(XmlPullParser parser) {
        // The parser must already be on the search-query START_TAG, matched case-sensitively. Any
        // other position logs an error and returns false without moving the parser.
        Preconditions.checkNotNull(parser);

        boolean matched = false;
        try {
            if (XmlPullParser.START_TAG == parser.getEventType()
                    && ElvavoIQProviderSupported.JABBER_SEARCH_QUERY.getName().equals(parser.getName())) {
                matched = true;
            }
        } catch (XmlPullParserException e) {
            Log.warn(tag, "Error parsing! ", e);
        }

        if (!matched) {
            Log.error(tag, "Cannot parse current XML: " + parser.getName());
            return false;
        }

        try {
            while (true) {
                String tagName = parser.getName();
                int eventType = parser.getEventType();

                if (XmlPullParser.START_TAG == eventType
                        && tagName.equalsIgnoreCase(ElvavoIQProviderSupported.JABBER_SEARCH_QUERY.getName())) {
                    // Read on the query start tag, and null when the attribute is absent.
                    node = parser.getAttributeValue(null, "node");
                }

                if (XmlPullParser.START_TAG == eventType
                        && (tagName.equalsIgnoreCase("x") || tagName.equalsIgnoreCase("left"))) {
                    List<MessageElementFactory.XDataForm> xList = MessageElementFactory.XDataForm.parseListXML(parser);
                    // A null form list does not end the walk: the parser advances one event and
                    // the loop restarts.
                    if (xList == null) {
                        parser.next();
                        continue;
                    }

                    for (MessageElementFactory.XDataForm x : xList) {
                        if (x.getType().equals("item")) {
                            ElvavoChatChannel channel = new ElvavoChatChannel();
                            channel.setDataForm(x);
                            parseChannelContent(channel);
                            channels.add(channel);
                        } else if (x.getType().equals("reported")) {
                            // When more than one reported form arrives, only the last is kept.
                            this.reportedForm = x;
                        }
                    }
                }

                // The walk ends at the query's end tag or at end of document, and parse then
                // returns true. When an exception makes it return false, channels added before the
                // error stay in the list.
                if (XmlPullParser.END_TAG == eventType && tagName.equalsIgnoreCase(ElvavoIQProviderSupported.JABBER_SEARCH_QUERY.getName())) {
                    break;
                } else if (XmlPullParser.END_DOCUMENT == eventType) {
                    break;
                } else {
                    parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            Log.warn(tag, "Error parsing! ", e);
            return false;
        } catch (IOException e) {
            Log.warn(tag, "Error parsing! ", e);
            return false;
        }

        return true;
    }

    private void parseChannelContent(ElvavoChatChannel channel) {

        // The last post is parsed as XML. An empty or null post returns here, before the unsupport
        // fallback below, so the content type is left unchanged.
        String content = channel.getLastPost();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            XmlPullParser parser = PacketParserUtils.newXmppParser();
            parser.setInput(new ByteArrayInputStream(content.getBytes(ElvavoStringUtils.UTF8)), "UTF-8");

            // Only the first relevant start tag decides the type. Example:
            // <message><body>abc</body></message> sets channel ID abc and type normal. A data tag
            // maps its MIME type attribute, and a resource tag uses network, or type if network is
            // empty. A TEXT event ends the scan with no match.
            while (true) {
                String tagName = parser.getName();
                int eventType = parser.getEventType();

                if (XmlPullParser.START_TAG == eventType && tagName.equalsIgnoreCase("body")) {
                    channel.setChannelId(parser.nextText());
                    channel.setContentType(IM800Message.MessageContentType.normal);
                    break;
                } else if (XmlPullParser.START_TAG == eventType && tagName.equalsIgnoreCase("data")) {
                    channel.setContentType(ElvavoMessage.mimeToContentType(parser.getAttributeValue(null, "type")));
                    break;
                } else if (XmlPullParser.START_TAG == eventType && tagName.equalsIgnoreCase("file")) {
                    channel.setContentType(IM800Message.MessageContentType.file);
                    break;
                } else if (XmlPullParser.START_TAG == eventType && tagName.equalsIgnoreCase("resource")) {
                    String contentType = parser.getAttributeValue(null, "network");
                    if (TextUtils.isEmpty(contentType)) {
                        contentType = parser.getAttributeValue(null, "type");
                    }
                    channel.setContentType(IM800Message.MessageContentType.fromString(contentType));
                    break;
                } else if (XmlPullParser.END_DOCUMENT == eventType || XmlPullParser.TEXT == eventType) {
                    break;
                } else {
                    parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            Log.warn(tag, "Error formatting ElvavoChatChannel! ", e);
        } catch (IOException e) {
            Log.warn(tag, "Error formatting ElvavoChatChannel! ", e);
        }

        // Reached after a match, an unmatched scan or a parse error, and any channel still lacking
        // a type gets unsupport.
        if (channel.getContentType() == null) {
            channel.setContentType(IM800Message.MessageContentType.unsupport);
        }
    }

    public List<ElvavoChatChannel> getChannels() {
        return channels;
    }
}
