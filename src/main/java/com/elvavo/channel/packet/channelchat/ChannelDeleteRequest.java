/*
 * Builds a pubsub-owner delete request for a whole channel node, sent as IQ SET; the node id comes
 * only from setNodeId and must be set before the stanza is built.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;

import org.jivesoftware.smack.packet.IQ;

public class ChannelDeleteRequest extends ElvavoIQ {
	
	private String nodeId;

    public ChannelDeleteRequest() {
    	super();
        this.setType(IQ.Type.SET);
    }

	@Override
    public CharSequence getChildElementXML() {
        return buildDeleteXml();
    }


    public String buildDeleteXml() {
    	
    	StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("<" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + " ");
		stringBuilder.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB_OWNER.getNamespace() + "' ");
		stringBuilder.append(">");
		
		stringBuilder.append("<delete ");
		// If no node id was set, the delete element goes out without a node attribute.
		if(!TextUtils.isEmpty(nodeId)) {
			stringBuilder.append("node='" + nodeId + "' ");			
		}
		stringBuilder.append("/>");
		
		stringBuilder.append("</" + ElvavoIQProviderSupported.PUBSUB_OWNER.getName() + ">");
		
		return stringBuilder.toString();
		
    }
    

	/**
	 * The constructor leaves the node id null, so this must be called before getChildElementXML
	 * runs for the request to name a node.
	 */
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
}
