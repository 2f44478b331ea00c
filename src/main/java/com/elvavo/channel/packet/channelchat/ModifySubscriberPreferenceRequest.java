/*
 * A SET IQ that changes one subscriber's options on one channel. The caller sets the channel and
 * subscriber JID, then adds fields to the form returned by getPreferences. getChildElementXML
 * wraps that form's XML in an options element inside the pubsub element.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.MessageElementFactory;

import org.jivesoftware.smack.packet.IQ;

/**
 * Sets a subscriber's preferences on a channel (pubsub#deliver, pubsub#x-alert,
 * pubsub#x-smart-notification) as subscription options:
 * &lt;pubsub xmlns="http://jabber.org/protocol/pubsub"&gt;&lt;options node="CHANNEL" jid="JID"&gt;&lt;x type="submit"&gt;...
 */
public class ModifySubscriberPreferenceRequest extends ElvavoIQ {

	private String channelId;
	private String subscriberJid;
	/**
	 * One submit form is created per request and kept for its lifetime. getPreferences returns
	 * this same instance, so every field added through it is serialized, and serialization happens
	 * when the XML is built rather than when fields are added.
	 */
	private final MessageElementFactory.XDataForm preferences = new MessageElementFactory.XDataForm("submit");

	public ModifySubscriberPreferenceRequest() {
		super();
		setType(IQ.Type.SET);
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setSubscriberJid(String subscriberJid) {
		this.subscriberJid = subscriberJid;
	}

	/** The preferences form; its fields are what the request changes. */
	public MessageElementFactory.XDataForm getPreferences() {
		return preferences;
	}

	@Override
	public CharSequence getChildElementXML() {
		// The form's toXML is called here, so the output reflects the form's state at send time.
		return "<" + ElvavoIQProviderSupported.PUBSUB.getName() + " xmlns=\"" + ElvavoIQProviderSupported.PUBSUB.getNamespace()
				+ "\"><options node=\"" + channelId + "\" jid=\"" + subscriberJid + "\">" + preferences.toXML()
				+ "</options></" + ElvavoIQProviderSupported.PUBSUB.getName() + ">";
	}
}
