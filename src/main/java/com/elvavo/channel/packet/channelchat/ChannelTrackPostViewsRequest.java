package com.elvavo.channel.packet.channelchat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Records that the user has viewed the given posts of one node; the set counterpart of
 * ChannelGetNumberOfPostViewsRequest, with the same views form.
 */
public class ChannelTrackPostViewsRequest extends AbstractChannelPostMetadataRequest<ChannelTrackPostViewsRequest> {

	public ChannelTrackPostViewsRequest(List<String> itemIds, String nodeId) {
		super(itemIds, nodeId, IQ.Type.SET);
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
