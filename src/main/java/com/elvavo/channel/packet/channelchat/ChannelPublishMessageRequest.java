/*
 * Builds a pubsub publish request, sent as IQ SET through the base class, that posts one item to
 * the node the item names.
 */
package com.elvavo.channel.packet.channelchat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;

public class ChannelPublishMessageRequest extends BaseChannelMessageRequest {

    public ChannelPublishMessageRequest(ElvavoPubSubItem item) {
		super(item);
	}


	@Override
    public CharSequence getChildElementXML() {
        return buildPublishXml();
    }


    public String buildPublishXml() {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("<" + ElvavoIQProviderSupported.PUBSUB.getName() + " ");
		stringBuilder.append("xmlns='" + ElvavoIQProviderSupported.PUBSUB.getNamespace() + "' ");
		stringBuilder.append(">");

		// A null item leaves only the empty pubsub wrapper.
		if (item != null) {
		
			stringBuilder.append("<publish ");
			String nodeId = item.getNode();
			// An item with a null or empty node id yields a publish element with no node
			// attribute.
			if(!TextUtils.isEmpty(nodeId)) {
				stringBuilder.append("node='");
				stringBuilder.append(nodeId);
				stringBuilder.append("' ");
			}
			stringBuilder.append(">");
	
			// The item writes its own payload, so this class adds nothing between the publish tags
			// besides it.
			stringBuilder.append(item.getItemXML());
			
			stringBuilder.append("</publish>");
        }
		
		stringBuilder.append("</" + ElvavoIQProviderSupported.PUBSUB.getName() + ">");
		
		return stringBuilder.toString();	
    }
}
