/*
 * Reports the result of inviteUsers: success calls onSuccess. An error is first passed to the
 * room's timeout check, then converted with ElvavoCCC.toElvavoError for the caller. A null
 * callback drops both outcomes.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;

class InviteUserCallback implements ElvavoIQCallback {

	final ElvavoMUC room;
	final ElvavoChatRoom$Callback callback;

	InviteUserCallback(ElvavoMUC room, ElvavoChatRoom$Callback callback) {
		this.room = room;
		this.callback = callback;
	}

	@Override
	public void onResult(String id, ElvavoIQ iq) {

		if (callback != null) {
			callback.onSuccess();
		}
	}

	@Override
	public void onError(ElvavoIQ iq) {
		room.handleTimeoutError(iq);
		if (callback != null) {
			ElvavoPacketError error = iq.getPacketError();
			// error can be null
			callback.onError(error == null ? null : ElvavoCCC.toElvavoError(error),
					error == null ? null : error.getErrorMessage());
		}
	}
}
