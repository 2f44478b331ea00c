/*
 * Asks for the view counts of the given posts on a node as an IQ GET, supplying the three form
 * values that the base class writes into its submit data form.
 */
package com.elvavo.channel.packet.channelchat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ChannelGetNumberOfPostViewsRequest extends AbstractChannelPostMetadataRequest<ChannelGetNumberOfPostViewsRequest> {

	public ChannelGetNumberOfPostViewsRequest(List<String> itemIds, String nodeId) {
		super(itemIds, nodeId, IQ.Type.GET);
	}

	@Override
	public String getFormType() {
		return "pubsub#postmetadata";
	}

	@Override
	public String getOperation() {
		return "list-multi";
	}

	@Override
	public String getMetadataType() {
		return "views";
	}
}
