package com.elvavo.channel;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoAllocateResources;
import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.channel.packet.ElvavoPingPacket;
import com.elvavo.channel.provider.ElvavoAllocateResourcesProvider;
import com.elvavo.channel.provider.ElvavoIQProvider;
import com.elvavo.channel.provider.ElvavoMessageProvider;
import com.elvavo.channel.provider.ElvavoPingProvider;
import com.elvavo.channel.provider.ElvavoResponseProvider;
import com.elvavo.channel.provider.ElvavoRosterProvider;
import com.elvavo.channel.provider.ManagementErrorProvider;
import com.elvavo.channel.slim.ElvavoSlimXMPPMapImpl;
import com.elvavo.chat.MessageListener;
import com.elvavo.connect.impl.ApplicationDaemon;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectImpl.ElvavoAllocateResourcesListener;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.roster.ElvavoRosterImpl;
import com.elvavo.roster.ElvavoRosterPacket;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoCertUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MaaiiConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.SASLMechanism.SASLFailure;
import org.jivesoftware.smack.tcp.ElvavoXMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$UserVerify;

/**
 * Acts as both the library's connection-creation listener (registered statically in the
 * constructor) and a connection listener on its own connection, and turns those callbacks into
 * ChannelCreationListener and ChannelConnectionListener calls.
 */
public class ElvavoChannel extends ChannelPacket implements ConnectionCreationListener, ConnectionListener {

	private static final String TAG = ElvavoChannel.class.getSimpleName();

	static final String LOG_TAG = ElvavoChannel.class.getSimpleName();

	private ElvavoXMPPTCPConnection connection = null;
	/**
	 * Set to true only during the 1.5 second pause that onConnectionError waits before retrying on
	 * another server.
	 */
	AtomicBoolean reconnecting = new AtomicBoolean(false);
	private final MessageListener messageListener;
	private final ElvavoRosterImpl.RosterListener rosterListener;
	private final ElvavoAllocateResourcesListener allocateResourcesListener;

	private PacketListener pingListener = null;
	private final ChannelConfiguration configuration;

	/**
	 * Guards connectAndStore against overlapping attempts. It is set by markConnecting and cleared
	 * by releaseConnectionLock's thread one second later, or directly in connectionClosedOnError.
	 */
	boolean connecting = false;
	/**
	 * Holds the elapsedRealtime milliseconds of the last markConnecting call. It starts at 0, so
	 * before any attempt isConnecting sees the full device uptime as elapsed and takes its timeout
	 * branch.
	 */
	private long connectStartTime = 0;

	/**
	 * Created on first use by getExecutor.
	 */
	private ExecutorService channelExecutor = null;

	static {
		// Registers the packet providers once per class load, so incoming stanzas parse into the
		// custom packet classes that the listener filters match on.
		ElvavoResponseProvider.register();
		ElvavoMessageProvider.registerProviders();
		ManagementErrorProvider.register();
		ElvavoRosterProvider.register();
		ElvavoPingProvider.register();
		ElvavoIQProvider.registerAll();
		ElvavoAllocateResourcesProvider.register();
	}

	/**
	 * The constructor builds the connection eagerly through getConnection. A configuration without
	 * server info therefore fails here with a NullPointerException.
	 */
	public ElvavoChannel(ChannelConfiguration configuration, MessageListener messageListener, ElvavoRosterImpl.RosterListener rosterListener, ElvavoAllocateResourcesListener allocateResourcesListener) {
		this.messageListener = messageListener;
		this.rosterListener = rosterListener;
		this.allocateResourcesListener = allocateResourcesListener;
		this.configuration = configuration;

		ElvavoXMPPTCPConnection.addConnectionCreationListener(this);
		getConnection();
	}

	private MaaiiConnectionConfiguration createConfiguration2() {
		Log.debug(TAG, "createConfiguration()");

		// Library debug output follows the app's log level and is set before any connection object
		// is built.
		System.setProperty("smack.debugEnabled", String.valueOf(Log.isLogLevelSet()));

		XMPPServerInfo serverInfo = configuration.getServerInfo();

		if (serverInfo == null)
			throw new NullPointerException("Are you missing server host in XMPP config?");

		Log.debug(TAG, "serverInfo: " + serverInfo.toString());

		String host = serverInfo.getHost();
		// The port is stored as text, so a non-numeric value throws NumberFormatException here.
		int port = Integer.parseInt(serverInfo.getPort());

		final MaaiiConnectionConfiguration connectionConfiguration = new MaaiiConnectionConfiguration(host, port);
		connectionConfiguration.setServiceName(configuration.getCarrier());
		connectionConfiguration.setApplicationKey(configuration.getApplicationKey());
		connectionConfiguration.setSsoToken(configuration.getUserToken());
		connectionConfiguration.setDebuggerEnabled(configuration.isDebugEnabled());
		connectionConfiguration.setVerifyCertificates(configuration.isVerifyCAs());
		connectionConfiguration.setChannelActive(configuration.isActiveChannel());
		connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfiguration.setSendPresence(false);
		// Library auto-reconnect is off, so retries come only from onConnectionError and callers
		// of reconnect.
		connectionConfiguration.setReconnectionAllowed(false); 
		connectionConfiguration.setLegacySessionDisabled(true);

		Log.debug(TAG, "Server Protocol: " + serverInfo.getProtocol());

		// Only the "xmpps" protocol gets the custom TLS context; any other protocol keeps the
		// library's default socket setup.
		if("xmpps".equals(serverInfo.getProtocol())) {
			configureTls(connectionConfiguration);
		}
		return connectionConfiguration;
	}

	/**
	 * If the TLS algorithm or init fails, the error is only logged and the configuration is left
	 * without a custom context or socket factory.
	 */
	private void configureTls(final MaaiiConnectionConfiguration connectionConfiguration) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(new KeyManager[] {}, new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					Log.debug("getAcceptedIssuers");

					return new X509Certificate[0];
				}

				// Checks run in this order: channel-active flag, verify flag, basic validity of
				// each chain certificate, presence of the cached CA, then PKIX path validation.
				// Any CertificateException thrown here aborts the TLS handshake.
				public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
					Log.debug("checkServerTrusted authType : " + authType);

					// The flags are read from the connection configuration at handshake time, so
					// changes made after the context was built still apply.
					if (!connectionConfiguration.isChannelActive()) {
						Log.debug("Local setting to fail Channel Connection!");
						throw new CertificateException("Debug Testing disabled connection");
					}
					
					if (!connectionConfiguration.isVerifyCertificates()) {
						Log.debug("Verifying certificates disabled!");
						return;
					}

					for (X509Certificate cert : chain) {
						Log.debug("Check server cert : " + cert);
						ElvavoCertUtil.checkCertificateValidity(cert);
						Log.info("Passed certificate basic check.");
					}

					// The CA certificate comes as text from ElvavoConnectImpl's cache; a null or
					// empty value rejects the connection.
					String tsString = ElvavoConnectImpl.getCachedTag();
					if (TextUtils.isEmpty(tsString)) {
						throw new CertificateException("No Orvex CA cert is provided!");
					}

					X509Certificate elvavoCACert = ElvavoCertUtil.parseCertificate(tsString);
					if (elvavoCACert == null) {
						throw new CertificateException("Provided CA cert cannot be read!");
					} else {
						ElvavoCertUtil.checkCertificateValidity(elvavoCACert);
						Log.info("Passed Orvex CA certificate basic check.");
					}

					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					CertPath path = cf.generateCertPath(Arrays.asList(chain));
					// The cached CA is the only trust anchor, so the server chain must lead up to
					// this one certificate.
					Set trustanchor = Collections.singleton(new TrustAnchor(elvavoCACert, null));
					PKIXParameters parameter;
					try {
						parameter = new PKIXParameters(trustanchor);
						// Revocation checking is off, so validation makes no CRL or OCSP lookups.
						parameter.setRevocationEnabled(false);
						CertPathValidator certPathValidator = CertPathValidator.getInstance("PKIX");
						certPathValidator.validate(path, parameter);
						Log.info("Passed certificate validation check with Orvex CA certificate.");
					} catch (InvalidAlgorithmParameterException  | NoSuchAlgorithmException | CertPathValidatorException e) {
						Log.error("Error on getting cert Algorithm", e);
						throw new CertificateException(e.getMessage());
					}
				}

				// Only logs; the context is initialised with no key managers.
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					Log.debug("checkClientTrusted : " + Arrays.toString(chain) + " - " + authType);
				}
			} }, new SecureRandom());

			// The custom context and its socket factory are both stored, so the connection's
			// sockets are built from this trust manager.
			connectionConfiguration.setCustomSSLContext(sslContext);
			connectionConfiguration.setSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			Log.error("Error on setting TLS!!!", e);
		}
	}

	@Override
	protected ElvavoXMPPTCPConnection getConnection() {
		if (connection == null) {
			synchronized (this) {
				if (connection == null) {
					final MaaiiConnectionConfiguration configuration = createConfiguration2();

					boolean xmppSlim = ElvavoDatabase$System.xmppSlimEnabled.getBoolean();
					// The backdoor setting wins when set; otherwise its default is the stored
					// xmppSlimEnabled value, which selects the slim mapping.
					if (ElvavoDatabase$System.xmppSlimEnabledBackdoor.getBooleanOrDefault(xmppSlim)) {
						connection = new ElvavoXMPPTCPConnection(configuration, ElvavoSlimXMPPMapImpl.getInstance());
					} else {
						connection = new ElvavoXMPPTCPConnection(configuration);
					}

					// A weak wrapper, so the connection's callback does not keep this channel
					// reachable.
					ElvavoXMPPTCPConnection.ElvavoXMPPTCPConnectionListener connectionListener = new WeakChannelListener(this);
                    connection.setConnectionListener(connectionListener);
                    ElvavoXMPPTCPConnection.ElvavoUserPresenceSyncListener userPresenceSyncListener = new PresenceSyncListener();
                    connection.setUserPresenceSyncListener(userPresenceSyncListener);
                    connection.addConnectionListener((ConnectionListener) this);
				    configureConnection();
				}
			}
		}
		
		return connection;
	}

	/**
	 * Reads the connection field directly, so it must run after the connection exists. It is
	 * called both at creation and again in connectAndStore.
	 */
	private void configureConnection()
	{
		if(configuration.isSSOEnabled())
		{
			connection.setSsoAuthenticated(true);
		}

		registerPacketListener(connection);
		addMessageListener(connection);
		addPingListener(connection);
		addRosterListener(connection);
		addAllocateListener(connection);
	}

	@Override
	public ChannelConfiguration getConfiguration() {
		return configuration;
	}

	public static void addChannelCreationListener(ChannelCreationListener listener) {
		addCreationListener(listener);
	}

	public static void removeChannelCreationListener(ChannelCreationListener listener) {
		removeCreationListener(listener);
	}

	/**
	 * Delegates to ChannelPacket's offline fetch and returns its code.
	 */
	public int fetchOfflineMessages() {
		return sendOfflineFetchRequest();
	}

	/**
	 * Synchronized, so only one login runs at a time. NO_ERROR means the attempt was started or
	 * was not needed; the real outcome arrives later through onChannelCreated or
	 * onConnectionError.
	 */
	protected synchronized int connectAndStore(String username, String carrier, String password, String userToken, boolean store) {
		Log.debug(LOG_TAG, "Username:" + username);
		Log.debug(LOG_TAG, "Carrier:" + carrier);
		Log.debug(LOG_TAG, "Resource:" + configuration.getResource());
		Log.debug(LOG_TAG, "Token:" + (userToken != null ? "<hidden>" : null));
		Log.debug(LOG_TAG, "Password:" + (password != null ? "<hidden>" : null));

		// While an attempt is in progress and the connection is not yet connected and
		// authenticated, a second call returns at once without connecting.
		if (isConnecting() && !isConnected()) {
			//prevent multiple calling while a connection attempt is running; once connected, the
			//lock's delayed release must not drop a login as another user (handled below)
			Log.error(LOG_TAG, "Channel is connecting...DONT start another connecting now!");
			return ElvavoError.NO_ERROR.getCode();
		}
		// The lock is taken before the user check. Every path after this either releases it or
		// ends in connect, whose callbacks release it.
		markConnecting();

		// getCurrentUser goes through getConnection, so it may create a new connection when none
		// exists.
		String currentUser = getCurrentUser();

		Log.debug("currentUser:" + currentUser);

		// A null or timed-out connection is torn down first; the getConnection calls below then
		// build a new one.
		if(isConnectionLost()) {
			Log.info("Channel is disconnecting because of lost connection");
			disconnect();
		} else if (isConnected() && currentUser != null) {
			String currentUsername = StringUtils.parseName(currentUser);
			String currentCarrier = StringUtils.parseServer(currentUser);
			// Names are compared case-insensitively. For example, a current JID
			// "alice@carrier/res" with username "Alice" and carrier "CARRIER" counts as the same
			// user and returns NO_ERROR without reconnecting.
			if (!username.equalsIgnoreCase(currentUsername) || !carrier.equalsIgnoreCase(currentCarrier))
			{
				Log.info("Channel is disconnection because of connect with another user");

				disconnect();
				try {
					// Pauses one second after dropping the other user's session before the new
					// login starts.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.error("connect sleep interrupted.", e);
				}

			} else {
				Log.info(LOG_TAG, "Already authenticated with user:" + currentUser);
				releaseConnectionLock();
				return ElvavoError.NO_ERROR.getCode();
			}
		}

		// The default-user path passes store=false, so the stored real-user credentials are not
		// overwritten.
		if (store) {
			configuration.setUserName(username);
			configuration.setCarrier(carrier);
			configuration.setUserPassword(password);
			configuration.setUserToken(userToken);
		}

		// These settings go to the current connection's configuration, which may be a connection
		// created just above after a disconnect.
		getConnection().getConfiguration().setLoginInfo(username, password, configuration.getResource());
		getConnection().getConfiguration().setSsoToken(userToken);
		getConnection().getConfiguration().setServiceName(carrier);
		getConnection().getConfiguration().setConnectTimeout(configuration.getConnectionTimeout());

		try {
			// The signed JID has the form username@carrier/resource. Failures while signing or
			// copying the verify fields are only logged, and the connect still goes ahead.
			String jid = username + "@" + carrier + "/" + configuration.getResource();
			getConnection().getConfiguration().setSignature(configuration.genSignature(jid));
			getConnection().getConfiguration().setCapabilities(configuration.getVerifyCapabilities());
			getConnection().getConfiguration().setExpires(configuration.getVerifyExpires());
			getConnection().getConfiguration().setCapsig(configuration.getVerifyCapsig());
			getConnection().getConfiguration().setNonce(configuration.getVerifyNonce());
		} catch (Exception e) {
			Log.error(TAG, e.getMessage());
		}

		int errorCode = ElvavoError.NO_ERROR.getCode();

		try {
			configureConnection();
			
			String configString = configuration.toJsonString();

			if (configString != null)
				Log.debug("ChannelConfiguration:" + configString);

			Log.debug("Connecting by thread:" + Thread.currentThread().getName() + " at:"
					+ System.currentTimeMillis());

			// Any exception goes to onConnectionError, which releases the lock, disconnects and
			// may schedule a retry on another server.
			getConnection().connect();

		} catch (Exception e) {
			Log.error("ElvavoConnect Error on connect", e);

			onConnectionError(e);

			// Only SmackException.ConnectionException maps to NETWORK_NOT_AVAILABLE; every other
			// failure returns UNKNOWN.
			if (e instanceof SmackException.ConnectionException) {
				errorCode = ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
			} else {
				errorCode = ElvavoError.UNKNOWN.getCode();
			}
		}

		return errorCode;
	}

	/**
	 * Compares the username case-insensitively with the default user name. A null username throws
	 * NullPointerException.
	 */
	public int connect(String username, String carrier, String password, String userToken) {
		int errorCode;

		if (!username.equalsIgnoreCase(configuration.getDefaultUserName())) {
		    // For a non-default user, a missing carrier, password or token returns
		    // INVALID_NUMBER_FORMAT without connecting. If a current user is stored and the token
		    // is null, a channel_not_authenticated broadcast is also sent.
		    if (carrier == null || password == null || userToken == null) {
		        Log.wtf("This is wrong giving null carrier or password or token!!!");
                if (!TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString()) && userToken == null) {
                    Log.info("Look like we miss kick message from server side.");
                    Context context = ElvavoDB.getContext();
                    if (context != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvavo.elvavo.event.channel_not_authenticated"));
                    }
                }

                return ElvavoError.INVALID_NUMBER_FORMAT.getCode();
			}

			errorCode = connectAndStore(username, carrier, password, userToken, true);
		} else {
			Log.debug(LOG_TAG, "connect with default user");
			errorCode = connectDefaultUser();
		}

		return errorCode;
	}

	/**
	 * Copies the stored verify fields into the configuration so that the next connectAndStore
	 * signs with the latest values.
	 */
	private void loadVerifyInfo() {
		//load the stored verify info and pass it into ChannelConfiguration
		String capabilities = ElvavoDatabase$UserVerify.verifyCapabilities.getString();
		String capsig = ElvavoDatabase$UserVerify.verifyCapsig.getString();
		String expires = ElvavoDatabase$UserVerify.verifyExpires.getString();
		String deviceSecret = ElvavoDatabase$UserVerify.getDeviceSecret();

		configuration.setVerifyCapabilities(capabilities);
		configuration.setVerifyCapsig(capsig);
		configuration.setVerifyExpires(expires);
		configuration.setDeviceSecret(deviceSecret);
	}

	/**
	 * Reconnects with the credentials held in the configuration. A null carrier or resource, or an
	 * empty username, returns with only a log entry, and connect's result code is discarded.
	 */
	public void reconnect() {
		loadVerifyInfo();

		String configString = configuration.toJsonString();
		if (configString != null) Log.debug("ChannelConfiguration:" + configString);

		if (configuration.getCarrier() == null) {
			Log.error(LOG_TAG, "CANNOT START CONNECTING, carrier is null!");
			return;
		}

		if (configuration.getResource() == null) {
			Log.error(LOG_TAG, "CANNOT START CONNECTION, resource is null!");
			return;
		}

		String username = configuration.getUserName();

		if (TextUtils.isEmpty(username)) {
			Log.error(LOG_TAG, "CANNOT START USER CONNECTION with username empty");
		} else {
			Log.debug(LOG_TAG, "reconnect with user");
			connect(username, configuration.getCarrier(), configuration.getUserPassword(), configuration.getUserToken());
		}
	}

	/**
	 * Returns NOT_IMPLEMENTED when no default username is configured. Otherwise it logs in with
	 * the configured carrier, the default password and a fixed token string, without storing them.
	 */
	protected int connectDefaultUser() {

		String username = configuration.getDefaultUserName();

		if (username == null) {
			Log.error(LOG_TAG, "CANNOT START DEFAULT USER CONNECTION, default username is null");
			return ElvavoError.NOT_IMPLEMENTED.getCode();
		}

		String password = configuration.getDefaultUserPassword();

		return connectAndStore(username, configuration.getCarrier(), password, "Jean", false);
	}

	/**
	 * Clears the last sent presence, closes the connection if it is connected and drops the
	 * reference so the next getConnection builds a new one. When the field is already null,
	 * nothing happens and the lock is not released here.
	 */
	public synchronized void disconnect() {
        lastPresenceOnline = null;

		// Reads the field into a local once, so the code below works on one connection even if the
		// field changes.
		ElvavoXMPPTCPConnection connection = this.connection;
		if (connection != null) {
			Log.debug("ElvavoChannel:" + this + " will disconnect connection");
			try {
				if (connection.isConnected()) {
					connection.disconnect();
				}
			} catch (Exception e) {
				Log.error("Error on disconnecting XMPP.", e);
			}

			this.connection = null;
			releaseConnectionLock();
		}
	}

	/**
	 * Returns the full JID from the connection configuration, or null if getting it throws. It may
	 * create a connection through getConnection.
	 */
	public String getCurrentUser() {
		String currentUser = null;
		try
		{
			currentUser = getConnection().getConfiguration().getFullJid();
		}
		catch(Exception e)
		{
			return null;
		}

		return currentUser;
	}

	public boolean isReconnecting() {
		return reconnecting.get();
	}

	/**
	 * Has a side effect: once the configured timeout has passed since markConnecting, it schedules
	 * release of the lock. The release lands a second later, so this call can still return true.
	 * For example, with a timeout of 30000, a start at 100000 and now 130500, the release is
	 * scheduled but the flag is still set.
	 */
	public boolean isConnecting() {
		//prevent multiple calling, once the timeout has passed release the lock
		if (SystemClock.elapsedRealtime() - connectStartTime >= configuration.getTimeout()) {
			releaseConnectionLock();
		}

		return connecting;
	}

	private void markConnecting() {
		connecting = true;
		connectStartTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Clears the flag on a new thread after one second, so a call within that second still sees
	 * connecting. If the thread cannot start and InternalError is thrown, the flag is cleared at
	 * once.
	 */
	private void releaseConnectionLock() {
		try {
			Thread thread = new Thread(
					new Runnable() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Log.error("releaseConnectionLock interrupted sleep.", e);
							}

							connecting = false;
						}
					}
			);

			thread.start();
		} catch (java.lang.InternalError e) {
			Log.error(LOG_TAG, "releaseConnectionLock error!", e);
			connecting = false;
		}
	}

	/**
	 * Runs on SSO success through WeakChannelListener. The returned channel token replaces the
	 * stored user token.
	 */
	void onChannelCreated(String channelToken, String connectTime) {
		Log.info("Channel", "Channel Created!!!");
		releaseConnectionLock();
		
		if (channelToken != null) {
			configuration.setUserToken(channelToken);
		}

		// Stores the offset of the server's connect time from the local clock in milliseconds. For
		// example, a server value of 10500 with a local time of 10000 stores 500. A value of "-1"
		// skips this step, and a non-numeric value throws NumberFormatException.
		if (connectTime != null && !connectTime.equals("-1")) {
			ApplicationDaemon.lastConnectTime = Long.valueOf(connectTime) - System.currentTimeMillis();
		}

		ApplicationDaemon.lastSyncTime = System.currentTimeMillis();

		String userJid = getConnection().getConfiguration().getFullJid();

		for (ChannelCreationListener l : getCreationListeners()) {
			l.onCreatedWithId(this, userJid);
		}
	}

	/**
	 * Releases the lock and drops the connection before notifying listeners, so a listener can
	 * start a new connect straight away.
	 */
	public void onConnectionError(Exception e) {
		releaseConnectionLock();
		disconnect();
		ApplicationDaemon.lastPingTime = System.currentTimeMillis();
		if (e instanceof SASLErrorException) {
			SASLFailure failure = ((SASLErrorException) e).getSASLFailure();
			
			// A SASL "not-authorized" failure reports STREAM_NO_AUTHORIZED and stops here, so no
			// server switch or retry follows.
			if(failure != null && failure.getSASLErrorString().equalsIgnoreCase("not-authorized"))
			{
				for (ChannelCreationListener l : getCreationListeners())
					l.onFailed(ElvavoError.STREAM_NO_AUTHORIZED, e.getMessage());
				
				return;
			}
			
			Log.error("Proceeding with Unknown SASLErrorException!");
		}
		
		for (ChannelCreationListener l : getCreationListeners())
			l.onFailed(ElvavoError.UNKNOWN, e.getMessage());
		
		{
			Context context = ElvavoDB.getContext();
			// With no context or no network, listeners are told of the failure but no retry is
			// scheduled.
			if (context == null || !ApplicationDaemon.isNetworkConnected(context)) {
				Log.error("Failed to connect as no network");
				return;
			}
		}
		
		// A false return from nextServer schedules reconnect after 1.5 seconds, with reconnecting
		// true during the wait. A true return ends with only a warning.
		if (!configuration.nextServer()) {
			Log.debug("Retry with back up server : " + configuration.currentServerIndex);
			Thread thread = new Thread(new Runnable() {
                public void run() {
                    reconnecting.set(true);
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Log.error("Wait for reconnect with interruption!!!", e);
                    }

                    reconnecting.set(false);
                    reconnect();
                }
            });
			
			thread.start();
		} else {
			Log.warn("Tried all servers but still failed!");
		}
	}

	/**
	 * Routes every Message packet to the message listener given at construction.
	 */
	private void addMessageListener(ElvavoXMPPTCPConnection connection) {
		PacketTypeFilter typeFilter = new PacketTypeFilter(Message.class);

		connection.addPacketListener(messageListener, typeFilter);
	}

	/**
	 * Answers each incoming ping with a new ping carrying the same packet ID. The listener object
	 * is created once and reused for every later connection.
	 */
	private void addPingListener(ElvavoXMPPTCPConnection connection) {
		PacketTypeFilter packetFilter = new PacketTypeFilter(ElvavoPingPacket.class);

		if (pingListener == null) {
			pingListener = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					Log.debug(LOG_TAG, "Received:" + packet.toXML());
					ElvavoPingPacket ping = new ElvavoPingPacket();
					ping.setPacketID(packet.getPacketID());
					Log.debug(LOG_TAG, "Sent:" + ping.toXML());
					sendPacket(ping, null);
				}

			};
		}

		connection.addPacketListener(pingListener, packetFilter);
	}

	private void addRosterListener(ElvavoXMPPTCPConnection connection) {
		PacketTypeFilter packetFilter = new PacketTypeFilter(ElvavoRosterPacket.class);
		PacketTypeFilter blockFilter = new PacketTypeFilter(ElvavoBlockIQ.class);
		OrFilter orFilter = new OrFilter(packetFilter, blockFilter);
		// The roster listener is optional and receives both roster and block IQ packets.
		if (rosterListener != null) {
			connection.addPacketListener(rosterListener, orFilter);
		}
	}

	private void addAllocateListener(ElvavoXMPPTCPConnection connection) {
		PacketTypeFilter packetFilter = new PacketTypeFilter(ElvavoAllocateResources.class);
		connection.addPacketListener(allocateResourcesListener, packetFilter);
	}

	@Override
	public boolean isConnected() {
		ElvavoXMPPTCPConnection tempConnection = getConnection();
		if (tempConnection != null) {
			return tempConnection.isConnected() && tempConnection.isAuthenticated();
		}
		return false;
	}

	/**
	 * True only when connected, not lost, and the JID's user part is the configured default user.
	 */
	public boolean isDefaultUserConnected() {

		if(!isConnected())
			return false;
		String username = null;
		String jid = getCurrentUser();
		if (jid != null) {
			username = StringUtils.parseName(jid);
		}

		return username != null && !isConnectionLost() && configuration.isDefaultUser(username);
	}

	@Override
	public boolean isAuthenticated() {

		if(!isConnected())
			return false;
		
		String username = null;
		String jid = getCurrentUser();
		if (jid != null) {
			username = StringUtils.parseName(jid);
		}

		return username != null && !configuration.isDefaultUser(username) && !isConnectionLost();

	}
	
	/**
	 * Reads the field directly so it never creates a connection; a missing connection counts as
	 * lost.
	 */
	public boolean isConnectionLost()
	{
		ElvavoXMPPTCPConnection tempConnection = connection;
		if(tempConnection == null)
			return true;
		
		// The activity timeout is configured in seconds. Multiplying by 1000L keeps the arithmetic
		// in long, so for example 90 becomes 90000 milliseconds.
		if(tempConnection.isTimedOut(configuration.getTimeout4ConnectionActivity()*1000L))
		{
			Log.error("Channel is lost");
			return true;
		}
		
		return false;
	}

	@Override
	public void connected(XMPPConnection xmppConnection) {
		Log.debug(LOG_TAG, "TSL connection connected");
		for (ChannelCreationListener l : getCreationListeners())
			l.onCreated(this);
	}

	@Override
	public void authenticated(XMPPConnection xmppConnection) {
		// Resets the offline message counter on each successful authentication.
		MessageListener.resetOfflineCounter();
	}

	@Override
	public void reconnectionSuccessful() {
		releaseConnectionLock();
		connection = null;
		messageListener.stopProcessing();

		for (ChannelConnectionListener l : getConnectionListeners())
			l.onConnected();
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// The connection is gone, so its connect lock goes now: the listeners' reconnect is not
		// refused as already connecting (a delayed release held it a second after a login).
		connecting = false;
		disconnect();
		connection = null;

		// Listeners are notified only after the connection has been dropped, so a reconnect they
		// start builds a new connection.
		for (ChannelConnectionListener l : getConnectionListeners())
			l.onError(e);
	}

	@Override
	public void connectionClosed() {
		for (ChannelConnectionListener l : getConnectionListeners())
			l.onClosed();
	}

	@Override
	public void reconnectingIn(int seconds) {
		for (ChannelConnectionListener l : getConnectionListeners())
			l.onRetry(seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		for (ChannelConnectionListener l : getConnectionListeners())
			l.onFailed(e);
	}

	@Override
	public void connectionCreated(XMPPConnection xmppConnection) {
		Log.debug(LOG_TAG, "TSL connection created");
		for (ChannelCreationListener l : getCreationListeners())
			l.onCreated(this);
	}

	@Override
	protected ExecutorService getExecutor() {
		if (channelExecutor == null) {
			channelExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

				@Override
				public Thread newThread(Runnable runnable) {
					Thread newThread = new Thread(runnable);
					newThread.setName("Orvex Channel Executor");
					return newThread;
				}
			});
		}
		return channelExecutor;
	}
}
