package com.elvavo.chat.ccc;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.channelchat.ChannelMessageRetrieveRequest;

public class RetrieveChannelPostTask extends ChannelPostFetchTask {

	public RetrieveChannelPostTask(boolean fetchReverse) {
		super(fetchReverse);
	}
		
	@Override
	protected ElvavoIQ createRequest() {
		if(request == null) {
			request = ChannelMessageRetrieveRequest.newPageFetchRequest(channelId, fetchReverse, limit);
		}
		
		return request;
	}
	
	public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
