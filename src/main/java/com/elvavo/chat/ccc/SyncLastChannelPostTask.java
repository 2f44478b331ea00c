package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.forward.ForwardPost;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.type.ElvavoError;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.chat.ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack;

public class SyncLastChannelPostTask extends ChannelPostManager.UpdateTask implements ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack {

	private static String logTag = SyncLastChannelPostTask.class.getSimpleName();
	
	private CountDownLatch latch = new CountDownLatch(1);
	private AtomicBoolean succeeded = new AtomicBoolean(false);
	private ElvavoPubSubItem[] fetchedItems = null;
	private int processedCount = 0;
	
	@Override
	public String getName() {
		return logTag;
	}

	@Override
	public boolean performUpdate() {
		String[] channelIds = getRoomIds();
		
		if(channelIds == null || channelIds.length <= 0) {
			return false;
		}
		
		long[] timeStamps = new long[channelIds.length];
		
		Hashtable<String, Long> tmp = ElvavoCCC.getLatestReadDates(channelIds);
		
		for (int i = 0; i < channelIds.length; i++) {
			String channelId = channelIds[i];
			
			timeStamps[i] = tmp.containsKey(channelId) ? tmp.get(channelId) : 0;
		}
		
		/**
		 * Asynchronously retrieve channels' status
		 */		
		ElvavoCCC.retrieveUnreadStatus(channelIds, timeStamps, this);

		try {
			latch.await(1, TimeUnit.MINUTES);
		} catch (Exception e) {
			succeeded.set(false);
		}
		
		if(succeeded.get()) {
			ManagedObjectContext moc = new ManagedObjectContext();
			ManagedObjectContext mediaItemMoc = new ManagedObjectContext();
			
			if(fetchedItems != null && fetchedItems.length > 0) {
				List<ElvavoPubSubItem> channelPostItems = new ArrayList<ElvavoPubSubItem>();
				for (ElvavoPubSubItem item : fetchedItems) {
					final String localId = item.getItemId();
					final int unreadCount = item.getUnreadCount();
                	
                	if(!TextUtils.isEmpty(localId) && unreadCount > 0) {
                		channelPostItems.add(item);
                	}
                }
				
				if(!channelPostItems.isEmpty()) {
					/**
	                 * Check if the channel posts already exist
	                 */
	                List<String> existingServerIds = ElvavoCCC.getExistingServerIdsOf(channelPostItems);
	                
	                /**
					 * Process the fetched items one by one 
					 */
					for (ElvavoPubSubItem item : fetchedItems) {						
						final String channelId = item.getNode();
						final String postId = item.getItemId();
						final int unreadCount = item.getUnreadCount();
						
						if(!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(postId)
								&& !existingServerIds.contains(postId) /** Ignore items already exist */
								&& unreadCount > 0 /** Ignore items with count 0 */) {
						
							long latestUnreadDate = ElvavoCCC.getLastUnreadPostDate(channelId);
		                    boolean updateOnly = shouldUpdate(channelId, item.getCreationDate(), latestUnreadDate);
		                    
		                    DBChannelPost newItem = ChannelPostFactory.createPostFromPubSubItem(moc, item, updateOnly);
		                    
		                    if(newItem.getContentType().isMedia()) {
		                    	DBChannelPostMediaItem mediaItem = ManagedObjectFactory.newChannelPostMediaItem();
		                    	mediaItem.updateFromPubSubItem(item, newItem.getLocalId(), true);
		                    	mediaItemMoc.attach(mediaItem);
		                    }
		                    
		                    ForwardPost forwardPost = item.getForwardPost();
	        				
	        				if (forwardPost != null) {
	        					applyForward(moc, newItem, forwardPost);
	        				}
		                    
		                    if (updateOnly) {
		                        ElvavoCCC.updateChannelRoomState(moc, channelId,
		                                item.getCreationDate(), 0);
		                    } else {
		                        ElvavoCCC.updateChannelRoomState(moc, channelId,
		                                item.getCreationDate(), unreadCount);
		                    }
		                    
		                    processedCount++;
						}
					}
				}
			}
			
			if(processedCount > 0) {
				moc.save();
				mediaItemMoc.save();
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	private void applyForward(ManagedObjectContext moc, DBChannelPost post, 
			ForwardPost forwardPost) {
	    ElvavoPubSubItem forwarded = forwardPost.getItem();
		DBChannelPost forwardedPost = (DBChannelPost) moc.create(ElvavoTable.ChannelPost);
		forwardedPost.updateFromPubSubItem(forwarded, true, true);
		String localId = ElvavoMessage.generateMessageId();
		forwardedPost.setLocalId(localId);
		
		post.setActionStatus(IM800Message.ActionStatus.FORWARD_PARENT);
		post.setReferenceId(forwardedPost.getLocalId());
	}

	@Override
	public void onUnreadStatusRetrieved(String[] channelIds, ElvavoPubSubItem[] items) {
		fetchedItems = items;
		succeeded.set(true);
		latch.countDown();
	}

	@Override
	public void onUnreadStatusError(String[] channelIds, ElvavoError error, String errorMsg) {
		succeeded.set(false);
		latch.countDown();
	}
}
