/*
 * Completes removeAdmins: a result marks members stale, forwards the reply and then applies the
 * group version it carries, while an error is forwarded to the caller unchanged.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

class RemoveAdminCallback implements ElvavoIQCallback {
	final ElvavoMUC room;
	final ElvavoIQCallback callback;

	RemoveAdminCallback(ElvavoMUC room, ElvavoIQCallback callback) {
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
		if (callback != null) {
			callback.onError(iq);
		}
	}
}
