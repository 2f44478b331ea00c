package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.MessageElementFactory;

import org.xmlpull.v1.XmlPullParser;

/**
 * Information about a channel: &lt;query xmlns="http://jabber.org/protocol/disco#info" node="CHANNEL"&gt;
 * with the channel's fields in a data form (&lt;x xmlns="jabber:x:data" type="result"&gt;).
 */
public class DiscoInfoResponse extends ElvavoIQ {

	private String node;
	private MessageElementFactory.XDataForm dataForm;

	/**
	 * Reads the query element the parser is on, up to its end tag.
	 */
	public void parseXml(XmlPullParser parser) throws Exception {
		node = parser.getAttributeValue(null, "node");
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (parser.getEventType() == XmlPullParser.START_TAG && "x".equals(parser.getName())) {
				dataForm = MessageElementFactory.XDataForm.parseXML(parser);
			}
		}
	}

	public String getNode() {
		return node;
	}

	public MessageElementFactory.XDataForm getDataForm() {
		return dataForm;
	}
}
