/*
 * Brings the local record of one channel in line with the server's view of it. If no channel
 * object was supplied, applyPatch first asks the server for it by id. It then blocks for up to one
 * minute on a latch that the two callbacks release, and the callbacks store either the channel or
 * the error. With a channel, it creates or resets the local room, copies status, fields,
 * properties, creator and administrators, and recomputes the user's role to decide read-only. It
 * may then start a post sync. Without a channel, a not-found answer marks an existing room
 * deleted. Any room present is then saved and cached invitations are restored.
 */
package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$Property;
import com.elvavo.chat.ElvavoCCC$RetrieveChannelChatRoomCallBack;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoCCC$Type;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatMember.Role;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory.ChannelPost;
import com.elvavo.database.ManagedObjectFactory.ChannelSystemMessage;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.UserProfileManager.Priority;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelInfoSyncPatch extends ChatRoomUpdateManager.UpdatePatch implements ElvavoCCC$RetrieveChannelChatRoomCallBack {
	/**
	 * Chooses whether applyPatch ends by fetching channel posts. shouldSync turns each value into
	 * yes or no, using whether the room was just created or reset locally.
	 */
	public enum SyncChannelPostMode {
		NO_SYNC, // no sync
		SYNC_IF_NEW_IN_LOCAL, // sync only if new in local
		SYNC_AFTER_UPDATE; // sync if new or updated in local
	}

	private String logTag = ChannelInfoSyncPatch.class.getSimpleName();

	private ElvavoChatChannel channel;

	/**
	 * Released once by whichever callback runs. applyPatch waits on it for at most one minute.
	 */
	private CountDownLatch latch = new CountDownLatch(1);
	private AtomicBoolean fetchOk = new AtomicBoolean(false);

	private DBChannelChatRoom room = null;
	/**
	 * Status requested by the caller. Null keeps the room's stored status, except that a new room
	 * then becomes Unsubscribed.
	 */
	private ElvavoCCC$SubscribeStatus subscribeStatus = null;
	private boolean forceUpdate;
	private SyncChannelPostMode syncPostMode = SyncChannelPostMode.NO_SYNC;

	/**
	 * Set only when the server answers ITEM_NOT_FOUND. Other errors never mark a local room
	 * deleted.
	 */
	private boolean itemNotFound = false;
	private ElvavoError error = null;

	public ChannelInfoSyncPatch() {
	}

	public ChannelInfoSyncPatch(ElvavoChatChannel channel) {
		this.channel = channel;
	}

	@Override
	public String getPatchName() {
		return logTag;
	}

	@Override
	public void setRoomId(String roomId) {
		// Normalize the channel node
		super.setRoomId(roomId != null ? roomId.toLowerCase() : null);
	}

	@Override
	public String getRoomId() {
		String roomId = super.getRoomId();

		// Falls back to the channel's node when no id was set, so a patch built from a channel
		// object needs no separate id.
		return channel != null && TextUtils.isEmpty(roomId) ? channel.getChannelNode() : roomId;
	}

	@Override
	public String getPatchInfo() {
		String roomInfo = super.getPatchInfo();

		// Falls back to the channel title when no info was set, in the same way as getRoomId.
		return channel != null && TextUtils.isEmpty(roomInfo) ? channel.getTitle() : roomInfo;
	}

	public void setSyncPostMode(SyncChannelPostMode syncPostMode) {
		// Null is stored as NO_SYNC, so the switch in shouldSync never sees a null value;
		// switching on a null enum would throw.
		this.syncPostMode = syncPostMode == null ? SyncChannelPostMode.NO_SYNC : syncPostMode;
	}

	public void setSubscribeStatus(ElvavoCCC$SubscribeStatus subscribeStatus) {
		this.subscribeStatus = subscribeStatus;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public DBChannelChatRoom getRoom() {
		return room;
	}

	public ElvavoError getError() {
		return error;
	}

	@Override
	public boolean applyPatch() {
		final String channelId = getRoomId();

		// Fetches only when no channel was supplied and an id exists. Otherwise it goes straight
		// to the local lookup.
		if (channel == null && !TextUtils.isEmpty(channelId)) {
			ElvavoCCC.retrieveChannelChatRoom(channelId, ChannelInfoSyncPatch.this);
			try {
				// The timeout result is ignored. If no callback arrives, channel stays null and
				// itemNotFound stays false, so an existing room is saved unchanged and the method
				// still returns true.
				latch.await(1, TimeUnit.MINUTES);
			} catch (Exception e) {
				fetchOk.set(false);
			}
		}

		final ManagedObjectContext managedObjectContext = new ManagedObjectContext();
		final String currentAddress = ElvavoDatabase$User.currentUser.getString();
		// Looked up after the fetch, because getRoomId may now fall back to the fetched channel's
		// node.
		room = ElvavoCCC.getChannelChatRoom(managedObjectContext, getRoomId());
		Role role = null;

		// resolve local user's role
		if (room != null) {
			role = resolveRole(managedObjectContext, room, currentAddress);
		}

		// Check if channel exist in server
		boolean channelOk = channel != null;
		boolean isLocalRoomUpdated = true;

		if (channelOk) {
			boolean isNew = false;

			if (room == null) {
				// No local record exists yet, so a new one is created with default settings and
				// treated as new for status and post sync.
				room = managedObjectContext.create(ElvavoTable.ChannelChatRoom);
				resetRoom(room, channel.getChannelNode());
				isNew = true;
			} else if (channel.getChannelStatus() != ElvavoChatChannel.ChannelStatus.DELETED
					&& room.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Deleted) {
				// channel id may re-used, reset local data to support it
				Log.debug(logTag, "channel " + getRoomId() + " has been re-used.");
				resetRoom(room, channel.getChannelNode());
				isNew = true;
			}

			// Must run before computeRole and the isDeleted check, since both read the room's
			// subscribe status set here.
			updateSubscribeStatus(room, channel, isNew);
			updateRoomFields(managedObjectContext, room, channel);
			updateChannelProperties(managedObjectContext, channel);

			ElvavoChatMember creator = syncCreatorMember(room, channel);

			ElvavoChatMember[] members = syncMembers(managedObjectContext, channel);
			// Replaces the role read from local data with one computed from the server's owner and
			// administrator lists.
			role = computeRole(room, channel);

			boolean isDeleted = room.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Deleted;

			// For example, a Subscribed user listed as administrator becomes Admin and gets a
			// writable room. An Unsubscribed user has a null role and gets read-only. Deleted is
			// read-only whatever the role.
			room.setReadonly(isDeleted || !isAdminRole(role));

			if (!isDeleted) {
				ElvavoCCC.queryMissingUserProfiles(channel.getChannelNode(), true,
						Priority.NORMAL, null);
			}

			// Post fetching happens last, after status and fields are set, because
			// syncSubscription reads the room's status and channel id.
			if (shouldSync(isNew)) {
				syncSubscription(room);
			}
		} else if (itemNotFound && room != null) {
			// Channel not found in server but exists in local, mark this channel as deleted
			Log.debug(logTag, "channel " + getRoomId()
					+ " not found in server, but exists in local, "
					+ "that mean this channel has been deleted by the creator.");

			// Reached only when the server positively reported the channel missing. A timeout or
			// other error skips this branch.
			markDeleted(managedObjectContext, room);
		}

		if (room != null) {
			// A single save commits the creation or all field changes. The invitation restore that
			// follows uses the same context.
			managedObjectContext.save();

			// check for pending notifications in cache
			Log.debug(logTag, "checking for notifications ins cache");
			ElvavoCCC.restoreInvitationFromCache(managedObjectContext, channelId);
		} else {
			// The result is false only when no room existed locally and none was created because
			// no channel arrived.
			isLocalRoomUpdated = false;
		}

		return isLocalRoomUpdated;
	}

	@Override
	public void onChannelRetrieved(final ElvavoChatChannel channel) {
		// The fields are written before countDown, so the waiting thread sees them once await
		// returns because of that count.
		this.channel = channel;
		fetchOk.set(true);
		latch.countDown();
	}

	@Override
	public void onRetrieveError(final String roomId, final ElvavoError error, final String description) {
		this.error = error;

		// Only this error sets the flag; every error still releases the waiting thread.
		if (error == ElvavoError.ITEM_NOT_FOUND) {
			itemNotFound = true;
		}

		fetchOk.set(false);
		latch.countDown();
	}

	/**
	 * Gives a new or re-used room fresh defaults: alerts on, mute and smart notification off, and
	 * a creation date of now.
	 */
	private void resetRoom(final DBChannelChatRoom room, final String channelID) {
		final long now = System.currentTimeMillis();
		room.setChannelId(channelID);
		room.setMuteMode(false);
		room.setAlertMode(true);
		room.setSmartNotification(false);
		room.setCreationDate(now);

		ChannelPost.existsByChannelId(channelID);
		ChannelSystemMessage.existsByChannelId(channelID);
	}

	private void updateSubscribeStatus(final DBChannelChatRoom room,
			final ElvavoChatChannel channel, final boolean isNew) {
		// Starts from the caller's requested status, which a server-side deletion overrides.
		ElvavoCCC$SubscribeStatus status = subscribeStatus;

		// Mark the deleted channel
		if (channel.getChannelStatus() == ElvavoChatChannel.ChannelStatus.DELETED) {
			status = ElvavoCCC$SubscribeStatus.Deleted;
		} else if (isNew && status == null) {
			status = ElvavoCCC$SubscribeStatus.Unsubscribed;
		}

		// A null status leaves whatever the room already stored.
		if (status != null) {
			room.setSubscribeStatus(status);
		}
	}

	private void updateRoomFields(final ManagedObjectContext managedObjectContext,
			final DBChannelChatRoom room, final ElvavoChatChannel channel) {
		room.setChannelName(channel.getTitle());
		room.setDescription(channel.getDescription());
		room.setSubscribersAddedByCreator(channel.getNumOfSubscribersAdded());
		room.setTotalSubscribers(channel.getNumOfSubscribers());

		// Any privacy other than PRIVATE, including null, is stored as Public.
		if (channel.getChannelPrivacy() == ElvavoChatChannel.ChannelPrivacy.PRIVATE) {
			room.setType(ElvavoCCC$Type.Private);
		} else {
			room.setType(ElvavoCCC$Type.Public);
		}

		room.setVerified(channel.isPromoted());

		/**
		 * Update the last update date:
		 * 
		 * If forced and subscribed, it is set to now.
		 * <p>
		 * If the room has no last update date, it is taken from the latest local channel post
		 */
		if (forceUpdate && this.subscribeStatus == ElvavoCCC$SubscribeStatus.Subscribed) {
			room.setLastUpdate(System.currentTimeMillis());
		} else if (room.getLastUpdate(-1L) == -1L) {
			final DBChannelPostView dbLatestChannelPost = ElvavoCCC
					.getLatestChannelPostView(managedObjectContext, channel.getChannelNode());
			final long lastChannelPostDate = dbLatestChannelPost != null ? dbLatestChannelPost
					.getDateOrDefault(-1L) : -1L;

			// When the latest local post has no date, or no post exists, the room's last update
			// stays unset.
			if (lastChannelPostDate != -1L) {
				room.setLastUpdate(dbLatestChannelPost.getDate());
			}
		}
	}

	private void updateChannelProperties(final ManagedObjectContext managedObjectContext,
			final ElvavoChatChannel channel) {
		ElvavoCCC.setRoomProperty(managedObjectContext, channel.getChannelNode(),
				ElvavoCCC$Property.channelImageUrl, channel.getProfilePhoto());
		ElvavoCCC.setRoomProperty(managedObjectContext, channel.getChannelNode(),
				ElvavoCCC$Property.theme, channel.getTheme());
	}

	private ElvavoChatMember syncCreatorMember(final DBChannelChatRoom room,
			final ElvavoChatChannel channel) {
		ElvavoChatMember owner = channel.getOwner();

		// With no owner reported, the room's stored owner is left unchanged.
		if (owner != null) {
			room.setOwner(owner.getJid());
			ElvavoCCC.setChannelCreator(channel.getChannelNode(), owner);
		}

		return owner;
	}

	/**
	 * Writes every server administrator as given. Local administrators missing from the server
	 * list are written back inactive, so server-side removals reach local data. For example, local
	 * {a,b} and server {b,c} write b and c, then a as inactive.
	 */
	private ElvavoChatMember[] syncMembers(final ManagedObjectContext managedObjectContext,
			final ElvavoChatChannel channel) {
		// Sync administrators (local <-> server)
		ElvavoChatMember[] localAdmins = ElvavoCCC.getChannelAdmins(managedObjectContext,
				channel.getChannelNode());
		ElvavoChatMember[] members = channel.getAdministrators();
		// Keyed by jid, so membership tests against the server list are by jid, not by object
		// identity.
		Hashtable<String, ElvavoChatMember> syncedMembers = new Hashtable<String, ElvavoChatMember>();

		for (ElvavoChatMember member : members) {
			ElvavoCCC.setMemberRole(channel.getChannelNode(), member);
			syncedMembers.put(member.getJid(), member);
		}

		for (ElvavoChatMember member : localAdmins) {
			if (!syncedMembers.containsKey(member.getJid())) {
				member.setActive(false);
				ElvavoCCC.setMemberRole(channel.getChannelNode(), member);
			}
		}

		return members;
	}

	/**
	 * Example: SYNC_IF_NEW_IN_LOCAL syncs only a room created or reset in this run;
	 * SYNC_AFTER_UPDATE syncs every time; NO_SYNC never does.
	 */
	private boolean shouldSync(boolean isNew) {
		boolean canSync = false;

		switch (syncPostMode) {
		case NO_SYNC:
			canSync = false;
			break;
		case SYNC_IF_NEW_IN_LOCAL:
			canSync = isNew;
			break;
		case SYNC_AFTER_UPDATE:
			canSync = true;
			break;
		}

		return canSync;
	}

	/**
	 * True only for SYNC_IF_NEW_IN_LOCAL. syncSubscription passes it as the flag of
	 * syncLastChannelPost.
	 */
	private boolean shouldSyncNewInLocal() {
		switch (syncPostMode) {
		case SYNC_IF_NEW_IN_LOCAL:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only a Subscribed room yields a role. An address equal to the stored owner means Creator;
	 * otherwise the stored member role is looked up. The address must be non-null, because equals
	 * is called on it.
	 */
	private Role resolveRole(final ManagedObjectContext managedObjectContext,
			final DBChannelChatRoom room, final String address) {
		Role role = null;

		if (room.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Subscribed) {
			if (address.equals(room.getOwner())) {
				role = Role.Creator;
			} else {
				role = ElvavoCCC.getChannelMemberRole(managedObjectContext, getRoomId(),
						address);
			}
		}

		return role;
	}

	/**
	 * Creator takes precedence over Admin, and any other Subscribed user is Member. A room that is
	 * not Subscribed yields null, which isAdminRole treats as not an admin.
	 */
	private Role computeRole(final DBChannelChatRoom room, final ElvavoChatChannel channel) {
		Role role = null;

		if (room.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Subscribed) {
			ElvavoChatMember owner = channel.getOwner();

			if (owner != null && owner.isCurrentUser()) {
				role = Role.Creator;
			} else {
				for (ElvavoChatMember admin : channel.getAdministrators()) {
					if (admin.isCurrentUser()) {
						role = Role.Admin;
						break;
					}
				}
			}

			if (role == null) {
				role = Role.Member;
			}
		}

		return role;
	}

	private boolean isAdminRole(final Role role) {
		if (role == null) {
			return false;
		}

		switch (role) {
		case Creator:
		case Admin:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Besides the room flags, it deactivates the current user's administrator entry, stopping at
	 * the first match, so no local admin rights remain.
	 */
	private void markDeleted(final ManagedObjectContext managedObjectContext,
			final DBChannelChatRoom room) {
		room.setSubscribeStatus(ElvavoCCC$SubscribeStatus.Deleted);
		room.setReadonly(true);

		for (ElvavoChatMember member : ElvavoCCC.getChannelAdmins(managedObjectContext,
				getRoomId())) {
			if (member.isCurrentUser()) {
				member.setActive(false);
				ElvavoCCC.setMemberRole(getRoomId(), member);
				break;
			}
		}
	}

	/**
	 * Subscribed rooms sync the last post, passing the new-in-local flag only in
	 * SYNC_IF_NEW_IN_LOCAL mode. Unsubscribed rooms fetch recent posts. Deleted or null status
	 * fetches nothing.
	 */
	private void syncSubscription(final DBChannelChatRoom room) {
		ElvavoCCC$SubscribeStatus subscribeStatus = room.getSubscribeStatus();

		if (subscribeStatus != null) {
			String roomId = room.getChannelId();
			boolean userPicked;

			switch (subscribeStatus) {
			case Subscribed:
				userPicked = shouldSyncNewInLocal();
				if (userPicked) {
					ElvavoCCC.syncLastChannelPost(roomId, userPicked);
				} else {
					ElvavoCCC.syncLastChannelPost(roomId);
				}
				break;
			case Unsubscribed:
				ElvavoCCC.retrieveRecentChannelPosts(roomId);
				break;
			}
		}
	}

	@Override
	public long getPatchVersion() {
		return 0L;
	}
}
