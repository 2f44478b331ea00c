/*
 * Holds the single reply to one GroupInfoSyncTask page request: both result and error store the IQ
 * and set the received flag, which fetchMembershipPage polls. The caller tells success from
 * failure by the stored IQ's type.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

class SyncResponseCallback implements ElvavoIQCallback {

	final GroupInfoSyncTask owner;
	private boolean received;
	private ElvavoIQ response;

	SyncResponseCallback(GroupInfoSyncTask owner) {
		this.owner = owner;
		this.received = false;
		this.response = null;
	}

	@Override
	public void onResult(String id, ElvavoIQ iq) {
		// Store response
		response = iq;
		received = true;
	}

	@Override
	public void onError(ElvavoIQ respMsg) {
		// Store response
		response = respMsg;
		received = true;
	}

	public boolean isCompleted() {
		return received;
	}

	public ElvavoIQ getResponse() {
		return response;
	}
}
