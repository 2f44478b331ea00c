/*
 * Holds the node id that subclasses read through getNodeId when building their XML.
 */
package com.elvavo.channel.packet.channelchat;

import com.elvavo.channel.packet.ElvavoIQ;

public class ChannelRequest extends ElvavoIQ {

	private String nodeId;

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	

	public String getNodeId() {
		return nodeId;
	}
}
