/*
 * Builds a pubsub create request that makes a channel node and configures it in one stanza, sent
 * as IQ SET. The node id and the settings both come from an ElvavoChatChannel made in the
 * constructor. Callers fill that channel through getChannel before the stanza is serialized, and
 * buildCreateXml writes a create element followed by a configure element holding the channel's
 * data form.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.ElvavoChatChannel;

import org.jivesoftware.smack.packet.IQ;

public class ChannelCreateRequest extends ElvavoIQ {
	
	private ElvavoChatChannel channel;

    public ChannelCreateRequest() {
    	super();
        this.setType(IQ.Type.SET);
        this.channel = new ElvavoChatChannel();
    }

    @Override
    public CharSequence getChildElementXML() {
        return buildCreateXml();
    }


    public String buildCreateXml() {
    	
    	StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("<" + ElvavoIQProviderSupported.PUBSUB.getName() + " ");
		stringBuilder.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB.getNamespace() + "' ");
		stringBuilder.append(">");
		
		stringBuilder.append("<create ");
		String nodeId = channel.getChannelNode();
		// With a null or empty node id, the create element is emitted with no node attribute.
		if(!TextUtils.isEmpty(nodeId)) {
			stringBuilder.append("node='");
			stringBuilder.append(nodeId);
			stringBuilder.append("' ");
		}
		stringBuilder.append("/>");
		
		stringBuilder.append("<configure>");
		stringBuilder.append(channel.getDataForm().toXML());
		stringBuilder.append("</configure>");
		
		stringBuilder.append("</" + ElvavoIQProviderSupported.PUBSUB.getName() + ">");
		
		return stringBuilder.toString();
		
    }
    
    /**
     * Returns the channel the stanza is built from, so values set on it appear in the next build.
     */
    public ElvavoChatChannel getChannel() {
        return channel;
    }

}
