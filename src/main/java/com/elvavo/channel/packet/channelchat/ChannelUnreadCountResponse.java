package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Unread state of channels: &lt;query xmlns="elvavo:iq:search"&gt; with an &lt;item&gt; per channel holding
 * its &lt;node&gt;, &lt;unread-cnt&gt; and &lt;last-message id=".."/&gt;, each read as an ElvavoPubSubItem.
 */
public class ChannelUnreadCountResponse extends ElvavoIQ {

	private final List<ElvavoPubSubItem> items = new ArrayList<ElvavoPubSubItem>();

	/**
	 * Reads the items of the query element the parser is on, up to its end tag.
	 */
	public void parseXml(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				ElvavoPubSubItem item = new ElvavoPubSubItem();
				if (item.parseXML(parser)) {
					item.setReceivedTime(System.currentTimeMillis());
					items.add(item);
				}
			}
		}
	}

	/** A new array on each call; empty when nothing was read. */
	public ElvavoPubSubItem[] getItems() {
		return items.toArray(new ElvavoPubSubItem[items.size()]);
	}
}
