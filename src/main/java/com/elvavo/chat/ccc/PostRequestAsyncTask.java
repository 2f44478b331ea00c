package com.elvavo.chat.ccc;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.channelchat.ChannelRequest;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBChannelPost;
import com.elvavo.type.ElvavoError;

import java.util.HashMap;
import java.util.List;

public abstract class PostRequestAsyncTask implements ChannelPostManager.ChannelPostRequestTask, ElvavoIQCallback {

	protected List<String> channelIds;
	private ElvavoError error;
	protected ElvavoIQ request;
	protected HashMap<String, DBChannelPost> postsById;
	protected List<ElvavoPubSubItem> items;
	private PostRequestCallback callback;
	/** The pub-sub node the request is sent to; no request goes out while it is null. */
	private String postId = null;
	private ElvavoIQ response;
	/** Set once handleResponse has told the callback of success itself. */
	private boolean notified = false;
	
	public void setChannelIds(List<String> channelIds) {
		this.channelIds = channelIds;
	}
	
	@Override
	public void execute() {
		if (getPostId() != null) {
		    ChannelRequest channelPacket = (ChannelRequest) createRequest();
	            channelPacket.setNodeId(getPostId());
	            ElvavoCCC.sendIQ(channelPacket, this);
        }
	}

	public ElvavoError getError() {
		return error;
	}

	public List getChannelIds() {
		return channelIds;
	}
	
	public HashMap<String, DBChannelPost> getPostsById() {
		return postsById;
	}
	
	@Override
	public void onResult(String id, ElvavoIQ element) {
		response = element;
		boolean handled = handleResponse(element);
		if (callback != null && !notified) {
			if (handled) {
				callback.onSuccess(this);
			} else {
				callback.onFailure(this, ElvavoError.UNKNOWN);
			}
		}
	}

	@Override
	public void onError(ElvavoIQ element) {
		this.error = ElvavoCCC.toElvavoError(element.getPacketError());
		
		if (callback != null) {
			callback.onFailure(this, this.error);
		}
	}
	
	protected abstract boolean handleResponse(ElvavoIQ element);
	
	protected abstract ElvavoIQ createRequest();

	protected boolean notifyCallback() {
		if (callback != null && !notified) {
			callback.onSuccess(this);
		}
		notified = true;
		
		return true;
	}
	
	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}
	
	public void setCallback(PostRequestCallback callback) {
        this.callback = callback;
    }
}
