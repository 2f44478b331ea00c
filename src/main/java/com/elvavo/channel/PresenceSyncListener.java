package com.elvavo.channel;

import com.elvavo.database.ElvavoDatabase;

import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;
import com.elvavo.database.ElvavoDatabase$Presence;
import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection$ElvavoUserPresenceSyncListener;

class PresenceSyncListener implements ElvavoXMPPTCPConnection$ElvavoUserPresenceSyncListener {
	@Override
	public boolean a() {
		return ElvavoDatabase$Presence.userAvailable.getBoolean(false);
	}

	@Override
	public void a(boolean available) {
		ElvavoDatabase$Presence.userAvailable.set(available);
	}
}
