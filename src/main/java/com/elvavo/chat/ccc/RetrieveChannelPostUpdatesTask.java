package com.elvavo.chat.ccc;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.channelchat.ChannelMessageRetrieveRequest;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

import java.util.ArrayList;
import java.util.List;

public class RetrieveChannelPostUpdatesTask extends ChannelPostFetchTask {

	private long sinceTime;
	
	public RetrieveChannelPostUpdatesTask(boolean fetchReverse) {
		super(fetchReverse);
		results = new ArrayList<ChannelPostData>();
		updatedPosts = new ArrayList<ChannelPostData>();
		newPosts = new ArrayList<ChannelPostData>();
	}
	
	private void markRangeAsRead() {
		final ArrayList<ChannelPostData> results = getResults();
		final DBChannelPost existingPost;
		
		if (results == null || results.isEmpty()) {
			Log.error("Nothing to mark from");
			return;
		}
		
		String channel = channelIds == null ? null : channelIds.get(0);
		
		if (channel != null) {
			existingPost = ElvavoCCC.getChannelPostByServerId(new ManagedObjectContext(), channel);
		} else {
			existingPost = null;
		}

		List<DBChannelPost> dbPosts = new ArrayList<DBChannelPost>(Collections2.transform(results, new Function<ChannelPostData, DBChannelPost>() {
            @Override
            public DBChannelPost apply(ChannelPostData input) {
                return input.post;
            }
        }));

		
		if (existingPost != null) {
			dbPosts.add(existingPost);
		}
		
		long lBound = Long.MAX_VALUE;
		long hBound = 0;
		
		for (DBChannelPost dbPost : dbPosts) {
			if (dbPost.getDate() >= hBound) {
				hBound = dbPost.getDate();
			}
			
			if (dbPost.getDate() <= lBound) {
				lBound = dbPost.getDate();
			}
		}
		
		
		if (sinceTime > 0) {
			if (sinceTime < lBound) {
				lBound = sinceTime;
			}
			
			if (sinceTime > hBound) {
				hBound = sinceTime;
			}
		}
		
		
		if (lBound != hBound) {
			ElvavoCCC.updateChannelPostsUpdateTime(System.currentTimeMillis(), lBound, hBound, getPostId());
		}
	}

	public void setSinceTime(long sinceTime) {
		this.sinceTime = sinceTime;
	}

	@Override
	public ArrayList<ChannelPostData> getResults() {
		return updatedPosts;
	}
	
	@Override
	protected ElvavoIQ createRequest() {
		if(request == null) {
			request = ChannelMessageRetrieveRequest.newUpdatesRequest(channelIds !=null && !channelIds.isEmpty() ? channelIds.get(0) : null, fetchReverse, limit);
		}
		
		return request;
	}
	
	@Override
	protected boolean handleResponse(ElvavoIQ element) {
		boolean success = super.handleResponse(element);
		if (items == null || items.isEmpty()) {
			return false;
		}
		
		if (success) {
			markRangeAsRead();
		}
		
		notifyCallback();
		return success;
	}
}
