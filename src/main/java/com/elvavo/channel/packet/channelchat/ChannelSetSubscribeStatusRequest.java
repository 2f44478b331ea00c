/*
 * Builds a SET IQ that subscribes or unsubscribes one JID on one channel. channelId and jid must
 * be set before sending, and subscribe chooses the child element's name.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;

import org.jivesoftware.smack.packet.IQ;

/**
 * Subscribes a JID to a channel, or unsubscribes it:
 * &lt;pubsub xmlns="http://jabber.org/protocol/pubsub"&gt;&lt;subscribe node="CHANNEL" jid="JID"/&gt;&lt;/pubsub&gt;
 * (unsubscribe for subscribe false).
 */
public class ChannelSetSubscribeStatusRequest extends ElvavoIQ {

	private String channelId;
	/**
	 * Defaults to subscribing, so only an unsubscribe needs setSubscribe(false).
	 */
	private boolean subscribe = true;
	private String jid;

	public ChannelSetSubscribeStatusRequest() {
		super();
		setType(IQ.Type.SET);
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getJid() {
		return jid;
	}

	@Override
	public CharSequence getChildElementXML() {
		// Values go into the attributes as given; for example, subscribe false, channel c1 and jid
		// u@h give <unsubscribe node="c1" jid="u@h"/>.
		return "<" + ElvavoIQProviderSupported.PUBSUB.getName() + " xmlns=\"" + ElvavoIQProviderSupported.PUBSUB.getNamespace()
				+ "\"><" + (subscribe ? "subscribe" : "unsubscribe") + " node=\"" + channelId + "\" jid=\"" + jid
				+ "\"/></" + ElvavoIQProviderSupported.PUBSUB.getName() + ">";
	}
}
