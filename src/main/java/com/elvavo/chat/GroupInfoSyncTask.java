/*
 * Pulls the user's group memberships page by page and queues a pending GroupInfoSyncPatch, marked
 * read, for each group. Each page request is sent over the channel and polled until
 * SyncResponseCallback holds the reply. The ResultSet's last item is saved in the user store, so
 * an interrupted run resumes from there. A page smaller than fetchSize ends the sync and marks
 * membership synced; a missing reply, a wrong reply type or a missing last item stops the run
 * without marking it.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.groupchat.MembershipPagingFetchRequest;
import com.elvavo.channel.packet.groupchat.MembershipResponse;
import com.elvavo.chat.muc.GroupInfoSyncPatch;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;

import java.util.Set;

import org.jivesoftware.smack.packet.ResultSetPacket;
import com.elvavo.database.ElvavoDatabase$User;

class GroupInfoSyncTask implements Runnable {
	private static String TAG = ElvavoMUC.class.getSimpleName() + "$b";

	/**
	 * Volatile because run writes it on the executor thread while syncGroupInfo reads it from the
	 * callers' threads.
	 */
	private volatile boolean done = false;
	/**
	 * Minimum time between the starts of page requests: 3000 ms.
	 */
	private long fetchIntervalMs = 3 * 1000;
	/**
	 * Page size; a page with fewer groups than this is taken as the last one.
	 */
	private int fetchSize = 10;

	@Override
	public void run() {
		
		final long startTime = System.currentTimeMillis();
		
		Log.debug(TAG, "SyncGroupInfoTask, Start");

		// read the last synced group id from storage
		String lastSyncedGroupId = ElvavoDatabase$User.membershipSyncLastGroupId.getString();
		if (!TextUtils.isEmpty(lastSyncedGroupId)) {
			Log.debug(TAG, "SyncGroupInfoTask, Continuous previous task");
		}

		do {
			// record the start time
			long startTimeMs = System.currentTimeMillis();

			Log.debug(TAG, "SyncGroupInfoTask, fetchGroupInfo, requestFetchSize:" + fetchSize + ", lastSyncedGroupId:" + lastSyncedGroupId);

			ElvavoIQ iq = fetchMembershipPage(fetchSize, lastSyncedGroupId);
			if (iq == null) {
				// Do not mark synced, so that it re-sync next time
				Log.debug(TAG, "SyncGroupInfoTask, Failure (missing important response)");
				break;
			}

			ElvavoPacketError packetError = iq.getPacketError();
			// A packet error is only logged; the type check below decides whether the page is
			// used.
			if (packetError != null) {
				ElvavoError elvavoError = packetError.getError();
				Log.debug(TAG, "SyncGroupInfoTask, elvavoError:" + elvavoError.name());
			}

			if (!(iq instanceof MembershipResponse)) {
				// Do not mark synced, so that it re-sync next time
				Log.debug(TAG, "SyncGroupInfoTask, Failure (response not instance of MembershipResponse)");
				break;
			}

			Set<ElvavoChatGroup> chatGroups = ((MembershipResponse) iq).getGroups();
			for (ElvavoChatGroup group : chatGroups) {
				GroupInfoSyncPatch patch = new GroupInfoSyncPatch(group);								
				patch.setPending(true);
				patch.setReadStatus(ElvavoChatRoom$ControlMessageReadStatus.Read);
				ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
			}

			String lastItem = null;
			ResultSetPacket resultSet = iq.getResultSet();
			boolean hasLastItem = false;
			if (resultSet != null) {
				lastItem = resultSet.getLast();
				if (!TextUtils.isEmpty(lastItem)) {
					hasLastItem = true;
					// Save it back to database
					ElvavoDatabase$User.membershipSyncLastGroupId.setString(lastItem);
					Log.debug(TAG, "SyncGroupInfoTask, <Last> item is " + lastItem);
				} else {
					Log.debug(TAG, "SyncGroupInfoTask, <Last> item is missing in ResultSet");
				}

				// Assigned even when lastItem is empty, but an empty value stops the loop below
				// unless the page was short.
				lastSyncedGroupId = lastItem;
			} else {
				Log.debug(TAG, "SyncGroupInfoTask, ResultSet is missing");
			}

			// Example with fetchSize 10: 10 groups and a last item lead to another page, while 7
			// groups finish the sync. Finishing clears the resume point and stamps the sync time.
			if (chatGroups.size() < fetchSize) {
				// mark membership synced
				ElvavoDatabase$User.membershipSyncLastGroupId.setString("");
				ElvavoDatabase$User.membershipSynced.setBoolean(true);
				ElvavoDatabase$User.membershipSyncTime.setLong(System.currentTimeMillis());

				Log.debug(TAG, "SyncGroupInfoTask, Success");
				break;
			}

			if (!hasLastItem) {
				Log.debug(TAG, "SyncGroupInfoTask, Failure (missing important input)");
				// Do not mark synced, so that it re-sync next time
				break;
			}

			// record the end time
			long endTimeMs = System.currentTimeMillis();

			long timeSpentMs = endTimeMs - startTimeMs;
			// Example: a page that took 1200 ms is followed by an 1800 ms sleep; one that took
			// 3000 ms or more is followed at once.
			if (timeSpentMs < fetchIntervalMs) {
				// sleep for waiting the next request
				try {
					Thread.sleep(fetchIntervalMs - timeSpentMs);
				} catch (Exception e) {
					Log.error(TAG, "" + e, e);
				}
			}
		} while (true);
		
		final long endTime = System.currentTimeMillis();
		final long timeSpent = endTime - startTime;
		Log.debug(TAG, "SyncGroupInfoTask, End (time spent:" + timeSpent + ")");
		
		// Set on every exit path, including failures, so a later syncGroupInfo can start a new
		// task.
		done = true;
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * Blocks the calling thread: if the send succeeds, it polls every 100 ms until the callback
	 * completes. Returns null when sending failed, or when interrupted before a reply arrived.
	 */
	private ElvavoIQ fetchMembershipPage(int requestFetchSize, String lastSyncedGroupId) {

		MembershipPagingFetchRequest membershipRequest;

		// Construct a new request according to the fetch size and the last synced group id
		membershipRequest = new MembershipPagingFetchRequest(requestFetchSize, lastSyncedGroupId);

		SyncResponseCallback callback = new SyncResponseCallback(this);
		int elvavoError = sendIQ(membershipRequest, callback);
		if (elvavoError == ElvavoError.NO_ERROR.getCode()) {
			// Poll until the response or the error arrives
			while (!callback.isCompleted()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					Log.error(TAG, "" + e, e);
					break;
				}
			}
		}

		return callback.getResponse();
	}

	/**
	 * Returns UNKNOWN when no connection instance or channel is available or sending throws,
	 * NOT_CONNECTED_SERVER when not connected, and otherwise the sendRequest code.
	 */
	private int sendIQ(ElvavoIQ iq, ElvavoIQCallback callback) {
		int elvavoError = ElvavoError.UNKNOWN.getCode();
		ElvavoConnectImpl elvavoConnect;
		elvavoConnect = null;
		try { // Just in case of initialization exception
			elvavoConnect = ElvavoConnectImpl.getInstance();
		} catch (Exception e) {
			// Do nothing
		}

		if (elvavoConnect != null) {
			if (elvavoConnect.isConnected()) {
				ElvavoChannel elvavoChannel = elvavoConnect.getChannel();
				if (elvavoChannel != null) {
					try {
						elvavoError = elvavoChannel.sendRequest(iq, callback);
					} catch (Exception e) {
						Log.error(TAG, "" + e, e);
					}
				} else {
					Log.debug(TAG, "ElvavoChannel is null");
				}
			} else {
				Log.debug(TAG, "elvavoConnect is not connected");
				elvavoError = ElvavoError.NOT_CONNECTED_SERVER.getCode();
			}
		} else {
			Log.debug(TAG, "elvavoConnect is null");
		}

		return elvavoError;
	}
}
