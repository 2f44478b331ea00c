/*
 * Processes one group message on a task: it reads the group event elements, turns the first
 * matching event into a ChatRoomUpdateManager patch, and decides whether the message itself is
 * stored. Event messages are applied only as patches, while ordinary content is written with
 * insertToDb and handed to the insert callback. Messages with no subject, event or content are
 * treated as chat states and are either sent directly or dispatched to listeners.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.chat.muc.GroupInfoSyncPatch;
import com.elvavo.chat.muc.GroupJoinPatch;
import com.elvavo.chat.muc.GroupLeftPatch;
import com.elvavo.chat.muc.GroupPropertiesPatch;
import com.elvavo.chat.muc.GroupRolePatch;
import com.elvavo.chat.muc.GroupSubjectPatch;
import com.elvavo.chat.muc.GroupThemePatch;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;

class MessageInsertTask implements Runnable {

	final ElvavoMUC muc;
	private final ElvavoMessage message;
	private final ElvavoChatRoom$InsertMessageCallback callback;
	private final boolean fromDatabase;

	public MessageInsertTask(ElvavoMUC muc, 
							 ElvavoMessage message,
				             ElvavoChatRoom$InsertMessageCallback callback,
			                 boolean fromDatabase) {
		this.muc = muc;
		this.message = message;
		this.callback = callback;
		this.fromDatabase = fromDatabase;
	}

	@Override
	public void run() {
		
		Log.debug(ElvavoMUC.TAG, "Task for inserting message to MUC...");
		
		String roomId = message.getChatMessage().getRoomId();
		String subject = message.getSubject();

		MessageElementFactory.MessageDelay delay = (MessageElementFactory.MessageDelay) message
				.getElement(MessageElementType.XMPP_DELAY);

		// Group specific properties
		MessageElementFactory.GroupProperties groupPropertiesElement = (MessageElementFactory.GroupProperties) message
				.getElement(MessageElementType.GROUP_PROPERTIES);

		MessageElementFactory.GroupJoined groupJoined = (MessageElementFactory.GroupJoined) message
				.getElement(MessageElementType.GROUP_JOINED);

		MessageElementFactory.GroupLeft groupLeft = (MessageElementFactory.GroupLeft) message.getElement(MessageElementType.GROUP_LEFT);

		MessageElementFactory.GroupRoles groupRoles = (MessageElementFactory.GroupRoles) message
				.getElement(MessageElementType.GROUP_ROLES);

		MessageElementFactory.Group groupElement = (MessageElementFactory.Group) message
				.getElement(MessageElementType.GROUP);

		// The sender's bare address identifies the participant whose row ID becomes each patch's
		// sequence.
		String jid = ElvavoStringUtils.parseBareAddress(message.getFrom());

		DBChatParticipant participant = null;
		if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(jid)) {
			// Both the room ID and the sender JID are required; otherwise participant stays null
			// and the patches get no sequence.
			participant = ManagedObjectFactory$ChatParticipant.getNonCreatorParticipant(jid, roomId);
		}

		// A delay element replaces the message date with its stamp.
		if (delay != null) {
			message.getChatMessage().setDate(delay.getAsDate().getTime());
			Log.debug(ElvavoMUC.TAG, "Updated message time : " + delay.getStamp());
		}

		final List<ChatRoomUpdateManager.UpdatePatch> patches = new ArrayList<ChatRoomUpdateManager.UpdatePatch>();
		boolean skipDbInsertion = false;

		/*
		 * Go through different MUC events
		 */
		if (!TextUtils.isEmpty(roomId)) {
			// Priority order is joined, then left, properties, roles, a theme on a message without
			// a subject, and finally a subject; only the first match adds a patch.
			if (groupJoined != null) {

				Set<ElvavoChatGroup> groups =  groupJoined.getGroups();

				// Update from server, update the room info
				// NOTE: Only the first group element is used
				if (groups != null && groups.size() > 0) {
					// Group update patch
					ElvavoChatGroup group = groups.toArray(new ElvavoChatGroup[groups.size()])[0];
					patches.add(new GroupInfoSyncPatch(group, fromDatabase));
					skipDbInsertion = true;
					Log.debug("No need insert this message to database, GroupInfoSyncPatch found.");
				} else {
					// New member joined the group
					Set<ElvavoChatMember> members = groupJoined.getMembers();
					// A joined element with neither groups nor members adds no patch and leaves
					// skipDbInsertion false.
					if (members != null && members.size() > 0) {
						patches.add(new GroupJoinPatch(members));
						skipDbInsertion = true;
						Log.debug("No need insert this message to database, GroupJoinPatch found.");
					}
				}
			} else if (groupLeft != null){
				patches.add(new GroupLeftPatch(groupLeft.getMembers()));
				skipDbInsertion = true;
				Log.debug(ElvavoMUC.TAG,"No need insert this message to database, GroupLeftPatch found.");
			} else if (groupPropertiesElement != null) {
				// Properties update patch
				patches.add(new GroupPropertiesPatch(groupPropertiesElement.getAllProperties()));
				skipDbInsertion = true;
				Log.debug(ElvavoMUC.TAG,"No need insert this message to database, GroupPropertiesPatch found.");
			} else if (groupRoles != null){
				// Property roles patches
				patches.add(new GroupRolePatch(groupRoles.getMembers()));
				skipDbInsertion = true;
				Log.debug(ElvavoMUC.TAG,"No need insert this message to database, GroupRolePatch found.");				
			} else if (subject == null) {
				// Theme patches do not set skipDbInsertion, so an ordinary message carrying a
				// theme is still stored.
				MessageElementFactory.MessageTheme messageTheme = (MessageElementFactory.MessageTheme) message
						.getElement(MessageElementType.MESSAGE_THEME);

				if (messageTheme != null) {
					String themeKey = messageTheme.getThemeId();
					if (themeKey != null) {
						patches.add(new GroupThemePatch(themeKey));
					}
				}
			} else {
				// New subject is available
				patches.add(new GroupSubjectPatch(subject));
				skipDbInsertion = true;
				Log.debug(ElvavoMUC.TAG,"No need insert this message to database, GroupSubjectPatch found.");
			}

			Log.debug(ElvavoMUC.TAG,patches.size() + " update patch(es) found.");

			/*
			 * Queue all patches to the update manager
			 */
			for (ChatRoomUpdateManager.UpdatePatch patch : patches) {
				if (!TextUtils.isEmpty(roomId)) {
					patch.setRoomId(roomId);
				}

				// The subject, when present, goes along as patch info for every patch type.
				if (subject != null) {
					patch.setPatchInfo(subject);
				}

				if (participant != null) {
					patch.setPatchSequence(participant.getId());
				}

				if (groupElement != null) {
					// The version comes from the separate group element, when the message carries
					// one.
					patch.setPatchVersion(groupElement.getVersion());
				}

				ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
			}
		}

		/*
		 * Save everything to DB if it contains valid information
		 */
		if (subject != null 
			|| groupPropertiesElement != null 
		    || groupJoined != null 
		    || groupLeft != null 
		    || groupRoles != null 
		    || message.hasContent()) {

			// Event messages skip storage but still reach the callback. When the room ID is empty
			// no patch was made, so such messages are stored as they are.
			if (!skipDbInsertion) {
				message.insertToDb();
			}

			if (callback != null) {
				// The callback is given the message before it runs.
				callback.setMessage(message);
				callback.run();
			}			
		}
		else {
			// Outgoing messages with the active chat-state extension are sent straight to the
			// channel; any other message without content is passed to listeners as
			// ChatStateChanged. The insert callback is not called on this path.
			if (IM800Message.MessageDirection.OUTGOING == message
					.getChatMessage()
					.getDirection()
					&& message.findExtension(null, MessageElementType.CHATSTATES_ACTIVE.getNamespace()) != null) {
							
				ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
				if (channel == null) {
					Log.error("Channel is null! Cannot send message. "
							+ message.getMessageId());
				} else {
					channel.sendMessage(message);
				}
				
			} else {
				MessageChangeDispatcher.getInstance().dispatchMessage(message, IMessageListener.MessageEvent.ChatStateChanged);
			}

			Log.debug("Avoid sending Receipt for Message. Since it's should be Chat State!");
		}
	}
}
