/*
 * Handles the reply to syncMembership; MembershipSyncTask processes results on the IO executor.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.database.ElvavoDatabase$User;

final class MembershipSyncCallback implements ElvavoIQCallback {

	@Override
	public void onResult(String id, ElvavoIQ iq) {
		ElvavoServiceExecutor.submitIo(new MembershipSyncTask(this, iq));
	}

	@Override
	public void onError(ElvavoIQ iq) {
		// Backdates the sync time by one hour plus 1 ms so the hour check in syncMembership passes
		// at once. At now N, the next call computes at least N minus 3600000, which is not below N
		// minus 3600001.
		ElvavoDatabase$User.membershipSyncTime.setLong(System.currentTimeMillis() - (60 * 60 * 1000) - 1);
	}
}
