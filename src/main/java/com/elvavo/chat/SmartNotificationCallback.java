/*
 * Completes setSmartNotification. On success it tells the caller first, then applies the reply's
 * group version, which can trigger fetchGroupInfo when versions were skipped. On error it runs the
 * timeout check and passes on the packet's ElvavoError and message, or nulls when there is no
 * packet error.
 */
package com.elvavo.chat;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;

class SmartNotificationCallback implements ElvavoIQCallback {
	final ElvavoMUC room;
	final ElvavoChatRoom$Callback callback;

	SmartNotificationCallback(ElvavoMUC room, ElvavoChatRoom$Callback callback) {
		this.room = room;
		this.callback = callback;
	}

	@Override
	public void onResult(String id, ElvavoIQ iq) {
		Log.debug(ElvavoMUC.TAG, "SetSmartNotificationRequest complete");
		if (callback != null) {
			callback.onSuccess();
		}
		room.setGroupVersionFromResponse(iq);
	}

	@Override
	public void onError(ElvavoIQ iq) {
		Log.error(ElvavoMUC.TAG, "SetSmartNotificationRequest error");
		ElvavoPacketError error = iq.getPacketError();
		room.handleTimeoutError(iq);
		if (callback != null) {
			callback.onError(error == null ? null : error.getError(), error == null ? null : error.getErrorMessage());
		}
	}
}
