/*
 * Forwards SSO success and connection errors from a connection to its channel through a weak
 * reference, so the connection does not keep the channel reachable. After the channel has been
 * collected, each callback only logs and returns. ElvavoChannel.getConnection installs one of
 * these on every connection it creates.
 */
package com.elvavo.channel;

import com.elvavo.Log;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;

class WeakChannelListener implements ElvavoXMPPTCPConnection.ElvavoXMPPTCPConnectionListener {
	private final WeakReference<ElvavoChannel> channelRef;

	public WeakChannelListener(final ElvavoChannel channel) {
		channelRef = new WeakReference<ElvavoChannel>(channel);
	}

	@Override
	public void onSsoSuccess(ElvavoXMPPTCPConnection connection, String channelToken, String connectTime) {
		ElvavoChannel channel = channelRef.get();
		if (channel == null) {
			Log.verbose("The connection was released.");
			return;
		}
		channel.onChannelCreated(channelToken, connectTime);
	}

	@Override
	public void onConnectionError(ElvavoXMPPTCPConnection connection, Exception e) {
		ElvavoChannel channel = channelRef.get();
		if (channel == null) {
			Log.verbose("The connection was released.");
			return;
		}
		channel.onConnectionError(e);
	}
}
