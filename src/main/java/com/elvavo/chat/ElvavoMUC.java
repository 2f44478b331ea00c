/*
 * Group chat room that sends membership, role, notification and property requests to the server
 * and applies group events to the local database. Each server request builds an IQ and hands it to
 * a callback object, which reports to the caller; several of these callbacks also pass the
 * returned group version to setGroupVersion. A version gap there triggers fetchGroupInfo, whose
 * reply is queued as an update patch. The static syncMembership and syncGroupInfo pull the user's
 * groups, guarded by a synced flag and a sync time kept in the user store. Incoming events and
 * local changes go through setMemberRole and handleGroupPropertyWithStatus, which update
 * participant rows or room properties and insert control messages for the activity log.
 */
package com.elvavo.chat;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.groupchat.GroupCreateRequest;
import com.elvavo.channel.packet.groupchat.GroupInfoRequest;
import com.elvavo.channel.packet.groupchat.GroupVersionResponse;
import com.elvavo.channel.packet.groupchat.InviteUserRequest;
import com.elvavo.channel.packet.groupchat.KickMemberRequest;
import com.elvavo.channel.packet.groupchat.LeaveGroupRequest;
import com.elvavo.channel.packet.groupchat.MembershipRequest;
import com.elvavo.channel.packet.groupchat.PromoteAdminRequest;
import com.elvavo.channel.packet.groupchat.RemoveAdminRequest;
import com.elvavo.channel.packet.groupchat.SetMuteNotificationRequest;
import com.elvavo.channel.packet.groupchat.SetSmartNotificationRequest;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.TransferImageUtils;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;

/**
 * ElvavoMUC are used for group chat.
 */
public class ElvavoMUC extends ElvavoChatRoom {
	/**
	 * Log tag that several helper callbacks and tasks in this package also use.
	 */
	static final String TAG = ElvavoMUC.class.getSimpleName();

	/**
	 * Receives the outcome of createGroup: the raw response IQ on success, or the error and its
	 * text. It is normally reached through GroupCreateCallbackAdapter, and is called directly when
	 * the channel is unusable.
	 */
	public interface GroupCreateCallback {
		public void onResponse(ElvavoIQ iq);
		public void onError(ElvavoError error, String errorText);
	}

	protected ElvavoMUC(DBChatRoom savedChatRoom) {
		super(savedChatRoom);
	}

	/**
	 * Gets or creates the chat room of the message, using the message subject as the room name.
	 */
	public static ElvavoChatRoom saveMessage(ElvavoMessage message) {
		return createRoom(message.getChatMessage().getRoomId(), message.getSubject());
	}

	/**
	 * Looks up or creates a GROUP room for the ID. The name is applied only when it is non-empty,
	 * so a null or empty name keeps whatever name the room already has.
	 */
	public static ElvavoChatRoom createRoom(final String roomId, final String name) {
		ElvavoChatRoom r = getOrCreateRoom(roomId, ElvavoChatType.GROUP, null, false);
		if (!TextUtils.isEmpty(name)) {
			r.setRoomName(name);
		}
		return r;
	}
	
	/**
	 * Static, so one paged group sync is tracked for the whole process, whatever the room;
	 * syncGroupInfo checks isDone on it before starting another.
	 */
	private static GroupInfoSyncTask syncTask = null;

	/**
	 * Creates a group chat room on the server.
	 */
	public static int createGroup(Set<ElvavoChatMember> members, Map<String, String> membersByIdentity, String name, GroupCreateCallback callback) {
		// Returned when the channel is missing or not authenticated; any other result is the code
		// from sendRequest.
		int errorCode = ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel == null || !channel.isAuthenticated()) {
			Log.error(TAG, "Connection is not valid");
			// On this path the callback is invoked directly, so it must be non-null here, while
			// the adapter used below accepts null.
			callback.onError(ElvavoError.NETWORK_NOT_AVAILABLE, "Create Room");
			return errorCode;
		}

		GroupCreateRequest iq = new GroupCreateRequest();
		if (members != null) {
			for (ElvavoChatMember member : members) {
				iq.addMember(member);
			}
		}
		
		if (membersByIdentity != null){
			// Each identity key is added with its mapped value; either collection may be null and
			// is then skipped.
			for (String user: membersByIdentity.keySet()){
				iq.addMemberByIdentity(user, membersByIdentity.get(user));
			}
		}
		
		// A null name leaves the group name unset in the request.
		if (name != null) {
			iq.setGroupName(name);
		}

		return channel.sendRequest(iq, new GroupCreateCallbackAdapter(callback));
	}
	
	/**
     * Invites users to the group chat.
     */
	public int inviteUsers(Set<ElvavoChatMember> members, ElvavoChatRoom$Callback callback) {
		String roomId = getChatRoom().getRoomId();
		int errorCode = ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		// Without an authenticated channel the error code is returned and the callback is never
		// called.
		if (channel == null || !channel.isAuthenticated()) {
			Log.error(TAG, "Connection is not valid");
			return errorCode;
		}
		
		InviteUserRequest iq = new InviteUserRequest();
		iq.setGroupId(roomId);
		iq.addMembers(members);

		return channel.sendRequest(iq, new InviteUserCallback(this, callback));
	}

	/**
	 * Only an SDK_TIMEOUT packet error is reported to the connection monitor; other errors and a
	 * missing packet error are ignored. Called from the error paths of most request callbacks.
	 */
	void handleTimeoutError(IElvavoPacket iq){
		if(iq.getPacketError() != null && iq.getPacketError().getError() == ElvavoError.SDK_TIMEOUT){
			ElvavoConnectImpl.getInstance().getConnectionMonitor().onRequestTimeout();
		}
	}
	
	/**
	 * Sets the mute notification of the room on the server.
	 */
	public int setRoomNotification(boolean enable, ElvavoChatRoom$Callback callback) {
		int errorCode = ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel == null || !channel.isAuthenticated()) {
			Log.error(TAG, "enableRoomNotification, Connection is not valid");
			return errorCode;
		}

		// enable maps to the ON value and false maps to SILENT; the request is sent as an IQ of
		// type SET.
		String notificationConfigValue = ElvavoChatRoom$NotificationConfigValue.ON.getValue();
		if (!enable) {
			notificationConfigValue = ElvavoChatRoom$NotificationConfigValue.SILENT.getValue();
		}

		String roomId = getChatRoom().getRoomId();
		SetMuteNotificationRequest iq = new SetMuteNotificationRequest(roomId, notificationConfigValue);
		iq.setType(IQ.Type.SET);

		return channel.sendRequest(iq, new MuteNotificationCallback(this, callback));
	}

	/**
	 * Sets the smart notification of the room on the server.
	 */
	public int setSmartNotification(boolean enable, ElvavoChatRoom$Callback callback) {
		int errorCode = ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel == null || !channel.isAuthenticated()) {
			Log.error(TAG, "enableRoomSmartNotification, Connection is not valid");
			return errorCode;
		}

		// Same mapping as setRoomNotification: ON when enabled, SILENT otherwise.
		String notificationConfigValue = ElvavoChatRoom$NotificationConfigValue.ON.getValue();
		if (!enable) {
			notificationConfigValue = ElvavoChatRoom$NotificationConfigValue.SILENT.getValue();
		}

		String roomId = getChatRoom().getRoomId();
		SetSmartNotificationRequest iq = new SetSmartNotificationRequest(roomId, notificationConfigValue);
		iq.setType(IQ.Type.SET);

		return channel.sendRequest(iq, new SmartNotificationCallback(this, callback));
	}

	/**
	 * User leaves the chat room. <br>
	 * The room is deleted locally before the leave request is sent to the server.
	 */
	public int leaveRoom(ElvavoChatRoom$Callback callback) {
		int errorCode = ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel == null || !channel.isAuthenticated()) {
			Log.error(TAG, "Connection is not valid");
			return errorCode;
		}

		String roomId = getChatRoom().getRoomId();
		LeaveGroupRequest iq = new LeaveGroupRequest(roomId);

		// The active state is captured before the room is deleted locally; a missing local member
		// counts as inactive.
		boolean memberActive = false;
		ElvavoChatMember localMember = getLocalMember();
		if (localMember != null) {
			memberActive = localMember.isActive();
		}

		// The room is deleted locally whenever the channel is authenticated, even if the leave
		// request later fails or is never sent.
		deleteRoom(roomId);

		// The member is already not active, there is no point to send leave
		// request
		if (!memberActive) {
			// Here NO_ERROR is returned without a request, and the callback is not called.
			return ElvavoError.NO_ERROR.getCode();
		}

		return channel.sendRequest(iq, new LeaveRoomCallback(this, callback));
	}

	/**
	 * Removes members from the room.
	 */
	public synchronized int kickMembers(final Set<ElvavoChatMember> members, final ElvavoIQCallback callback) {
		// Synchronized on this room, like promoteAdmins and removeAdmins. Unlike the invite and
		// notification requests, only a null channel is rejected, with NOT_CONNECTED_SERVER;
		// authentication is not checked.
		String roomId = getChatRoom().getRoomId();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
		KickMemberRequest iq = new KickMemberRequest(roomId);
		iq.addMembers(members);

		if (channel == null) {
			return ElvavoError.NOT_CONNECTED_SERVER.getCode();
		} else {
			return channel.sendRequest(iq, new KickMemberCallback(this, callback));
		}
	}

	/**
	 * Promotes room members to admin.
	 */
	public synchronized int promoteAdmins(Set<ElvavoChatMember> members, ElvavoIQCallback callback) {
		String roomId = getChatRoom().getRoomId();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
		PromoteAdminRequest iq = new PromoteAdminRequest(roomId);
		iq.addMembers(members);

		if (channel == null) {
			return ElvavoError.NOT_CONNECTED_SERVER.getCode();
		} else {
			return channel.sendRequest(iq, new PromoteAdminCallback(this, callback));
		}
	}

	/**
	 * Removes the admin role from room members.
	 */
	public synchronized int removeAdmins(Set<ElvavoChatMember> members, ElvavoIQCallback callback) {
		String roomId = getChatRoom().getRoomId();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
		RemoveAdminRequest iq = new RemoveAdminRequest(roomId);
		iq.addMembers(members);

		if (channel == null) {
			return ElvavoError.NOT_CONNECTED_SERVER.getCode();
		} else {
			return channel.sendRequest(iq, new RemoveAdminCallback(this, callback));
		}
	}

	/**
	 * Requests the full group membership in a single IQ, at most once per hour. Returns -1 when
	 * there is no user, or when membership is already synced and reSync is false. Returns
	 * NOT_CONNECTED_SERVER without a channel, UNKNOWN inside the hour window, and otherwise the
	 * sendRequest code. MembershipSyncCallback handles the reply.
	 */
	public static synchronized int syncMembership(boolean reSync) {
		if (TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
			return -1;
		}

		if (ElvavoDatabase$User.membershipSynced.getBoolean() && !reSync) {
			Log.info("MUC membership is already synced!!");
			return -1;
		}

		long currentTime = System.currentTimeMillis();
		ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
		MembershipRequest iq = new MembershipRequest();

		if (channel == null) {
			return ElvavoError.NOT_CONNECTED_SERVER.getCode();
		} else {
			// Example: with the last sync stored at T and now at T plus 30 minutes, the left side
			// is T minus 30 minutes, which is below T, so the call is rejected. At T plus 61
			// minutes it passes. A stored 0 never blocks.
			if (currentTime - (60 * 60 * 1000) < ElvavoDatabase$User.membershipSyncTime.getLongOrDefault(0l)) {
				Log.error("Sync MUC member within an hour again!!");
				return ElvavoError.UNKNOWN.getCode();
			}
		}

		int result = channel.sendRequest(iq, new MembershipSyncCallback());

		if (result == ElvavoError.NO_ERROR.getCode()) {
			// The sync time is stamped when the request is sent, not when the reply arrives;
			// MembershipSyncCallback backdates it on error.
			ElvavoDatabase$User.membershipSyncTime.setLong(currentTime);
		}

		return result;
	}

	/**
	 * Starts a GroupInfoSyncTask on the service executor, unless one is still running or
	 * membership is already synced and reSync is false.
	 */
	public static synchronized void syncGroupInfo(boolean reSync) {
		if (TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
			return;
		}

		boolean isRunning = false;
		if (syncTask != null && !syncTask.isDone()) {
			isRunning = true;
		}

		if (isRunning || (ElvavoDatabase$User.membershipSynced.getBoolean() && !reSync)) {
			if (isRunning) {
				Log.debug(TAG, "Group Info is syncing");
			} else {
				Log.debug(TAG, "Group Info already synced");
			}
		} else {
			// Clearing the flag and the stored last group ID makes the task start from the first
			// page instead of resuming where an earlier run stopped.
			if (reSync) {
				ElvavoDatabase$User.membershipSynced.setBoolean(false);
				ElvavoDatabase$User.membershipSyncLastGroupId.setString("");
			}

			syncTask = new GroupInfoSyncTask();
			ElvavoServiceExecutor.submit(syncTask);
		}
	}

	public void handleGroupProperty(final MessageElementFactory.MessageProperty property, final long senderId, final long version,
			final long timestamp) {
		handleGroupPropertyWithStatus(property, senderId, version, timestamp, null);
	}
	
	/**
	 * Applies one group property change to the room and, for theme and group image, inserts a
	 * control message. A senderId of -1 means there is no sender: the property is still stored but
	 * no control message is made. A null read status becomes Default, and unknown property names
	 * are ignored.
	 */
	public void handleGroupPropertyWithStatus(final MessageElementFactory.MessageProperty property, final long senderId, final long version,
			final long timestamp, ElvavoChatRoom$ControlMessageReadStatus desiredReadStatus) {
		
		boolean fromSelf = false;
		
		if(desiredReadStatus == null){
			desiredReadStatus = ElvavoChatRoom$ControlMessageReadStatus.Default;
		}

		if (property == null) {
			return;
		}

		ManagedObjectContext ctx = new ManagedObjectContext();

		if (senderId != -1L) {
			DBChatParticipant sender = (DBChatParticipant) ctx.findById(ElvavoTable.ChatParticipant, senderId);
			// The change counts as the current user's own when the sender participant exists and
			// its JID equals the stored current user.
			fromSelf = sender != null && ElvavoDatabase$User.currentUser.getString().equals(sender.getJid());
		}

		String name = property.getName();
		String newValue = property.getValue();

		ElvavoChatRoom$Property changedProperty = ElvavoChatRoom$Property.fromPropertyName(name);
		if (changedProperty == null) {
			return;
		}

		switch (changedProperty) {
		case notification:
			if (ElvavoChatRoom$NotificationConfigValue.SILENT.getValue().equals(newValue)) {
				setNotification(true);
			} else {
				setNotification(false);
			}
			break;

		case smartNotification:
			if (ElvavoChatRoom$NotificationConfigValue.SILENT.getValue().equals(newValue)) {
				saveFlag(false);
			} else {
				saveFlag(true);
			}
			break;

		case muteNotification:
			if (ElvavoChatRoom$NotificationConfigValue.SILENT.getValue().equals(newValue)) {
				setMuteNotification(false);
			} else {
				setMuteNotification(true);
			}
			break;

		case theme: {
			// The old theme is read before the new one is stored, so the comparison below sees the
			// previous value.
			String oldValue = readTheme(getRoomId());
			setTheme(newValue);

			// No control message without a sender
			if (senderId == -1L) {
				return;
			}

			// Own changes are logged even when the value is unchanged; other senders' changes are
			// logged only when the value actually differs.
			if (!fromSelf) {
				// Only insert the theme change when the previous theme is empty or different
				if (TextUtils.isEmpty(oldValue) || !oldValue.equals(newValue)) {
					insertControlMessageWithStatus(timestamp, IM800Message.MessageContentType.groupchat_theme,
							senderId, null, version, desiredReadStatus);
				}
			}else{
				// Changes by the current user are marked as read
				insertControlMessageWithStatus(timestamp, 
												IM800Message.MessageContentType.groupchat_theme, 
												senderId,
												null, 
												version, 
												ElvavoChatRoom$ControlMessageReadStatus.Read);
			}
		}
			break;

		case groupImage: {
			// Captured before setGroupImage overwrites it; the same logging rules as the theme
			// case apply.
			String oldValue = getGroupImage();
			setGroupImage(newValue);

			// No control message without a sender
			if (senderId == -1L) {
				return;
			}

			if (!fromSelf) {
				// Only insert the group image change when the previous image is empty or different
				if (TextUtils.isEmpty(oldValue) || !oldValue.equals(newValue)) {
					insertControlMessageWithStatus(timestamp, IM800Message.MessageContentType.groupchat_image,
							senderId, null, version, desiredReadStatus);
				}
			}else {
				// Changes by the current user are marked as read
				insertControlMessageWithStatus(timestamp,
												IM800Message.MessageContentType.groupchat_image, 
												senderId, 
												null, 
												version, 
												ElvavoChatRoom$ControlMessageReadStatus.Read);
			}
		}
			break;

		}
	}

	/**
	 * Sends a groupchat message with the given subject to the multicast ID, listing every current
	 * member as a bcc address, and returns the code from sendMessageToChannel.
	 */
	public int checkMessageStatus(String subject) {
		String roomId = getChatRoom().getRoomId();
		ElvavoMessage checkViewedMessage = createMessage();
		checkViewedMessage.setMessageType(IM800Message.MessageType.groupchat);
		checkViewedMessage.setTo(ChatConstant.getMulticastId());

		// Add bcc address
		MessageElementFactory.MessageAddresses addresses = new MessageElementFactory.MessageAddresses();
		for (ElvavoChatMember member : getMembers()) {
			addresses.addAddress(MessageElementFactory.MessageAddresses.Type.bcc, member.getJid());
		}
		checkViewedMessage.addElement(addresses);

		checkViewedMessage.getChatMessage().setRoomId(roomId);
		checkViewedMessage.setSubject(subject);
		return sendMessageToChannel(checkViewedMessage);
	}
	
	/**
	 * Builds the same multicast message with bcc members and attaches each map entry as a group
	 * property; with an empty map the message carries no property.
	 */
	private int sendPropertiesMessage(Map<String, String> properties){
		String roomId = getChatRoom().getRoomId();
		ElvavoMessage message = createMessage();
		message.setMessageType(IM800Message.MessageType.groupchat);
		message.setTo(ChatConstant.getMulticastId());

		// Add bcc address
		MessageElementFactory.MessageAddresses addresses = new MessageElementFactory.MessageAddresses();
		for (ElvavoChatMember member : getMembers()) {
			addresses.addAddress(MessageElementFactory.MessageAddresses.Type.bcc, member.getJid());
		}
		message.addElement(addresses);
		
		// Add group properties
		MessageElementFactory.GroupProperties listingPro = new MessageElementFactory.GroupProperties();
		for (String propertyName : properties.keySet()){
			listingPro.addProperty(propertyName, properties.get(propertyName), null);
		}
		message.addElement(listingPro);
		
		message.getChatMessage().setRoomId(roomId);
		return sendMessageToChannel(message);
	}
	
	/**
	 * Encodes the bitmap as JPEG at quality 50 and sends it as the groupImage property. The
	 * encoded string is stored locally only when the send returns NO_ERROR.
	 */
	public int setGroupImage(Bitmap image){
		Map<String, String> props = Maps.newHashMap();
		String imgStr = TransferImageUtils.encodeBitmap(image, Bitmap.CompressFormat.JPEG, 50);
		props.put(ElvavoChatRoom$Property.groupImage.getPropertyName(), imgStr);
		int ret = sendPropertiesMessage(props);
		if (ElvavoError.NO_ERROR.getCode() == ret){
			setGroupImage(imgStr);
		}
		return ret;
	}
	
	/**
	 * Sends the theme property and stores it locally through setTheme only on NO_ERROR.
	 */
	public int setTheme2(String theme){
		Map<String, String> props = Maps.newHashMap();
		props.put(ElvavoChatRoom$Property.theme.getPropertyName(), theme);
		int ret = sendPropertiesMessage(props);
		if (ElvavoError.NO_ERROR.getCode() == ret){
			setTheme(theme);
		}
		return ret;
	}

	/**
	 * Update member role with the default read status for the control message.
	 */
	public void updateMemberRole(ElvavoChatMember member, long messageVersion, long messageDate) {
		setMemberRole(member, messageVersion, messageDate, ElvavoChatRoom$ControlMessageReadStatus.Default);
	}
	
	/**
	 * Update member role and active state in the database and then
	 * generate control message to show activity log.
	 */
	public void setMemberRole(ElvavoChatMember targetMember, long messageVersion, long messageDate, ElvavoChatRoom$ControlMessageReadStatus desiredReadStatus) {
		if (targetMember == null) {
			// Null object, do nothing
			return;
		}
		
		Log.debug(TAG, "setMemberRole jid:" + targetMember.getJid() + " active:" + targetMember.isActive() + " role:" + targetMember.getRole().ordinal());
		
		String jid = targetMember.getJid();
		ElvavoChatMember.Role role = targetMember.getRole();
		ElvavoChatType type = targetMember.getType();
		String roomId = getRoomId();
		
		// Creator entries are rejected before any database work.
		if (role == ElvavoChatMember.Role.Creator) {
			Log.debug(TAG, "Don't use setMemberRole to setup Creator");
			return;
		}

		IM800Message.MessageContentType controlMessageType = null;

		ManagedObjectContext ctx = new ManagedObjectContext();
		// Finds the participant row for this JID in the room; a null result falls through to
		// inserting a new row below.
		DBChatParticipant memberParticipant = ManagedObjectFactory$ChatParticipant.getOrCreateParticipant(jid, type, roomId, false, ctx);
		
		Log.debug(TAG, "participant:" + (memberParticipant != null)  + " " + "active:" + (memberParticipant != null ? memberParticipant.isActive() : "x") + " role:" + (memberParticipant != null ? memberParticipant.getRole() : "x"));
		
		if (memberParticipant != null) {
			// Only a change in active state yields a joined or left message; when the state is
			// unchanged, a role message can be chosen instead.
			if (targetMember.isActive() != memberParticipant.isActive()) {
				memberParticipant.setActive(targetMember.isActive());
				// Also generate control message when active changed
				if (targetMember.isActive()) {
					controlMessageType = IM800Message.MessageContentType.groupchat_joined;
				} else {
					controlMessageType = IM800Message.MessageContentType.groupchat_left;
					// Remove from Member Map when user left
					members.remove(memberParticipant.getId());
					
					// When the current user left, deactivate all other participants
					if (targetMember.isCurrentUser()) {
						// When the current user leaves, every other participant row in the room is
						// marked inactive; ctx saves them below.
						List<DBChatParticipant> participants = ManagedObjectFactory$ChatParticipant.getParticipants(roomId, ctx);
						for(DBChatParticipant participant : participants) {
							if (!targetMember.getJid().equals(participant.getJid())) {
								participant.setActive(false);
							}
						}
					}
				}
			}

			// Roles are written only for active participants, so a member who has just left keeps
			// the stored role.
			if (memberParticipant.isActive()) {
				int oldRole = memberParticipant.getRole();
				// The role is stored as the enum ordinal, so reordering ElvavoChatMember.Role
				// changes the meaning of stored values.
				int newRole = role.ordinal();

				memberParticipant.setRole(newRole);

				// A role message is chosen only when no joined or left message was chosen, and
				// only for Admin and Member; other roles change the row without a message.
				if (controlMessageType == null && oldRole != newRole) {
					switch (role) {
						case Admin:
							controlMessageType = IM800Message.MessageContentType.groupchat_roles_admin;
							break;
						case Member:
							controlMessageType = IM800Message.MessageContentType.groupchat_roles_member;
							break;
					}
				}
			}
			
			// The version is written whether or not anything else changed, and membersStale marks
			// the room's cached members for reload.
			memberParticipant.setVersion(messageVersion);

			ctx.save();
			membersStale = true;
		} else {
			// A new row gets a join message only if the member is active when inserted.
			memberParticipant = targetMember.insertToDatabase(roomId, messageVersion);
			
			// This will generate join control message
			if (memberParticipant.isActive()) {
				controlMessageType = IM800Message.MessageContentType.groupchat_joined;
			}
		}
		
		// Refresh the room state since local member's active state has been changed
		if (targetMember.isCurrentUser()){
			setActive(!targetMember.isActive());
		}

		// A null desiredReadStatus suppresses every control message, while the database changes
		// above still happen.
		if (controlMessageType != null && desiredReadStatus != null) {
			switch (controlMessageType) {
				case groupchat_joined: {
						// Join messages use the member's joined date as their timestamp, not
						// messageDate, and are skipped when that date is null.
						Date joinedDate = targetMember.getJoinedDate();
						List<DBChatMessage> joinOrLeftMsgs = null;
						if (joinedDate != null) {
							// Check if this joined message is already inserted, if not insert it.
							joinOrLeftMsgs = ManagedObjectFactory$ChatMessage.getRecentMessagesByTypes(getRoomId(), new IM800Message.MessageContentType[]{IM800Message.MessageContentType.groupchat_joined, IM800Message.MessageContentType.groupchat_left}, memberParticipant.getId(), 1);
							// Only the newest join or left message for this participant is
							// fetched. Example: if the newest is a join at 1000, a joinedDate of
							// 1000 is skipped as a duplicate and 2000 inserts a new join. If the
							// newest is a left message, or there is none, a join is always
							// inserted.
							if (joinOrLeftMsgs.size() > 0) {
								// only insert a join message when the the last one is left or older than join
								DBChatMessage joinOrLeftMsg = joinOrLeftMsgs.get(0);
								
								if(joinOrLeftMsg.getContentType() == IM800Message.MessageContentType.groupchat_left) {
									insertControlMessageWithStatus(joinedDate.getTime(), controlMessageType, memberParticipant.getId(), null, messageVersion, desiredReadStatus);
								}
								else if (joinOrLeftMsg.getContentType() == IM800Message.MessageContentType.groupchat_joined && joinedDate.getTime() > joinOrLeftMsg.getDate()){
									insertControlMessageWithStatus(joinedDate.getTime(), controlMessageType, memberParticipant.getId(), null, messageVersion, desiredReadStatus);
								}
							} else {
								insertControlMessageWithStatus(joinedDate.getTime(), controlMessageType, memberParticipant.getId(), null, messageVersion, desiredReadStatus);
							}	
						}
					}
					break;
				case groupchat_left:
					boolean lastOne = false;
					// A left message is added only when the participant has no join or left
					// history, or the newest is a join, so repeated left events produce one entry.
					List<DBChatMessage> messages = ManagedObjectFactory$ChatMessage.getRecentMessagesByTypes(getRoomId(), new IM800Message.MessageContentType[]{IM800Message.MessageContentType.groupchat_joined, IM800Message.MessageContentType.groupchat_left}, memberParticipant.getId(), 1);
					if (messages.size() == 0){
						lastOne = true;
					}else{
						lastOne = (messages.get(0).getContentType() == IM800Message.MessageContentType.groupchat_joined);
					}
					
					if (lastOne){
						insertControlMessageWithStatus(messageDate, controlMessageType, memberParticipant.getId(), null, messageVersion, desiredReadStatus);
					}
					break;
				default:
					// Role changes use messageDate as their timestamp.
					insertControlMessageWithStatus(messageDate, controlMessageType, memberParticipant.getId(), null, messageVersion, desiredReadStatus);
					break;
			}
		}
	}

	public long getGroupVersion() {
		return dbRoom.getVersion();
	}

	/**
	 * Only GroupVersionResponse replies carry a version; a version of -1 means there is none and
	 * leaves the room unchanged.
	 */
	void setGroupVersionFromResponse(ElvavoIQ elvavoIq) {
		if (!(elvavoIq instanceof GroupVersionResponse)) {
			Log.error(TAG ,"setGroupVersion, ElvavoIQ not instance of GroupVersionResponse!");
			return;
		}

		long version = ((GroupVersionResponse) elvavoIq).getVersion();

		if (version != -1) {
			setGroupVersion(version);
		}
	}

	/**
	 * Example with stored version 5: 5 does nothing, and 6 is stored. 8 skips versions, so it is
	 * stored and fetchGroupInfo reloads the group. A read-only room refetches on any change, and
	 * lower versions are stored as they come.
	 */
	public synchronized void setGroupVersion(long newVersion) {
		Log.debug(TAG, "Trying to set group's version to " + newVersion);
		long currentVersion = dbRoom.getVersion();
		
		if (currentVersion == newVersion) {
			Log.debug(TAG, "Current version is the same as new version, do nothing");
		} else if ((currentVersion+1 < newVersion) ||  (dbRoom.isReadonly())) {
			updateGroupVersionInDb(newVersion);
			Log.error(TAG,"New group version is " + newVersion + ", current version is " + currentVersion + ", need to get group info!");
			fetchGroupInfo();
		} else {
			updateGroupVersionInDb(newVersion);
		}
	}

	/**
	 * Set while a GroupInfoRequest is in flight and cleared by GroupInfoCallback or when sending
	 * fails, so a second fetch is not started while one is pending.
	 */
	AtomicBoolean syncing = new AtomicBoolean(false);

	public void fetchGroupInfo() {
		ElvavoChannel elvavoChannel = ElvavoConnectImpl.getInstance().getChannel();
		int result;
		if (elvavoChannel == null) {
			Log.error("ElvavoChannel is null!");
			return;
		}

		if (syncing.get()) {
			Log.error(TAG, "Already launched getting info task!");
			return;
		}

		// The flag is set before sending so that a reply arriving during sendRequest clears it and
		// does not leave it set afterwards.
		syncing.set(true);

		GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
		groupInfoRequest.setGroupId(getRoomId());
		result = elvavoChannel.sendRequest(groupInfoRequest, new GroupInfoCallback(this));

		if (result != ElvavoError.NO_ERROR.getCode()) {
			syncing.set(false);
		}
	}

	@Override
	protected void assignRecipient(ElvavoMessage message) {
		// Assign a MUC multicast ID
		message.setTo(ChatConstant.getMulticastId());
	}

	@Override
	protected void prepareMessage(ElvavoMessage message, ElvavoChatRoom$SendType sendType) {
		// Every group message is addressed to the multicast ID rather than to the room.
		assignRecipient(message);

		// Forwarded and resent messages take the current time
		switch (sendType) {
		case RESEND:
		case FORWARD:
			message.chatMessage.setDate(System.currentTimeMillis());
			break;
		// Other send types keep the date they already have.
		default:
			break;
		}
				
		message.setMessageType(IM800Message.MessageType.groupchat);
		message.getChatMessage().setDirection(IM800Message.MessageDirection.OUTGOING);
		String roomId = dbRoom.getRoomId();
		message.getChatMessage().setRoomId(roomId);
		
		// chat state
		boolean hasAddedChatStatesExtension = false;
		// A message that already carries a chat-state extension returns early below, so it gets no
		// feature or theme element.
		for (PacketExtension e : message.getExtensions()) {
			if (e.getNamespace().equals("http://jabber.org/protocol/chatstates")) {
				hasAddedChatStatesExtension = true;
				break;
			}
		}
		
		if (hasAddedChatStatesExtension) return;
		
		// Only fresh SEND messages that are not ephemeral get the MUC_TEXT feature and, when a
		// theme is set, the current theme ID.
		if (sendType == ElvavoChatRoom$SendType.SEND && message.getChatMessage().getContentType() != IM800Message.MessageContentType.ephemeral) {
			int[] features = { ChatFeatureType.MUC_TEXT.getValue() };
            MessageElementFactory.Feature feature = new MessageElementFactory.Feature(features);
			message.mergeFeature(feature);

			// Add theme ID if available
			String currentTheme = getTheme();
			if (currentTheme != null) {
                MessageElementFactory.MessageTheme theme = new MessageElementFactory.MessageTheme();
                theme.setThemeId(currentTheme);
				message.addElement(theme);
			}
		}
	}

	@Override
	public void insertMessage(ElvavoMessage message, 
							  ElvavoChatRoom$InsertMessageCallback callback,
							  boolean fromDatabase) {
		// Insertion runs as a MessageInsertTask; the second argument tells submitTask whether the
		// message carries a chat state.
		submitTask(
				new MessageInsertTask(this, message, callback, fromDatabase), 
				message.getChatState() != null);
	}
	
	public void updateGroupVersionInDb(long newVersion){
		Log.debug(TAG,"Updating DB group id=" + getRoomId() + " 's version to " + newVersion);
		ManagedObjectContext c = new ManagedObjectContext();		
		// dbRoom is updated in memory first, then attached to a fresh context so that the save
		// writes it.
		dbRoom.setVersion(newVersion);
		c.attach(dbRoom);
		c.save();		
	}
}
