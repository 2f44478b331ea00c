package com.elvavo.channel;

import com.elvavo.type.ElvavoError;

/**
 * Creation outcome; onFailed carries the error and packet id.
 */
public interface ChannelCreationListener {
	void onCreated(ChannelPacket elvavoChannel);
	void onCreatedWithId(ChannelPacket elvavoChannel, String packetId);
	void onFailed(ElvavoError elvavoErrorEnum, String packetId);
}
