/*
 * Wraps the caller's IQ callback for kickMembers: a result first marks the room's members stale so
 * they reload, then passes the reply on, while errors go through the timeout check first.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

class KickMemberCallback implements ElvavoIQCallback {
	final ElvavoMUC room;
	final ElvavoIQCallback callback;

	KickMemberCallback(ElvavoMUC room, ElvavoIQCallback callback) {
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
	}

	@Override
	public void onError(ElvavoIQ iq) {
		room.handleTimeoutError(iq);
		if (callback != null) {
			callback.onError(iq);
		}
	}
}
