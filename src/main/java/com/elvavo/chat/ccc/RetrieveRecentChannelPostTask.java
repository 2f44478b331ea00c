package com.elvavo.chat.ccc;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.channelchat.ChannelMessageRetrieveRequest;

public class RetrieveRecentChannelPostTask extends ChannelPostFetchTask {

	public RetrieveRecentChannelPostTask() {
		super(false);
	}

	@Override
	protected boolean handleResponse(ElvavoIQ element) {
		boolean success = super.handleResponse(element);
		if (success) {
			markSynced();
		}
		
		return success;
	}

	@Override
	protected ElvavoIQ createRequest() {
		if (request == null) {
			request = ChannelMessageRetrieveRequest.newRecentRequest(limit);
		}
		
		return request;
	}
}
