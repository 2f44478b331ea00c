/*
 * Sends XMPP stanzas (IQ requests, presences, chat messages, offline-fetch requests) over the
 * subclass's connection and routes replies back to callbacks. Each send checks the connection and
 * queues the work on the subclass executor. deliverPacket registers a ResponseWaiter filtered by
 * packet id, schedules a timeout on this instance's Timer, then sends. A reply and the timeout
 * race on the waiter's AtomicBoolean, so only the first reaches the listener. sendIQ moves that
 * result onto a static pool and splits it into onResult or onError, while sendPresence tracks the
 * last acknowledged online state.
 */
package com.elvavo.channel;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoOfflineFetchRequest;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageListener;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.type.ElvavoError;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$Presence;

public abstract class ChannelPacket extends AbstractChannel {

	static final String TAG = ChannelPacket.class.getSimpleName();

	/**
	 * Static pool of 10 threads shared by every instance; it runs only the sendIQ callback
	 * dispatch, while the sends themselves use getExecutor().
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(10);
	/**
	 * Built once and reused, so every connection passed to registerPacketListener gets this same
	 * listener.
	 */
	private PacketListener connectionListener = null;

	private PacketListener responseListener = null;

	/**
	 * One timer thread per instance; all request timeouts run on it one after another.
	 */
	private Timer timer = new Timer("PacketTimer");

	/**
	 * Whether the last presence acknowledged by the server was online; null while
	 * no presence has been acknowledged yet.
	 */
	Boolean lastPresenceOnline = null;
	
	protected abstract ElvavoXMPPTCPConnection getConnection();
	public abstract boolean isConnected();
	public abstract boolean isAuthenticated();
	
	protected abstract ExecutorService getExecutor();

	/**
	 * Sends a request over the connection. If response listener is in place, it will be notified upon listener
	 * matching the response. The result code should reflect whether message was sent successfully or failed.
	 *
	 * @param iq - The request
	 * @return Indicating if message was sent
     */
	public int sendIQ(final ElvavoIQ iq, final ElvavoIQCallback callback) {
		final String packetID = iq.getPacketID();
		IElvavoPacketListener listener = null;
		// Without a callback no listener is passed on, so deliverPacket registers no waiter and
		// schedules no timeout.
		if (callback != null) {
			listener = new IElvavoPacketListener() {

				@Override
				public void onPacketReceived(final String responseId, final IElvavoPacket packet) {
					Log.debug(TAG, "response received" + responseId);
					try {
						// Callbacks run on the shared pool, not on the thread that delivered the
						// reply (the connection's listener thread or the PacketTimer thread).
						executor.submit(new Runnable() {

							@Override
							public void run() {
								Log.debug(TAG, "response submit to background thread: " + responseId);
								ElvavoPacketError packetError = packet.getPacketError();
								// A timeout is checked first and reported as a fresh SDK_TIMEOUT
								// IQ rather than the received packet.
								if (packetError != null && packetError.getError() == ElvavoError.SDK_TIMEOUT) {
									ElvavoIQ iq = ElvavoIQ.newIQError(ElvavoError.SDK_TIMEOUT);
									callback.onError(iq);
									return;
								}
								
								// A request with a null packet id skips this comparison.
								if (packetID != null && !packetID.equals(responseId)) {
									Log.error(TAG, "sendIQ:packetID is not equal");
									ElvavoIQ iq = ElvavoIQ.newIQError(ElvavoError.PACKET_ID_NOT_EQUAL);
									callback.onError(iq);
									return;
								}

								// A reply that is not an ElvavoIQ is also reported with the
								// PACKET_ID_NOT_EQUAL code.
								if (! (packet instanceof ElvavoIQ)) {
									Log.error(TAG, "sendIQ:response is not ElvavoIQ :" + packet.getClass().getName());
									ElvavoIQ iq = ElvavoIQ.newIQError(ElvavoError.PACKET_ID_NOT_EQUAL);
									callback.onError(iq);
									return;
								}

								ElvavoIQ response = (ElvavoIQ)packet;
								// Responses of type IQ.Type.ERROR go to onError; every other type goes
								// to onResult.
								if (response.getType().equals(IQ.Type.ERROR)) {
									callback.onError(response);
								} else {
									callback.onResult(responseId, response);
								}
							}
						});
					} catch (Throwable e) {
						// If the pool refuses the task, the error is only logged and the callback
						// is never called.
						Log.error("Error on sending call back!", e);
					}
				}
			};
		}

		// A negative custom timeout falls back to the configured one, e.g. -1 uses
		// getConfiguration().getTimeout(), while 5000 waits 5000 ms.
		long customTimeout = iq.getCustomTimeout();

		return sendPacketInternal(iq, listener, null,
				customTimeout < 0 ? getConfiguration().getTimeout() : customTimeout);
	}


	/**
	 * Same as sendIQ.
	 */
	public int sendRequest(ElvavoIQ iq, ElvavoIQCallback callback) {
		return sendIQ(iq, callback);
	}

	public int sendPresence(final ElvavoPresence presence){
		
		// A blank presence matching the last acknowledged state is refused, e.g. after an
		// acknowledged blank available, another blank available returns ILLEGAL_STATE without
		// sending; presences that are not blank skip this check.
		if (presence.isBlank() && lastPresenceOnline != null && 
				lastPresenceOnline.booleanValue() == (presence.getType() == ElvavoPresence.Type.available)) {
			Log.info("Already send a online/offline presence to server. Last is online : " + lastPresenceOnline);
			return ElvavoError.ILLEGAL_STATE.getCode(); // Already send a online presence when last one online also
		}

		// Unavailable is refused whenever the stored flag is false, and the flag counts as false
		// when unset, so an unavailable sent before any acknowledged available is refused.
		boolean userAvailable = ElvavoDatabase$Presence.userAvailable.getBooleanOrDefault(false);
		if (presence.getType() == ElvavoPresence.Type.unavailable && !userAvailable) {
			Log.info("Already send a online/offline presence to server. ElvavoDatabase.Presence.UserAvailable : " + userAvailable);
			return ElvavoError.ILLEGAL_STATE.getCode(); // Already send a offline presence when last one offline also
		}
		
		return sendPacket(presence.getPresence(), new IElvavoPacketListener() {
			
			@Override
			public void onPacketReceived(String packetId, IElvavoPacket packet) {
				// Timeout and send errors arrive as ElvavoIQ, so they never update the stored
				// presence state.
				if (packet instanceof Presence || packet instanceof ElvavoPresence) {
					// Only blank presences update state, both the in-memory lastPresenceOnline and
					// the stored userAvailable flag.
					if (presence.isBlank())  {
						lastPresenceOnline = presence.getType() == ElvavoPresence.Type.available;
						if (presence.getType() == ElvavoPresence.Type.available) {
							ElvavoDatabase$Presence.userAvailable.setBoolean(true);
						} else if ((presence.getType() == ElvavoPresence.Type.unavailable)) {
							ElvavoDatabase$Presence.userAvailable.setBoolean(false);
						}
					}
				}
			}
		});

	}

	/**
	 * Send an offline message retrieval request
	 * @return indicate packet was delivered
     */
	public int sendOfflineFetchRequest() {
		// The counter is reset even when the request is then refused for lack of a user.
		MessageListener.resetOfflineCounter();

		String token = ElvavoDatabase$User.currentUser.getString();
		if (!TextUtils.isEmpty(token)) {
			// No listener is passed, so no timeout is scheduled and the outcome is never reported
			// back.
			return sendPacket(new ElvavoOfflineFetchRequest(), null);
		} else {
			return ElvavoError.UNKNOWN_USER.getCode();
		}
	}

	public int sendPresenceWithListener(ElvavoPresence presence, IElvavoPacketListener listener){
		// Skips the duplicate checks and state updates that sendPresence applies.
		return sendPacket(presence.getPresence(), listener);
	}

	/**
	 * Sends a chat message.
	 * @param message
	 */
	public int sendMessage(ElvavoMessage message) {
		if (message != null) {
			// The sender is set to the connection's full JID before conversion; a null message
			// returns INVALID_PACKET without sending.
			message.setFrom(getConnection().getConfiguration().getFullJid());
			return sendPacket(ElvavoMessage.toXmpp(message), null);
		} else
			return ElvavoError.INVALID_PACKET.getCode();
	}

	void registerPacketListener(XMPPConnection connection){
		if (connectionListener == null) {
			connectionListener = new PacketListener() {
				
				@Override
				public void processPacket(Packet packet) {
					for (ListenerWrapper listenerWrapper : getListeners().values()) {
						listenerWrapper.deliverPacket(packet.getPacketID(), packet);
					}
				}
			};
		}
		// A null filter means every stanza on the connection is handed to each wrapper from
		// getListeners(), along with its packet id.
		connection.addPacketListener(connectionListener, null);
	}
	
	int sendPacket(Packet packet, final IElvavoPacketListener listener) {
		// Uses the configured timeout for any listener that is given.
		return sendPacketInternal(packet, listener, null, getConfiguration().getTimeout());	
	}

	private int sendPacketInternal(final Packet packet, final IElvavoPacketListener listener, final PacketFilter filter,
			final long timeout) {

		// Returns NOT_CONNECTED_SERVER at once without telling the listener; deliverPacket checks
		// again because the state can change before the queued task runs.
		if (!isConnected()) {
			Log.error(TAG, "CAN NOT send packet, No connected to server now");
			return ElvavoError.NOT_CONNECTED_SERVER.getCode();
		}

		getExecutor().submit(new Runnable() {
			
			@Override
			public void run() {

				// A listener without a filter gets a PacketIDFilter on this packet's id, so only a
				// stanza carrying the same id counts as its reply.
				if (listener != null && filter == null) {
					PacketIDFilter idFilter = new PacketIDFilter(packet.getPacketID());
					deliverPacket(packet, listener, idFilter, timeout);
				} else {
					deliverPacket(packet, listener, filter, timeout);
				}
			}
		});
		// NO_ERROR means only that the send was queued; the real outcome reaches the listener, if
		// any.
		return ElvavoError.NO_ERROR.getCode();
	}

	final void deliverPacket(final Packet packet, final IElvavoPacketListener listener, final PacketFilter filter, final long timeout) {
		final String packetID = packet.getPacketID();

		if (!isConnected()) {
			Log.error(TAG, "Channel is not connected!");

			if (listener != null) {
				notifyError(ElvavoError.NOT_CONNECTED_SERVER, packetID, listener);
			}
			return;
		}

		// Register for responses
		final ElvavoXMPPTCPConnection connection = getConnection();
		ResponseWaiter responseWaiter = null;
		// The waiter and its timeout are set up before sending, so a fast reply cannot arrive
		// before anything is listening for it.
		if (listener != null && filter != null) {
			responseWaiter = new ResponseWaiter(listener, filter);
			connection.addPacketListener(responseWaiter, filter);

			scheduleTimeout(responseWaiter, timeout, packetID);
		}
		
		try {
			connection.sendPacket(packet);
		}  catch (Exception nce) {
			Log.error(TAG, "Failed to send request or process response:", nce);

			if (responseWaiter != null) {
				// Marks the waiter as answered so the pending timeout will not report a second
				// time, then reports NOT_CONNECTED_SERVER.
				responseWaiter.responded.set(true);
				notifyError(ElvavoError.NOT_CONNECTED_SERVER, packetID, listener);
			}
		}
	}

	/**
	 * The timer task is the only place the waiter is removed, so it stays attached until the
	 * timeout even after a reply; later matching packets are dropped by the responded flag.
	 */
	private void scheduleTimeout(final ResponseWaiter wrapper, final long timeout, final String packetID) {
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				ElvavoXMPPTCPConnection connection = getConnection();
				if (connection != null) {
					connection.removePacketListener(wrapper);
				}

				if (wrapper.responded.compareAndSet(false, true)) {
					Log.debug(TAG, "Request id:" + packetID + " the response is null, send the service_unavailable error");
					notifyError(ElvavoError.SDK_TIMEOUT, packetID, wrapper.wrappedListener);
				}
			}

		}, timeout);
	}

	private void notifyError(ElvavoError error, String packetId, IElvavoPacketListener listener) {
		// The error IQ carries the original packet id, so it passes the id comparison in sendIQ's
		// callback.
		ElvavoIQ iq = ElvavoIQ.newIQError(error);
		iq.setPacketID(packetId);
		listener.onPacketReceived(packetId, iq);
	}

	/**
	 * Waits for the reply to one request; responded is shared with the timeout task and the
	 * send-failure path in deliverPacket.
	 */
	static class ResponseWaiter implements PacketListener {

		final IElvavoPacketListener wrappedListener;
		private final PacketFilter filter;
		final AtomicBoolean responded;

		ResponseWaiter(IElvavoPacketListener listener, PacketFilter filter) {
			this.wrappedListener = listener;
			this.filter = filter;
			responded = new AtomicBoolean(false);
		}

		@Override
		public void processPacket(Packet packet) throws NotConnectedException {

			// Deliver only the first response
			boolean change = responded.compareAndSet(false, true);

			if (change) {
				String packetID = packet.getPacketID();
				// The first matching stanza is passed on with its own packet id through a
				// ListenerWrapper built on the same filter.
				new ListenerWrapper(wrappedListener, filter).deliverPacket(packetID, packet);
			}
		}
	}
}
