/*
 * Backs the connection's user presence with the stored userAvailable setting, so availability
 * carries over to new connections; an unset value reads as not available.
 */
package com.elvavo.channel;

import com.elvavo.database.ElvavoDatabase;

import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;
import com.elvavo.database.ElvavoDatabase$Presence;

class PresenceSyncListener implements ElvavoXMPPTCPConnection.ElvavoUserPresenceSyncListener {
	@Override
	public boolean isPresent() {
		return ElvavoDatabase$Presence.userAvailable.getBooleanOrDefault(false);
	}

	@Override
	public void setPresence(boolean available) {
		ElvavoDatabase$Presence.userAvailable.setBoolean(available);
	}
}
