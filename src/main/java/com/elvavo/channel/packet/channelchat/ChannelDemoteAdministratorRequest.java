/*
 * Builds a pubsub-owner request that wraps a single channel affiliation element, sent as IQ SET.
 * Callers fill the affiliation obtained from getAffiliation, and buildDemoteXml serializes
 * whatever state it holds at build time.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.MessageElementFactory;

import org.jivesoftware.smack.packet.IQ;

public class ChannelDemoteAdministratorRequest extends ElvavoIQ {
	
	private MessageElementFactory.ChannelAffiliation affiliation;

    public ChannelDemoteAdministratorRequest() {
    	super();
        this.setType(IQ.Type.SET);
        this.affiliation = new MessageElementFactory.ChannelAffiliation();
    }

    @Override
    public CharSequence getChildElementXML() {
        return buildDemoteXml();
    }


    public String buildDemoteXml() {
    	
    	return new StringBuilder().append("<" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + " ")
				.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB_OWNER.getNamespace() + "' ")
				.append(">")
				.append(affiliation.toXML())
				.append("</" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + ">")
				.toString();
		
    }

	/**
	 * Returns the very affiliation object the stanza serializes, so it has to be filled before
	 * getChildElementXML runs.
	 */
	public MessageElementFactory.ChannelAffiliation getAffiliation() {
		return affiliation;
	}
    	
}
