package com.elvavo.channel;

import com.elvavo.database.ElvavoDatabase;

import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;

class PresenceSyncListener implements ElvavoXMPPTCPConnection.ElvavoUserPresenceSyncListener {
	@Override
	public boolean a() {
		return ElvavoDatabase.Presence.userAvailable.getBoolean(false);
	}

	@Override
	public void a(boolean available) {
		ElvavoDatabase.Presence.userAvailable.set(available);
	}
}
