/*
 * Bridges the channel's IQ callback to GroupCreateCallback for createGroup: a result is passed on
 * as the response IQ, and an error is reduced to its ElvavoError and message text.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;

/**
 * Adapts ElvavoIQCallback to GroupCreateCallback. With a null callback, results and errors are
 * dropped.
 */
final class GroupCreateCallbackAdapter implements ElvavoIQCallback {

	final ElvavoMUC.GroupCreateCallback callback;

	GroupCreateCallbackAdapter(ElvavoMUC.GroupCreateCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResult(String uuid, ElvavoIQ packet) {
		if (callback != null) {
			callback.onResponse(packet);
		}
	}

	@Override
	public void onError(ElvavoIQ packet){
		ElvavoPacketError error = packet.getPacketError();
		if (callback != null){
			// A missing packet error is reported as UNKNOWN with null text.
			callback.onError(error == null ? ElvavoError.UNKNOWN : error.getError(), error == null ? null : error.getErrorMessage());
		}
	}
}
