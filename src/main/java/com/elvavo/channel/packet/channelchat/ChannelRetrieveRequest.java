/*
 * Builds an IQ GET that either reads one channel's profile or lists channel subscriptions,
 * depending on whether a node id has been set.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;

import org.jivesoftware.smack.packet.IQ;

public class ChannelRetrieveRequest extends ElvavoIQ {

	private String nodeId;

    public ChannelRetrieveRequest() {
    	super();
        this.setType(IQ.Type.GET);
    }

    @Override
    public CharSequence getChildElementXML() {
        return buildRetrieveXml();
    }


    public String buildRetrieveXml() {
    	
    	StringBuilder stringBuilder = new StringBuilder();
		// Null and empty node ids both take the subscriptions branch.
		if(!TextUtils.isEmpty(nodeId)) {
			//retrieve a channel profile
			stringBuilder.append("<" + ElvavoIQProviderSupported.QUERY_DISCO_INFO.getName() + " ");
			stringBuilder.append("xmlns='" + ElvavoIQProviderSupported.QUERY_DISCO_INFO.getNamespace() + "' ");
			// The node id is written into the attribute exactly as set.
			stringBuilder.append("node='" + nodeId + "' ");
			stringBuilder.append("/>");
		}
		else {
			//retrieve channel list
			stringBuilder.append("<" + ElvavoIQProviderSupported.PUBSUB.getName() + " ");
			stringBuilder.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB.getNamespace() + "' ");
			stringBuilder.append(">");
			stringBuilder.append("<subscriptions/>");
			stringBuilder.append("</");
			stringBuilder.append(ElvavoIQProviderSupported.PUBSUB.getName());
			stringBuilder.append(">");
		}
		
		return stringBuilder.toString();
		
    }

	/**
	 * The constructor leaves the node id null, so unless this is called the request lists
	 * subscriptions rather than reading one channel.
	 */
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
