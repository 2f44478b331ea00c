package com.elvavo.chat.ccc;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.utils.ChannelSystemMessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class InsertChannelSystemMessagePatch extends ChannelSystemMessageManager.UpdateTask {

	private static String logTag = InsertChannelSystemMessagePatch.class.getSimpleName();
	
	@Override
	public String getTaskName() {
		return logTag;
	}

	@Override
	public boolean applyPatch() {
		IM800Message.MessageContentType contentType = getContentType();
		
		boolean isChannelSystemMessage = ElvavoCCC.isChannelSystemMessageType(contentType);
		boolean updated = false;
		
		if(isChannelSystemMessage) {
			ManagedObjectContext moc = new ManagedObjectContext();
			
			DBChannelChatRoom roomObj = ElvavoCCC.getChannelChatRoom(moc, getRoomId());
			
			if(roomObj != null) {
				String jidOfSender = getTargetId();
				String nickNameOfSender = null;
				
				if(TextUtils.isEmpty(jidOfSender)) {
					/**
					 * try to resolve channel channel owner instead of the actor of channel system message
					 */
					jidOfSender = roomObj.getOwner();
					Log.debug(logTag, "Reference sender jid is not given, we will channel owner insteal of it.");
				} 				
				
				if(!TextUtils.isEmpty(jidOfSender)) {
					nickNameOfSender = getSubject();
					
					if(TextUtils.isEmpty(nickNameOfSender)) {
						Log.debug(logTag, "Reference sender nick name is not given, we will query it.");
						nickNameOfSender = resolveNickName(jidOfSender);
					}
					
					if(!TextUtils.isEmpty(nickNameOfSender)) {
						DBChannelSystemMessage newItem = ManagedObjectFactory.ChannelSystemMessage.createChannelSystemMessage(
								moc,
								getRoomId(),
								contentType);
						
						if(newItem != null) {
							long latestUnreadDate = ElvavoCCC.getLastUnreadPostDate(getRoomId());
							
							newItem.setBody(getChannelId());
							newItem.setSenderJid(jidOfSender);
							newItem.setSenderNickName(nickNameOfSender);
							newItem.setReadStatus(shouldUpdate(getRoomId(), getTimestamp(), latestUnreadDate));
							newItem.setDate(getTimestamp());
							
							ElvavoCCC.updateChannelLastRead(moc, getRoomId(), getTimestamp());
							moc.save();
							
							updated = true;
							Log.debug(logTag, "Build Channel System Message success.");
						} else {
							Log.debug(logTag, "Build Channel System Message failure.");
						}
					} else {
						Log.debug(logTag, "Reference sender nick name is missing.");
					}
				} else {
					Log.debug(logTag, "Reference sender jid is missing.");
				}
				
			} else {
				Log.debug(logTag, "Channel chat room " + getRoomId() + " not found.");
			}
			
		} else {
			Log.debug(logTag, "No support contentType:" + contentType + " for channel system message.");
		}
		
		if(updated) {
			int minPageSize = ElvavoCCC.getMinPageSize();
			String[] localIds = loadLocalIds(getRoomId());
			if(localIds.length > minPageSize) {
				for (int i = minPageSize; i < localIds.length; i++) {
					ElvavoCCC.deleteChannelSystemMessage(getRoomId(), localIds[i]);
				}
			}
		}
		
		return updated;
	}
	
	private String resolveNickName(String targetId) {
		String nickName = null;
		
		if(!TextUtils.isEmpty(targetId)) {
			DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByJid(targetId);
			
			if(elvavoUser != null) {
				nickName = elvavoUser.getDisplayName();
			} else {
				final CountDownLatch countDownLatch = new CountDownLatch(1);
				DBUserProfile userProfile = null;
				
				ElvavoConnectImpl connect = null;
				
				try {
					connect = ElvavoConnectImpl.getInstance();
				} catch (Exception e) {
					// Do not print out exception
				}
				
				if(connect != null) {
					connect.queryUserProfiles(new String[] {targetId}, new ElvavoIQCallback() {
						@Override
						public void onResult(String id, ElvavoIQ element) {
							countDownLatch.countDown();
						}
						
						@Override
						public void onError(ElvavoIQ element) {
							countDownLatch.countDown();
						}
					});
					
					try {
						countDownLatch.await(1, TimeUnit.MINUTES);
					} catch (Exception e) {
						Log.warn(logTag, e.toString(), e);
					}
					
					userProfile = ManagedObjectFactory$UserProfile.findByJid(targetId);
					
					if(userProfile != null) {
						nickName = userProfile.getName();
					}
				}
			}
		}
		
		return nickName;
	}
	
	private String[] loadLocalIds(String roomId) {
		List<String> localIds = new ArrayList<String>();
		
		if(!TextUtils.isEmpty(roomId)) {
			String sql = "SELECT localId FROM " + ElvavoTable.ChannelSystemMessage.getTableName() + " WHERE channelId = ? " + " ORDER BY date DESC";
			String[] whereArgs = new String[] {roomId};
						
			Cursor cursor = null;
			
			try {
				cursor = ElvavoCursorFactory.rawQuery(sql, whereArgs);
				
				if(cursor != null && !cursor.isClosed()) {
					
					if(cursor.moveToFirst()) {
						do {
							String localId = cursor.getString(0);
							
							if(!TextUtils.isEmpty(localId)) {
								localIds.add(localId);
							}
						} while(cursor.moveToNext());
					}
					
					cursor.close();
				}				
			} catch (Exception e) {
				Log.warn(logTag, e.toString(), e);
			}
			
			try {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
				Log.warn(logTag, e.toString(), e);
			}
		}
		
		return localIds.toArray(new String[localIds.size()]);
	}
}
