/*
 * Handles the reply to fetchGroupInfo: a result goes to GroupInfoUpdateTask on the IO executor,
 * and both paths clear the room's syncing flag so a later fetch can start.
 */
package com.elvavo.chat;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.utils.ElvavoServiceExecutor;

class GroupInfoCallback implements ElvavoIQCallback {
	final ElvavoMUC muc;

	GroupInfoCallback(ElvavoMUC room) {
		this.muc = room;
	}

	@Override
	public void onResult(String id, ElvavoIQ iq) {
		ElvavoServiceExecutor.submitIo(new GroupInfoUpdateTask(this, iq));
		// The flag is cleared right after queuing, before the update task has run.
		muc.syncing.set(false);
	}

	@Override
	public void onError(ElvavoIQ iq) {
		muc.syncing.set(false);
		muc.handleTimeoutError(iq);
		Log.error(ElvavoMUC.TAG, "Failed to update group chat info! Error: "
				+ iq.getError().getMessage());
	}
}
