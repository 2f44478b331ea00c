/*
 * Completes promoteAdmins: a result marks the room's members stale, forwards the reply to the
 * caller and then applies its group version, while errors pass the timeout check before reaching
 * the caller.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

class PromoteAdminCallback implements ElvavoIQCallback {
	final ElvavoMUC room;
	final ElvavoIQCallback callback;

	PromoteAdminCallback(ElvavoMUC room, ElvavoIQCallback callback) {
		this.room = room;
		this.callback = callback;
	}

	@Override
	public void onResult(String id, ElvavoIQ iq) {
		synchronized (this) {
			room.membersStale = true;
		}

		if (callback != null) {
			callback.onResult(id, iq);
		}
		room.setGroupVersionFromResponse(iq);
	}

	@Override
	public void onError(ElvavoIQ iq) {
		room.handleTimeoutError(iq);

		if (callback != null) {
			callback.onError(iq);
		}
	}
}
