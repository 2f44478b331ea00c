/*
 * Builds a pubsub retract request, sent as IQ SET, that removes the listed posts from one node;
 * buildRetractXml nests one item element per id inside a retract element.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ChannelDeletePostRequest extends ElvavoIQ {
	
	private List<String> itemIds;
	
	private String nodeId;

    public ChannelDeletePostRequest(List<String> itemIds, String nodeId) {
		super();
		this.setType(IQ.Type.SET);
		this.itemIds = itemIds;
		this.nodeId = nodeId;
	}

	@Override
    public CharSequence getChildElementXML() {
        return buildRetractXml();
    }


    public String buildRetractXml() {
    	
    	XmlStringBuilder stringBuilder = new XmlStringBuilder();
		
		String pubsubChildElement = ElvavoIQProviderSupported.PUBSUB.getName();
		stringBuilder.halfOpenElement(pubsubChildElement).attribute("xmlns", ElvavoIQProviderSupported.PUBSUB.getNamespace());
		stringBuilder.rightAngelBracket();
		
		// A null or empty node id, or a null list, yields only the empty pubsub wrapper with no
		// retract element; an empty list gives a retract element with no items.
		if (!TextUtils.isEmpty(nodeId) && itemIds != null) {
			
			stringBuilder.halfOpenElement("retract").attribute("node", nodeId).rightAngelBracket();

			// Each id becomes an empty item element carrying it as its id attribute, so the ids a
			// and b give two item children.
			for (String id : itemIds) {
			stringBuilder.halfOpenElement("item")
			.attribute("id", id)
			.closeEmptyElement();			
			}
			
			stringBuilder.closeElement("retract");
	     	
		}
		
		stringBuilder.closeElement(pubsubChildElement);
		
		return stringBuilder.toString();
		
    }
	
}
