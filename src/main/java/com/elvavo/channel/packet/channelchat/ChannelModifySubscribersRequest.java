/*
 * Builds a pubsub-owner request carrying one channel subscription element, sent as IQ SET. Callers
 * set up the subscription from getSubscription, and buildModifyXml serializes its current state.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.MessageElementFactory;

import org.jivesoftware.smack.packet.IQ;

public class ChannelModifySubscribersRequest extends ElvavoIQ {
	
	private MessageElementFactory.ChannelSubscription subscription;

    public ChannelModifySubscribersRequest() {
    	super();
        this.setType(IQ.Type.SET);
        this.subscription = new MessageElementFactory.ChannelSubscription();
    }

    @Override
    public CharSequence getChildElementXML() {
        return buildModifyXml();
    }


    public String buildModifyXml() {
    	
		return new StringBuilder().append("<" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + " ")
				.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB_OWNER.getNamespace() + "' ")
				.append(">")
				.append(subscription.toXML())
				.append("</" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + ">")
				.toString();
    }

	/**
	 * Returns the object the stanza serializes, so whatever is set on it before the build is what
	 * gets sent.
	 */
	public MessageElementFactory.ChannelSubscription getSubscription() {
		return subscription;
	}
}
