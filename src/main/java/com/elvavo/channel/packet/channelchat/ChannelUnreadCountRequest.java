/*
 * A GET IQ collects channels through addChannel and writes one item per channel when
 * getChildElementXML runs. The item order follows the order in which channels were first added.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks how many posts each channel has had since the user last viewed it:
 * &lt;query xmlns="elvavo:iq:search"&gt;&lt;item&gt;&lt;node&gt;CHANNEL&lt;/node&gt;&lt;last-viewed&gt;MS&lt;/last-viewed&gt;&lt;/item&gt;...
 * The answer is a ChannelUnreadCountResponse.
 */
public class ChannelUnreadCountRequest extends ElvavoIQ {

	/**
	 * LinkedHashMap keeps first-insertion order. Adding a channel a second time replaces its
	 * timestamp but keeps its original position.
	 */
	private final Map<String, Long> lastViewedByChannel = new LinkedHashMap<String, Long>();

	public ChannelUnreadCountRequest() {
		super();
		setType(IQ.Type.GET);
	}

	/** lastViewedTimestamp in epoch milliseconds. */
	public void addChannel(String channelId, long lastViewedTimestamp) {
		lastViewedByChannel.put(channelId, lastViewedTimestamp);
	}

	@Override
	public CharSequence getChildElementXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<").append(ElvavoIQProviderSupported.ELVAVO_SEARCH_QUERY.getName())
				.append(" xmlns=\"").append(ElvavoIQProviderSupported.ELVAVO_SEARCH_QUERY.getNamespace()).append("\">");
		// For example, addChannel("a", 1000) yields
		// <item><node>a</node><last-viewed>1000</last-viewed></item>. With no channels, the query
		// element is empty.
		for (Map.Entry<String, Long> channel : lastViewedByChannel.entrySet()) {
			xml.append("<item><node>").append(channel.getKey()).append("</node><last-viewed>")
					.append(channel.getValue()).append("</last-viewed></item>");
		}
		return xml.append("</").append(ElvavoIQProviderSupported.ELVAVO_SEARCH_QUERY.getName()).append(">").toString();
	}
}
