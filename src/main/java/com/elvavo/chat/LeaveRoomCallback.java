/*
 * Reports the outcome of the leave request sent by leaveRoom, after the room has already been
 * deleted locally. Errors pass through the timeout check and reach the caller as the packet's
 * ElvavoError and message, or as nulls when the packet has no error.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;

class LeaveRoomCallback implements ElvavoIQCallback {
	final ElvavoMUC room;
	final ElvavoChatRoom$Callback callback;

	LeaveRoomCallback(ElvavoMUC room, ElvavoChatRoom$Callback callback) {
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
		ElvavoPacketError error = iq.getPacketError();
		room.handleTimeoutError(iq);
		if (callback != null) {
			callback.onError(error == null ? null : error.getError(), error == null ? null : error.getErrorMessage());
		}
	}
}
