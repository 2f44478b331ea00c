package com.elvavo.chat.ccc;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.channelchat.ChannelMessageRetrieveRequest;

public class RetrieveParticularChannelPostTask extends ChannelPostFetchTask {

	public RetrieveParticularChannelPostTask() {
		super(false);
	}
	
	@Override
	protected ElvavoIQ createRequest() {
		if(request == null) {
			request = ChannelMessageRetrieveRequest.newParticularRequest(channelIds.toArray(new String [channelIds.size()]));
		}
		
		return request;
	}

}
