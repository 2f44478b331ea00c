package com.elvavo.chat.ccc;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.ElvavoPubSubResponse;
import com.elvavo.channel.packet.channelchat.ChannelGetNumberOfPostViewsRequest;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

import java.util.Arrays;

public class RetrieveChannelPostViewsTask extends PostRequestAsyncTask {

	private static String logTag = RetrieveChannelPostViewsTask.class
			.getSimpleName();

	@Override
	protected ElvavoIQ createRequest() {
		if (request == null) {
			request = new ChannelGetNumberOfPostViewsRequest(getChannelIds(),
					getPostId());
		}
		Log.debug(request.getPacketID() + " getRequest " + request);

		return request;
	}

	@Override
	protected boolean handleResponse(ElvavoIQ element) {
		ElvavoPubSubResponse response;
		try {
			response = (ElvavoPubSubResponse) element;
		} catch (Exception ignored) {
			Log.error("Cannot cast " + element
					+ " to  ElvavoPubSubResponse");
			return false;
		}
		ElvavoPubSubItem[] mResultItems = response.getItems();
		items = Arrays.asList(mResultItems);
		if (items == null || items.isEmpty()) {
			Log.debug(request.getPacketID()
					+ " handle response mResultItems empty");
			return false;
		}
		Iterable<String> iterable = Iterables.transform(
				items, new Function<ElvavoPubSubItem, String>() {

					@Override
					public String apply(ElvavoPubSubItem src) {
						return src.getItemId();
					}

				});

		ManagedObjectContext context = new ManagedObjectContext();
		postsById = ElvavoCCC.getChannelPostMapByServerId(
				context, Lists.newArrayList(iterable));
		boolean success = true;
		for (ElvavoPubSubItem item : mResultItems) {
			DBChannelPost dbPost = postsById.get(item.getItemId());
			if (dbPost != null) {
				Log.debug(request.getPacketID()
						+ " handle response item id "
						+ item.getItemId() + " number of views "
						+ item.getViewCount() + " postViewed "
						+ dbPost.isViewStateOn());
				dbPost.setNumberOfViews(item.getViewCount());
			}
		}

		success &= context.save();

		if (success) {
			success &= super.notifyCallback();
		}

		return success;
	}

	@Override
	public void onResult(String id, ElvavoIQ element) {
		Log.debug(request.getPacketID() + " complete "
				+ element);
		super.onResult(id, element);
	}

	@Override
	public void onError(ElvavoIQ element) {
		Log.debug(request.getPacketID() + " error " + element);
		super.onError(element);
	}

}
