/*
 * Acts as the single connection facade for the process. It builds one ElvavoChannel on demand from
 * the ElvavoConnectConfiguration and passes the channel's connection and creation events to
 * registered IElvavoServiceListener objects. Profile queries and updates, status changes and the
 * ElvavoMe setting go out as IQ or presence packets on that channel, and their callbacks store
 * results through ElvavoDatabase before calling the caller's callback. Profile media uploads and
 * deletes go through FileUpload and FileManager and then update the stored user profile. A static
 * field keeps one instance, and creating a new one disposes the old one. After dispose, the
 * channel, daemon, reconnection manager and configuration are null, and static fields hold a
 * version upgrade until a listener registers.
 */
package com.elvavo.connect.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;
import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.account.NativeContactHelper;
import com.elvavo.channel.ChannelConfiguration;
import com.elvavo.channel.ChannelConnectionListener;
import com.elvavo.channel.ChannelCreationListener;
import com.elvavo.channel.ChannelPacket;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.ElvavoJid;
import com.elvavo.channel.XMPPServerInfo;
import com.elvavo.channel.packet.ElvavoAllocateResources;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoMeSettingRequest;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.channel.packet.ElvavoRequest;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.channel.packet.filetransfer.FileServerType;
import com.elvavo.channel.packet.filetransfer.FileSharingResponse;
import com.elvavo.channel.packet.filter.ElvavoPacketTypeFilter;
import com.elvavo.chat.MessageElementFactory.MessageAddresses;
import com.elvavo.chat.MessageListener;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.ElvavoRoster;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference.Notification.NotificationType;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.connect.object.IElvavoServiceListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.DBSetting;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.filetransfer.FileManager;
import com.elvavo.filetransfer.FileServer;
import com.elvavo.filetransfer.FileServer.Store;
import com.elvavo.filetransfer.FileUpload;
import com.elvavo.filetransfer.FileUpload.InternalError;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.management.messages.MUMSGetUserProfileRequest;
import com.elvavo.management.messages.MUMSGetUserProfileResponse;
import com.elvavo.management.messages.MUMSUpdateUserProfileRequest;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.management.messages.dto.MUMSProfileQuery;
import com.elvavo.management.messages.dto.MUMSProfileQueryResponse;
import com.elvavo.management.messages.dto.MUMSVersionUpgrade;
import com.elvavo.network.OkHttpClientBuilder;
import com.elvavo.notification.ElvavoPushNotification;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.notification.ElvavoPushNotificationListener;
import com.elvavo.notification.VersionUpgradeNotificationListener;
import com.elvavo.roster.ElvavoPresenceHandler;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.roster.ElvavoRosterImpl;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoRunnable;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$UserVerify;

import static com.elvavo.management.messages.dto.MUMSInstanceAllocation.Priority.FALLBACK;
import static com.elvavo.management.messages.dto.MUMSInstanceAllocation.Priority.MAIN;
import static com.elvavo.management.messages.dto.MUMSInstanceAllocation.Type.FS;

/**
 * Extends Binder. The constructor registers it as a global channel creation listener, and
 * createChannel registers it as the connection listener of the channel it builds, so one object
 * receives both kinds of channel events.
 */
public class ElvavoConnectImpl extends Binder implements ChannelConnectionListener, ChannelCreationListener, IElvavoConnect
{
	/**
	 * onError receives -1 when an operation is still running, an InternalError code, or a
	 * ElvavoError code when the request cannot be sent.
	 */
	public interface AccessElvavoMeSettingListener {
		/**
		 * Receives the elvavoMeEnabled value the file server returned, or true when a 200 reply
		 * did not include that key.
		 */
		void onResult(boolean enabled);
		void onError(int errorCode);
	}
    
    /**
     * Tracks whether the app is in the foreground and schedules reconnects and disconnections.
     * dispose sets it to null.
     */
    protected ApplicationDaemon daemon;

    /**
     * The one live instance. It is set at the end of the constructor and cleared by destroy.
     */
    private static ElvavoConnectImpl instance;

    /**
     * Both are static so that an upgrade pushed before any listener exists is kept and delivered
     * when registerVersionUpgradeListener runs, even across instances.
     */
    private static VersionUpgradeNotificationListener versionUpgradeListener;
    private static MUMSVersionUpgrade pendingVersionUpgrade;

    /**
     * These three are null when the configuration disables the roster, so every use must check for
     * null first; getRoster, getPresenceHandler and getPresenceStorage return them as they are.
     */
    protected final ElvavoRosterImpl roster;
    protected final ElvavoPresenceHandler presenceHandler;
    protected final ElvavoPresenceStorage presenceStorage;
    /**
     * Not final because dispose sets it to null; connect() tests for null before using it.
     */
    protected ReconnectionManager reconnectionManager;
    protected final FileManager fileManager;
    protected final FileUpload fileUpload;

    /**
     * Package-private and set to null by dispose, after which getContext returns null.
     */
    ElvavoConnectConfiguration configuration;

    // Lock for this reference must use double locking mechanism to ensure thread-safe
    // e.g. synchronized(this)
    ElvavoChannel channel = null;

    /**
     * Elapsed-realtime milliseconds of the last forceReconnect that ran. Starting at -1 lets the
     * first call through once the clock passes 9999 ms, since 9999 minus -1 is 10000, which does
     * not exceed the 10000 limit, but 10000 does.
     */
    private static long lastForceReconnectTime = -1;

	/**
	 * Written by setCertificate and read by getCachedTag. It is static, so all instances share it
	 * and destroy leaves it in place.
	 */
	private static String cachedTag;

    /**
     * Copy-on-write, so notifications can iterate the set while other threads add listeners,
     * without a lock.
     */
    private Set<ElvavoPushNotificationListener> pushNotificationListeners = Sets.newCopyOnWriteArraySet(); 
    
    public ElvavoConnectImpl(ElvavoConnectConfiguration configuration)
    {
        this.configuration = configuration;
        // Registers for creation events from every channel before any channel exists, so
        // onCreatedWithId reaches this object. shutdownChannel removes this registration.
        ElvavoChannel.addCreationListener(this);
        daemon = new ApplicationDaemon(this);

        // Roster, presence handler and presence storage are built only when the roster is enabled.
        // The channel later gets a null roster listener and no presence filter when they are
        // absent.
        if (!configuration.isRosterDisabled()) {
	        roster = new ElvavoRosterImpl(this);
	        presenceHandler = new ElvavoPresenceHandler(this);
	        presenceStorage = new ElvavoPresenceStorage(this);
        } else {
        	roster = null;
        	presenceHandler = null;
        	presenceStorage = null;
        }
        // Created for every configuration. connect and forceReconnect depend on it until dispose
        // sets it to null.
        reconnectionManager = new ReconnectionManager(this);
        fileManager = new FileManager(this);
        fileUpload = new FileUpload(this);
        
        // Watches the Setting table so that a change to a VOIP setting triggers
        // onAllocationUpdated. dispose removes this listener from every context.
        ManagedObjectContext.addListener(ElvavoTable.Setting, managedObjectListener);

        // Ensure that there is only one instance
        if (instance != null) {
        	Log.info("Dispose a previous ElvavoConnect.");

        	// The previous instance is disposed only after this one is fully built. Its channel,
        	// daemon and listeners are torn down while this new object already exists, and the
        	// static field then points here.
        	instance.dispose();
        }

        instance = this;
    }

    // It provides access to only one instance of ElvavoConnect per application.
    public static ElvavoConnectImpl getInstance() {
    	// Throws rather than creating an instance, so the constructor must run first, and a call
    	// after destroy fails until a new instance is made.
    	if (instance == null) {
    		throw new NullPointerException("ElvavoConnectImpl has not been initiated");
    	}
    	return instance;
    }

	/**
	 * Disposes the instance and forgets it, so getInstance fails until a new one is created. Does
	 * nothing when there is none.
	 */
	public static synchronized void destroy() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	@Override
	public ElvavoConnectMassMarket getMassMarket() {
		return asMassMarket();
	}

	/**
	 * Stores the argument in the static cachedTag field. Nothing else in this class reads it,
	 * apart from getCachedTag.
	 */
	public static void setCertificate(String id) {
    	cachedTag = id;
    }
    
    public static String getCachedTag() {
    	return cachedTag;
    }
    
    @Override
    public ElvavoChannel getChannel() {
        if (channel == null) {
            synchronized (this) {
                if (channel == null) {
                    try {
                        channel = createChannel();
                    } catch (Exception e) {
                        Log.error("ElvavoConnect",e.getMessage(), e);
                    }
                }
            }
        }
        return channel;
    }

	/**
	 * Copies each configured instance allocation into an XMPPServerInfo, in the same order; for
	 * example, two allocations give a list of two server entries. With a null or empty list,
	 * setServerInfo is not called and the channel configuration keeps what it had.
	 */
	public void applyServerInfo(ChannelConfiguration channelConfiguration) {
		List<MUMSInstanceAllocation> instanceAllocations = configuration.getInstanceAllocations();
		if (instanceAllocations != null && !instanceAllocations.isEmpty()) {
			List<XMPPServerInfo> serverInfoList = Lists.newArrayListWithCapacity(instanceAllocations.size());
			for (MUMSInstanceAllocation instanceAllocation : instanceAllocations) {
				serverInfoList.add(new XMPPServerInfo(instanceAllocation.getHost(),
						instanceAllocation.getPort(),
						instanceAllocation.getProtocol()));
			}
			channelConfiguration.setServerInfo(serverInfoList);
		}
	}

    /**
     * Builds the ChannelConfiguration from the connection configuration, the instance allocations
     * and the verification values stored in ElvavoDatabase$UserVerify. It then wires this object,
     * the message listener, the roster listener and the allocation listener into a new
     * ElvavoChannel. It uses the same lock as getChannel and returns null once disposed, so a
     * disposed instance builds no channel.
     */
    private synchronized ElvavoChannel createChannel()
    {
    	if (disposed) {
    		Log.debug("This ElvavoConnect has been disposed.");
    		return null;
    	}

        ChannelConfiguration channelConfig = new ChannelConfiguration();
        // Server info from the allocations goes in first, and the default servers are added below.
        applyServerInfo(channelConfig);
        channelConfig.setEnabledTLS(configuration.isSecureConnection());
        channelConfig.setVerifyCAs(configuration.isAutoReconnect());
        channelConfig.setActiveChannel(configuration.isCompressionEnabled());

        channelConfig.addDefaultServer(configuration.getServerUrl(), configuration.getSocketUrl());
        channelConfig.addDefaultServer(configuration.getFileUrl(), configuration.getMediaUrl());

        channelConfig.setApplicationKey(configuration.createApplication().getApplicationKey());
        channelConfig.setDefaultUser(configuration.getUnregisteredId());
        channelConfig.setDefaultUserPassword(configuration.getSignature());

        channelConfig.setResource(configuration.getUniqueIdentifier());

        channelConfig.setCarrier(configuration.getServerHost());
        channelConfig.setConnectionTimeout(configuration.generateRandomId());

        // The user name and secret are set only when non-empty, so an empty string is never passed
        // on. The user password, taken from the user token, is set even when null.
        String userName = configuration.getUserName();
        if (userName != null && !userName.isEmpty()) {
            channelConfig.setUserName(userName);
        }
        channelConfig.setUserPassword(configuration.getUserToken());

        String userSecret = configuration.getUserSecret();
        if (userSecret != null && !userSecret.isEmpty()) {
            channelConfig.setUserToken(userSecret);
        }

        String capabilities,
                capsig,
                expires,
                signature;
        // The verification values and device secret come from the database, not from the
        // connection configuration, so they reflect whatever was stored at the time the channel is
        // built.
        capabilities = ElvavoDatabase$UserVerify.verifyCapabilities.getString();
        capsig = ElvavoDatabase$UserVerify.verifyCapsig.getString();
        expires = ElvavoDatabase$UserVerify.verifyExpires.getString();
        signature = ElvavoDatabase$UserVerify.getDeviceSecret();

        channelConfig.setVerifyCapabilities(capabilities);
        channelConfig.setVerifyCapsig(capsig);
        channelConfig.setVerifyExpires(expires);
        channelConfig.setDeviceSecret(signature);

        // The roster listener argument is null when the roster is disabled. The allocation
        // listener updates stored resources when the server pushes new ones.
        ElvavoChannel channel = new ElvavoChannel(channelConfig,
                                    MessageListener.getInstance(this),
                                    roster != null ? roster.getRosterListener() : null,
                                    new ElvavoAllocateResourcesListener(this));

        // Makes this object receive onConnected, onError, onRetry, onClosed and onFailed from this
        // channel.
        channel.addConnectionListener(this);

        ElvavoPacketTypeFilter presenceFilter = new ElvavoPacketTypeFilter(Presence.class); 
        // Presence packets are routed to the presence handler only when the roster is enabled;
        // otherwise no presence listener is added.
        if (presenceHandler != null) {
            channel.addListener(presenceHandler, presenceFilter);
        }

        return channel;
    }

    @Override
    public ElvavoConnectConfiguration getConfiguration()
    {
        return configuration;
    }

    /**
     * Connects on a new thread for each call, so the caller does not wait for getChannel or
     * connect. A disposed instance starts no thread, and a null userName ends the thread before
     * any channel work.
     */
    public void startConnectThread(final String userName)
    {
        if (disposed) {
        	Log.debug("This ElvavoConnect has been disposed.");
        	return;
        }

        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null) {
                    Log.wtf("username is null!!! Please check your code!!!");
                    return;
                }
                // The host, token and secret are read when the thread runs, so a token that
                // connect(userId, userSecret) stored just before starting the thread is the one
                // used.
                String serverHost = configuration.getServerHost();
                String password = getConfiguration().getUserToken();
                String secret = getConfiguration().getUserSecret();

                ElvavoChannel channel = getChannel();
                if (channel != null) {
                    channel.connect(userName, serverHost, password, secret);
                } else {
                    Log.wtf("Channel is null!!! How to connect?!");
                }
            }
        });
        connectThread.setName("ElvavoConnect connecting...");
        connectThread.start();
    }

    /**
     * Starts connecting with the stored account when not connected; the reconnection manager
     * decides whether that is possible (network, a signed-up user). Unlike a reconnect while the
     * app is in the background, this runs whatever the app state.
     */
    @Override
    public void connect()
    {
        // Does nothing when already connected, or after dispose has set the reconnection manager
        // to null. isConnected may build the channel as a side effect.
        if (!isConnected() && reconnectionManager != null) {
            reconnectionManager.forceReconnection2();
        }
    }

    public void connect(String userId, String userSecret)
    {
        // Both arguments must be non-null. The secret is stored as the configuration's user token,
        // which the connect thread then reads back as the password.
        Preconditions.checkNotNull(userSecret, "connect:password cannot be null!");
        Preconditions.checkNotNull(userId, "connect:username cannot be null!");

        getConfiguration().setUserToken(userSecret);
        startConnectThread(userId);
    }

    public void disconnectChannel()
    {
        // With no channel built yet, nothing happens. Otherwise disconnect runs through
        // ElvavoRunnable.submit instead of on the caller's thread.
        if(channel != null) {
            new ElvavoRunnable() {
                @Override
                public void run() {
                    channel.disconnect();
                }
            }.submit();
        }
    }

    @Override
    public boolean isConnected()
    {
        boolean isConnected;
        ElvavoChannel currentChannel = getChannel();
        if (currentChannel != null && currentChannel.isAuthenticated() && currentChannel.isConnected()) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        if(!isConnected){
            Log.debug("isConnected: false");
        }
        return isConnected;
    }

    @Override
    public void setApplicationVersion(int major, int minor, int build, String extra, String lastestChecksum) {
        // Exceptions from the configuration are logged and swallowed, so the caller cannot tell
        // when the version was not stored.
        try {
            configuration.setApplicationVersion(major, minor, build, extra, lastestChecksum);
        } catch (Exception e) {
            Log.error("Exception in registerApplication(): " + e.toString());
        }
    }

    @Override
    public ElvavoRoster getRoster()
    {
        return roster;
    }

    public ElvavoConnectMassMarketImpl asMassMarket()
    {
        // A checked cast: returns null for a plain ElvavoConnectImpl.
        return this instanceof ElvavoConnectMassMarketImpl ? (ElvavoConnectMassMarketImpl) this : null;
    }

    @Override
    public void onResume(Context context)
    {
        // Marks the app as in the foreground, then turns off keep-in-background. A true value set
        // through setKeepConnectionInBackground therefore lasts only until the next resume.
        try {
            daemon.onResume();

            daemon.setKeepConnectionInBackground(false);
        } catch (Exception ex) {
            Log.error("applicationOnResume exception:", ex);
        }
    }

    @Override
    public void onPause()
    {
        // Errors from the daemon are logged, not thrown, here and in
        // setKeepConnectionInBackground.
        try {
            daemon.onPause();
        } catch (Exception ex) {
            Log.error("applicationOnPause exception:", ex);
        }
    }

    @Override
    public void setKeepConnectionInBackground(boolean keepInBackgroundOnAppInBackground)
    {
        try {
            daemon.setKeepConnectionInBackground(keepInBackgroundOnAppInBackground);
        } catch (Exception ex) {
            Log.error("setKeepXmppOnAppInBackground exception:", ex);
        }
    }

    /**
     * Asks for all attributes of each given JID in one request, sent as the current user. On a
     * result, each returned profile is written to the profile cache in one ManagedObjectContext
     * saved at the end, and the current user's own profile is also stored as the logged-in
     * profile. Errors while parsing or storing are logged, and the caller's onResult still runs.
     * Returns the channel's sendIQ code, or NOT_CONNECTED_SERVER when there is no channel.
     */
    public int queryUserProfiles(String[] jids, final ElvavoIQCallback callback){
        MUMSGetUserProfileRequest mumsRequest = new MUMSGetUserProfileRequest();
        String appkey = configuration.getApplicationKey();
        String selfJid = ElvavoDatabase$User.currentUser.getString();
        // The current user's name and carrier are captured now and used later in the callback to
        // spot the user's own profile among the responses.
        final String selfUsername = ElvavoStringUtils.parseName(selfJid);
        final String selfCarrier = ElvavoStringUtils.parseServer(selfJid);
        mumsRequest.setApplicationKey(appkey);
        mumsRequest.setUsername(selfUsername);
        mumsRequest.setCarrierName(selfCarrier);
        mumsRequest.setApplicationKey(getConfiguration().getApplicationKey());

        List<MUMSProfileQuery> profileQueries = new ArrayList<>();
        for (String jid:jids){
            ElvavoJid buddyJid = new ElvavoJid(jid);
            MUMSProfileQuery query = new MUMSProfileQuery();
            // Asks for every attribute instead of a named list, which is why the requested
            // attributes are set to null.
            query.setAllAttributes(true);
            query.setUsername(buddyJid.getUser());
            query.setCarrierName(buddyJid.getHost());
            query.setRequestedAttributes(null);
            profileQueries.add(query);
        }

        mumsRequest.setTargetProfileQuery(profileQueries);

        ElvavoRequest iqPacket = new ElvavoRequest(mumsRequest);

        ElvavoChannel currentChannel = getChannel();
        if (currentChannel != null) {
            return currentChannel.sendIQ(iqPacket, new ElvavoIQCallback() {
                @Override
                public void onResult(String id, final ElvavoIQ packet) {
                    try {
                        // Assumes the result packet is an ElvavoResponse. Any other type throws a
                        // ClassCastException, which the catch below logs before the callback still
                        // runs.
                        MUMSGetUserProfileResponse mumsResponse = ((ElvavoResponse) packet).readAs(MUMSGetUserProfileResponse.class);
                        if (mumsResponse.getQueryResponses() != null) {
                            ManagedObjectContext moc = new ManagedObjectContext();

                            for (MUMSProfileQueryResponse profileResponse : mumsResponse.getQueryResponses()) {
                                UserProfile userProfile = new UserProfile();
                                userProfile.putAttributes(profileResponse.getAttributes());

                                // Update UserProfile cache optimistically
                                String fromId = profileResponse.getUsername() + "@" + profileResponse.getCarrierName();
                                // fromId joins the returned username and carrier with "@"; for
                                // example, username "a" and carrier "h" give "a@h". Updates are
                                // collected in moc and written together by saveWithFlag.
                                ManagedObjectFactory$UserProfile.updateUserProfile(fromId, userProfile, moc);

                                // A profile is treated as the current user's only when both the
                                // username and the carrier match the values captured when the
                                // request was built.
                                if (profileResponse.getUsername().equals(selfUsername)
                                        && profileResponse.getCarrierName().equals(selfCarrier)) {
                                    // Update stored current logged in user profile
                                    ElvavoDatabase$User.saveUserProfile(userProfile);
                                }
                            }

                            // Apply profile update to database
                            moc.saveWithFlag(true);
                        }
                    } catch (Exception e) {
                        Log.error("ElvavoConnect", e.getMessage(), e);
                    }

                    // The caller's callback runs after storage, even when storage failed. The raw
                    // packet is passed on, so callers can read the response themselves.
                    if (callback != null) {
                        callback.onResult(id, packet);
                    }
                }

                @Override
                public void onError(final ElvavoIQ packet) {
                    if (callback != null) {
                        callback.onError(packet);
                    }
                }
            });
        }
        // Reached only when getChannel returned null.
        return ElvavoError.NOT_CONNECTED_SERVER.getCode();
    }

    @Override
    public int queryUserProfile(String jid, String carrier, final ElvavoIQCallback callback) {
        MUMSGetUserProfileRequest mumsRequest = new MUMSGetUserProfileRequest();
        String appkey = configuration.getApplicationKey();
        String selfJid = ElvavoDatabase$User.currentUser.getString();
        final String selfUsername = ElvavoStringUtils.parseName(selfJid);
        final String selfCarrier = ElvavoStringUtils.parseServer(selfJid);
        mumsRequest.setApplicationKey(appkey);
        mumsRequest.setUsername(selfUsername);
        mumsRequest.setCarrierName(selfCarrier);
        mumsRequest.setApplicationKey(getConfiguration().getApplicationKey());

        MUMSProfileQuery query = new MUMSProfileQuery();
        query.setAllAttributes(true);
        query.setUsername(jid);
        query.setCarrierName(carrier);
        query.setRequestedAttributes(null);
        List<MUMSProfileQuery> profileQueries = Lists.newArrayListWithCapacity(1);
        profileQueries.add(query);

        mumsRequest.setTargetProfileQuery(profileQueries);

        ElvavoRequest iqPacket = new ElvavoRequest(mumsRequest);

        ElvavoChannel currentChannel = getChannel();
        if (currentChannel != null) {
            return currentChannel.sendIQ(iqPacket, new ElvavoIQCallback() {
                @Override
                public void onResult(String id, final ElvavoIQ packet) {
                    try {
                        MUMSGetUserProfileResponse mumsResponse = ((ElvavoResponse) packet).readAs(MUMSGetUserProfileResponse.class);
                        if (mumsResponse.getQueryResponses() != null) {
                            ManagedObjectContext moc = new ManagedObjectContext();

                            for (MUMSProfileQueryResponse response : mumsResponse.getQueryResponses()) {
                                UserProfile userProfile = new UserProfile();
                                userProfile.putAttributes(response.getAttributes());

                                // Update UserProfile cache optimistically
                                String fromId = response.getUsername() + "@" + response.getCarrierName();
                                ManagedObjectFactory$UserProfile.updateUserProfile(fromId, userProfile, moc);

                                if (response.getUsername().equals(selfUsername)
                                        && response.getCarrierName().equals(selfCarrier)) {
                                    // Update stored current logged in user profile
                                    ElvavoDatabase$User.saveUserProfile(userProfile);
                                }
                            }

                            // Apply profile update to database
                            moc.saveWithFlag(true);
                        }
                    } catch (Exception e) {
                        Log.error("ElvavoConnect", e.getMessage(), e);
                    }

                    if (callback != null) {
                        callback.onResult(id, packet);
                    }
                }

                @Override
                public void onError(final ElvavoIQ packet) {
                    if (callback != null) {
                        callback.onError(packet);
                    }
                }
            });
        }
        return ElvavoError.NOT_CONNECTED_SERVER.getCode();
    }

    /**
     * Sends the given profile attributes for the given user, with this device's identifier, and
     * passes the caller's callback straight to the channel. Nothing is stored locally here.
     */
    private int updateUserProfile(String username, String carrier, UserProfile userProfile, ElvavoIQCallback callback) {
        MUMSUpdateUserProfileRequest mumsRequest = new MUMSUpdateUserProfileRequest();
        String deviceId = configuration.getUniqueIdentifier();
        mumsRequest.setUsername(username);
        mumsRequest.setCarrierName(carrier);
        mumsRequest.setDeviceId(deviceId);
        mumsRequest.setApplicationKey(getConfiguration().getApplicationKey());
        mumsRequest.setUserProfile(userProfile.getAttributes());

        ElvavoRequest iqPacket = new ElvavoRequest(mumsRequest);

        ElvavoChannel currentChannel = getChannel();
        if (currentChannel != null) {
            return currentChannel.sendIQ(iqPacket, callback);
        }
        return ElvavoError.NOT_CONNECTED_SERVER.getCode();
    }

    @Override
    public int updateUserProfile(final UserProfile userProfile, final ElvavoIQCallback callback) {
        String currentUser = ElvavoDatabase$User.currentUser.getString();
        final String username = StringUtils.parseName(currentUser);
        final String carrier = StringUtils.parseServer(currentUser);

        return updateUserProfile(username, carrier, userProfile, new ElvavoIQCallback() {
            @Override
            public void onResult(String id, ElvavoIQ packet) {
                // Apply profile update to database
                ElvavoDatabase$User.saveUserProfile(userProfile);

                if (callback != null) {
                    callback.onResult(id, packet);
                }
            }

            @Override
            public void onError(ElvavoIQ packet) {
                if (callback != null) {
                    callback.onError(packet);
                }
            }
        });
    }

    @Override
    public int updateStatus(final String status, final IElvavoPacketListener handler) {
        ElvavoPresence packet = new ElvavoPresence();
        packet.setStatus(status);
        packet.setMode(ElvavoPresence.Mode.available);

        ElvavoChannel currentChannel = getChannel();
        if (currentChannel != null) {
            return currentChannel.sendPresenceWithListener(packet, new IElvavoPacketListener() {
                @Override
                public void onPacketReceived(final String id, final IElvavoPacket packet) {
                    if (packet.getPacketError() == null) {
                        // Store the status once the server accepted it.
                        ElvavoDatabase$User.setUserStatus(status);
                    }

                    if (handler != null)
                        handler.onPacketReceived(id, packet);
                }
            });
        }
        return ElvavoError.NOT_CONNECTED_SERVER.getCode();
    }

    @Override
    public void fetchElvavoMeSetting(AccessElvavoMeSettingListener settingListener) {
    	// A read: the false enabledValue is ignored when the operation is not a set.
    	fetchElvavoMeSetting(false, false, settingListener);
    }

	@Override
	public void fetchElvavoMeSetting(boolean enabledValue, AccessElvavoMeSettingListener settingListener) {
    	// A write that asks the server to set the preference to enabledValue and reports the value
    	// the server confirms.
    	fetchElvavoMeSetting(true, enabledValue, settingListener);
	}

	/**
	 * The setting operation in progress. It is volatile because callbacks on other threads set it
	 * to null when they finish, while callers check it under the method lock. A call made while it
	 * is still running gets onError(-1) at once.
	 */
	volatile Future<?> accessSettingTask = null;
	/**
	 * Get or Update user's ElvavoMe enabled/disabled state.
	 *
	 * @param set Set or Get operation? true = Set, false = Get.
	 * @param enabledValue Only applicable if set is true. True = ElvavoMe is enabled.
	 */
	private synchronized void fetchElvavoMeSetting(final boolean set, final boolean enabledValue, final AccessElvavoMeSettingListener settingListener) {
		// Each exit path of the task below sets this field back to null before calling the
		// listener, so the next call is accepted once an outcome has been reported.
		if (accessSettingTask != null && !accessSettingTask.isDone()) {
			settingListener.onError(-1);
			return;
		}
		// Everything runs on the IO executor. First an IQ asks the server for the preference
		// service's URL and a token; then an HTTP request to that URL reads or sets the
		// preference.
		accessSettingTask = ElvavoServiceExecutor.submitIo(new Runnable() {
			@Override
			public void run() {
				ElvavoChannel channel = getChannel();
				int result;
				if (channel != null) {
					final String currentUser = ElvavoDatabase$User.currentUser.getString();
					ElvavoMeSettingRequest fsRequest = new ElvavoMeSettingRequest();
					// The request is addressed to the current user's own JID.
					fsRequest.addAddress(MessageAddresses.Type.to, currentUser);
					result = channel.sendIQ(fsRequest, new ElvavoIQCallback() {
	
						@Override
						public void onResult(String id, ElvavoIQ packet) {
							Log.debug("ElvavoBinder", "<ElvavoMeSettingRequest> Success preparing ElvavoMe setting operation");
							// The reply is cast to FileSharingResponse, which carries the server
							// type, the base URL and the token that the HTTP step needs.
							FileSharingResponse fsResponse = (FileSharingResponse)packet;
							FileServerType serverType = fsResponse.getServerType();
							Log.debug("ElvavoBinder", String.format("Retrieved URL: %s/nRetrieved token: %s"
									, fsResponse.getUrl()
									, fsResponse.getToken() != null ? "<hidden>" : null));
	
							// Only the mfs server type is handled; any other type falls through to
							// GENERIC_ERROR below.
							if (FileServerType.mfs.equals(serverType)) {
								Log.debug("ElvavoBinder", "Is mfs server for ElvavoMe");
								String url = fsResponse.getUrl();
								String token = fsResponse.getToken();
	
								// Without a token no authorized request can be built, so the
								// operation stops here with GENERIC_ERROR.
								if (Strings.isNullOrEmpty(token)) {
									Log.error("ElvavoBinder", "token returned is null. ElvavoMe operation failed");
									accessSettingTask = null;
									settingListener.onError(InternalError.GENERIC_ERROR.getCode());
									return;
								}
	
								URI hostUri = null;
								try {
									// A malformed URL leaves hostUri null and ends with
									// GENERIC_ERROR below. The parsed URI itself is used only as
									// this check, and the raw string is used to build the request.
									hostUri = new URI(url);
								} catch (URISyntaxException e) {
									Log.error("ElvavoBinder", "ElvavoMe preference URISyntaxException:", e);
								}
	
								if (hostUri != null) {
									final OkHttpClient client = OkHttpClientBuilder.getClient();
									// Get Http request header for MFS server
									final String[] authHeaders = FileUpload.buildAuthHeader(token);
									// The base URL is concatenated directly, so it must end with
									// "/". For a base B, user U and a set to true, this gives B +
									// "preferences/U/set?pref.elvavoMeEnabled=true". A get gives B
									// + "preferences/U/get".
									String finalUrl = set ? url + "preferences/" + currentUser + "/set?pref.elvavoMeEnabled=" + enabledValue :
											url + "preferences/" + currentUser + "/get";
									// Both set and get are sent as HTTP GET, and the value being
									// set travels in the query string. authHeaders holds the
									// header name at index 0 and its value at index 1.
									Request request = new Request.Builder().get()
											.header(authHeaders[0], authHeaders[1])
											.url(finalUrl).build();
	
									// Builds a log line with the URL and the header names. Header
									// values are replaced by a placeholder.
									StringBuilder messageBuilder = new StringBuilder();
									messageBuilder.append("\n")
											.append(request.url())
											.append("\nHeaders\n");
	
									Headers headers = request.headers();
									for (int i=0, count=headers.size(); i<count; i++) {
										// Header values carry the auth token and are not logged
										messageBuilder.append(headers.name(i))
												.append(": ")
												.append("<hidden>")
												.append("\n");
									}
	
									Log.debug("ElvavoBinder", "Executing " + messageBuilder.toString());
									Response httpResponse = null;
									try {
										// The call runs synchronously on this IO thread. An
										// IOException leaves httpResponse null and ends with
										// GENERIC_ERROR.
										httpResponse = client.newCall(request).execute();
									} catch (IOException e) {
										Log.error("ElvavoBinder", e);
									}
	
									if (httpResponse != null) {
										int httpCode = httpResponse.code();
										String responseContent = null;
	
										// The body is read fully, and the stream is closed in the
										// finally block even when reading fails; a read error
										// leaves responseContent null.
										ResponseBody responseBody = httpResponse.body();
										if (responseBody != null) {
											InputStream is = null;
											try {
												is = responseBody.byteStream();
												responseContent = FileUpload.readStream(is);
											} catch (Exception e) {
												Log.error("ElvavoBinder", e);
											} finally {
												if (is != null) {
													try {
														is.close();
													} catch (IOException e) {
														Log.error("ElvavoBinder", e);
													}
												}
											}
										}
	
										// Only status 200 counts as success. A 200 whose body
										// lacks "elvavoMeEnabled" is reported as enabled.
										if (httpCode == 200) {
											Map<String, String> responseData = FileUpload.parseResponse(responseContent);
	
											Log.debug("ElvavoBinder", "RESPONSE: " + responseData);
											String confirmEnabled = responseData.get("elvavoMeEnabled");
											boolean elvavoMeEnabled = true;	// Treat it as enabled if nothing returned
											if (confirmEnabled != null) {
												elvavoMeEnabled = Boolean.parseBoolean(confirmEnabled);
											} else {
												Log.debug("ElvavoBinder", "responseContent JSON does not contain \"elvavoMeEnabled\" key. Defaulting to TRUE");
											}
											accessSettingTask = null;
											settingListener.onResult(elvavoMeEnabled);
											return;
										} else {
											Log.error("ElvavoBinder", "http status code != HTTP_OK. Operation failed. Code == " + httpCode);
										}
									} else {
										Log.error("ElvavoBinder", "host response is null. Operation failed");
									}
								} else {
									Log.error("ElvavoBinder", "host URI is null. Operation failed");
								}
							} else {
								Log.error("ElvavoBinder", "Unsupported fileserver type. Operation failed");
							}
	
							// Every failure after a result reply ends here: a non-200 status, no
							// response, no URI, or an unsupported server type.
							accessSettingTask = null;
							settingListener.onError(InternalError.GENERIC_ERROR.getCode());
						}
	
						@Override
						public void onError(ElvavoIQ packet) {
							Log.debug("ElvavoBinder", "<ElvavoMeSettingRequest> Failed preparing elvavoMe setting request:"
									+ packet.getPacketError().getMessage());
							// A cancel-type error whose condition is feature-not-implemented maps
							// to FEATURE_NOT_SUPPORT. Every other error reply maps to
							// GENERIC_ERROR.
							if (packet.getError().getType().equals(XMPPError.Type.CANCEL) &&
									packet.getError().getCondition() != null &&
									packet.getError().getCondition().equalsIgnoreCase("feature-not-implemented")) {
								accessSettingTask = null;
								settingListener.onError(InternalError.FEATURE_NOT_SUPPORT.getCode());
							}
							else {
								accessSettingTask = null;
								settingListener.onError(InternalError.GENERIC_ERROR.getCode());
							}
						}
					});
				} else {
					result = ElvavoError.NOT_CONNECTED_SERVER.getCode();
				}
				// When there is no channel, or the send fails at once, the send code goes to
				// onError here. When the send succeeds, the IQ callbacks report the outcome
				// instead.
				if (result != ElvavoError.NO_ERROR.getCode()) {
					accessSettingTask = null;
					settingListener.onError(result);
				}
			}
		});
	}

    @Override
    public int uploadCoverFile(final File file, final ProgressListener uploadListener) {
        return uploadFile(file, FileServer.Store.cover, uploadListener);
    }

    @Override
    public int uploadProfileFile(final File file, final ProgressListener uploadListener) {
        return uploadFile(file, FileServer.Store.profile, uploadListener);
    }

    @Override
    public int uploadElvavoMeFile(final File file, final ProgressListener uploadListener) {
        return uploadFile(file, FileServer.Store.maaiime, uploadListener);
    }

    /**
     * Builds the upload item and starts it. A prepare failure is ignored, so the upload still
     * starts and reports its own errors. Only a FileNotFoundException from building the item is
     * reported here, both to the listener and as the UNKNOWN return code.
     */
    private int uploadFile(File file, FileServer.Store uploadStore, final ProgressListener uploadListener) {
    	try {
			UploadItem uploadItem = UploadItem.fromFile(file);
	    	if (uploadItem != null) {
	    		try {
					uploadItem.prepare();
				} catch (IOException e) {
					// Ignore error when upload start.
				}
	    	}
	    	return startUpload(uploadItem, uploadStore, uploadListener);
		} catch (FileNotFoundException e) {
			Log.info("ElvavoBinder", "uploadProfileMedia failed", e);
			uploadListener.onError(ElvavoError.UNKNOWN.getCode(), file.getAbsolutePath());
			return ElvavoError.UNKNOWN.getCode();
		}
    }

    /**
     * Returns NO_ERROR as soon as the work is queued; every result arrives only through the
     * listener.
     */
    private int startUpload(final UploadItem uploadItem, final FileServer.Store uploadStore, final ProgressListener uploadListener){
        ElvavoServiceExecutor.submitIo(new Runnable() {
            @Override
            public void run() {
            	String currentUser = ElvavoDatabase$User.currentUser.getString();
            	// The uploader is the only recipient of the upload.
            	Set<String> recipients = Sets.newHashSetWithExpectedSize(1);
            	recipients.add(currentUser);
                // When not connected, waits up to 10 seconds, in 100 ms steps, for the connection
                // to return, and stops early if the network is lost. The upload is attempted
                // whether or not the wait succeeded.
                if (!isConnected()) {
                    Log.info("ElvavoBinder", "Waiting for reconnect");
                    long start = System.currentTimeMillis();
                    while (!isConnected() && ElvavoNetworkUtil.isNetworkConnected()
                            && (System.currentTimeMillis() - start < 10 * 1000)) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) {
                            // Do nothing.
                        }
                    }
                    Log.info("ElvavoBinder", "isConnected()" + isConnected());
                }
                
                MessageContentType contentType = null;
                // Cover and profile uploads are sent as images, and ElvavoMe uploads are sent as
                // video.
                if (uploadStore == FileServer.Store.cover || uploadStore == FileServer.Store.profile) {
                	contentType = MessageContentType.image;
                }
                else {
                	contentType = MessageContentType.video;
                }
                
                // Each _ProgressListener callback below is forwarded to the caller's
                // ProgressListener, with the item path in place of the item.
                fileUpload.uploadItemToChannel(null, currentUser, uploadItem,
                		contentType,
                		uploadStore,
                		recipients, null, false,
                		new _ProgressListener() {

                    @Override
                    public void onStart(UploadItem uploadItem, long size) {
                        Log.verbose("ElvavoBinder", "transferStarted. Size =" + size);
                        if (uploadListener != null) {
                            uploadListener.onStart(uploadItem.getPath(), size);
                        }
                    }

                    @Override
                    public void onProgress(long bytes) {
                        if(uploadListener != null) {
                            uploadListener.onProgress(bytes);
                        }
                    }

                    @Override
                    public void onComplete(int instanceFlag, String instanceUrl, UploadItem uploadItem, Map<String, String> result) {
                        Log.verbose("ElvavoBinder", "transferFinished. url =" + instanceUrl);

                        // fileUrl and thumbUrl come from the server's result map. The profile is
                        // saved with whatever values the map holds, null included, before the
                        // branch below decides how completion is reported.
                        String fileUrl = result.get("fileUrl");
                        String thumbUrl = result.get("thumbUrl");

                        UserProfile profile = ElvavoDatabase$User.getUserProfile();

                        switch (uploadStore) {
                            case cover:
                                profile.setCoverUrl(fileUrl);
                                break;
                            case profile:
                                profile.setImageUrl(fileUrl);
                                profile.setImageThumbnailUrl(thumbUrl);
                                break;
                            case maaiime:
                                profile.setVideoUrl(fileUrl);
                                profile.setVideoThumbUrl(thumbUrl);
                                break;
                            default:
                                break;
                        }

                        ElvavoDatabase$User.saveUserProfile(profile);

                        // Without a fileUrl, completion is reported only after the profile is
                        // fetched again from the server, so the stored profile catches up with the
                        // upload first.
                        if (fileUrl == null) {
                            Log.info("File url cannot be get by new method. Use the old way.");
                            fallbackComplete(instanceFlag, instanceUrl, uploadItem, result);
                        }
                        else {
                            Log.debug("File url updated from MFS HTTP response.");
                            if (uploadListener != null) {
                                uploadListener.onComplete(instanceFlag, instanceUrl, uploadItem.getPath(), result);
                            }
                        }
                    }

                    @Override
                    public void onError(int error, UploadItem uploadItem) {
                        Log.verbose("ElvavoBinder", "transferFailed. code =" + error);
                        if (uploadListener != null) {
                            uploadListener.onError(error, uploadItem.getPath());
                        }
                    }

                    // Refreshes the current user's profile from the server, then reports
                    // completion. The listener's onComplete is called from the query's result,
                    // from its error, or when the send fails at once, so the upload is reported
                    // complete in each of those cases.
                    private void fallbackComplete(final int instanceFlag, final String instanceUrl, final UploadItem uploadItem, final Map<String, String> result) {
                        String currentUser = ElvavoDatabase$User.currentUser.getString();
                        final String selfUsername = ElvavoStringUtils.parseName(currentUser);
                        final String selfCarrier = ElvavoStringUtils.parseServer(currentUser);

                        int sendResult = queryUserProfile(selfUsername, selfCarrier, new ElvavoIQCallback() {
                            @Override
                            public void onResult(String id, ElvavoIQ packet) {
                                // Report completion whether or not the profile query succeeded.
                                if (uploadListener != null) {
                                    uploadListener.onComplete(instanceFlag, instanceUrl, uploadItem.getPath(), result);
                                }
                            }

                            @Override
                            public void onError(ElvavoIQ packet) {
                                // Report completion whether or not the profile query succeeded.
                                if (uploadListener != null) {
                                    uploadListener.onComplete(instanceFlag, instanceUrl, uploadItem.getPath(), result);
                                }
                            }
                        });

                        if (ElvavoError.NO_ERROR.getCode() != sendResult) {
                            // Report completion even if the query could not be sent.
                            if (uploadListener != null) {
                                uploadListener.onComplete(instanceFlag, instanceUrl, uploadItem.getPath(), result);
                            }
                        }
                    }
                });
            }
        });

        return ElvavoError.NO_ERROR.getCode();
    }

    @Override
    public int deleteCoverImage(final ProgressListener uploadListener){
		return uploadToStore(Store.cover, uploadListener);
	}

    @Override
    public int deleteProfileImage(final ProgressListener uploadListener){
		return uploadToStore(Store.profile, uploadListener);
    }

    @Override
    public int deleteProfileVideo(final ProgressListener uploadListener){
		return uploadToStore(Store.maaiime, uploadListener);
    }

	/**
	 * Resolves the file server address, calls shareTemporaryFile with the store's path for the
	 * current user, and on completion clears the matching media fields in both the user settings
	 * and the stored profile row. Returns UNKNOWN when no address can be built. Otherwise it
	 * returns NO_ERROR, even when shareTemporaryFile fails, and in that case the failure code goes
	 * to the listener's onError.
	 */
	public int uploadToStore(final Store uploadStore, final ProgressListener uploadListener) {
		String user = ElvavoDatabase$User.currentUser.getString();

		// Prefers the main file-server allocation and uses the fallback allocation only when there
		// is no main one.
		MUMSInstanceAllocation mainAllocation = ElvavoDatabase$System.getAllocation(FS, MAIN);
		if (mainAllocation == null) {
			mainAllocation = ElvavoDatabase$System.getAllocation(FS, FALLBACK);
		}

		if (mainAllocation == null) {
			Log.error("No allocation resource!");
			// On these early error paths the listener is called directly, so it must be non-null
			// there.
			uploadListener.onError(-1, null);
			return ElvavoError.UNKNOWN.getCode();
		}

		URI baseUri = null;
		try {
			baseUri = new URI(mainAllocation.getProtocol(), null
					, mainAllocation.getHost()
					, Integer.parseInt(mainAllocation.getPort()), "/", null, null);
		} catch (NumberFormatException | URISyntaxException e) {
			Log.error("ElvavoBinder", "", e);
		}
		if (baseUri == null) {
			uploadListener.onError(-1, null);
			return ElvavoError.UNKNOWN.getCode();
		}

		// buildPath gives the store's path for the user, and it is resolved against the root base
		// so that it lands under the server root.
		URI fullUri = baseUri.resolve(uploadStore.buildPath(user));
		String uploadPath = fullUri.toString();
		if (uploadPath == null) {
			uploadListener.onError(-1, null);
			return ElvavoError.UNKNOWN.getCode();
		}

		URL url = null;
		try {
			url = new URL(uploadPath);
		} catch (MalformedURLException e) {
			Log.error("ElvavoBinder", "", e);
		}
		if (url == null) {
			uploadListener.onError(-1, null);
			return ElvavoError.UNKNOWN.getCode();
		}

		int error = fileManager.shareTemporaryFile(user, url,
				new ProgressListener() {
					@Override
					public void onStart(String filePath, long fileSize) {
						if (uploadListener != null) {
							uploadListener.onStart(filePath, fileSize);
						}
					}

					@Override
					public void onProgress(long loadedBytes) {
						if (uploadListener != null) {
							uploadListener.onProgress(loadedBytes);
						}
					}

					@Override
					public void onComplete(int instanceFlag, String instanceUrl,
										   String instanceKey, Map<String, String> imageKeyMap) {
						// The settings fields and the profile row are cleared only when a profile
						// row exists for the current user. The context is saved either way, and
						// the listener is told of completion even with no current user.
						String currentUser = ElvavoDatabase$User.currentUser.getString();
						if (currentUser != null) {
							ManagedObjectContext context = new ManagedObjectContext();
							DBUserProfile dbProfile = ManagedObjectFactory$UserProfile.findByJid(currentUser, context);
							if (dbProfile != null) {
								switch (uploadStore) {
									case profile:
										ElvavoDatabase$User.profileImage.setString(null);
										ElvavoDatabase$User.profileImageThumbUrl.setString(null);

										dbProfile.setImage(null);
										dbProfile.setImageThumb(null);
										break;
									case cover:
										ElvavoDatabase$User.profileCover.setString(null);

										dbProfile.setCoverImage(null);
										break;
									case maaiime:
										ElvavoDatabase$User.profileVideo.setString(null);
										ElvavoDatabase$User.profileVideoThumbUrl.setString(null);

										dbProfile.setVideo(null);
										dbProfile.setVideoThumb(null);
										break;
									default:
										break;
								}
							}
							context.save();
						}
						if (uploadListener != null) {
							uploadListener.onComplete(instanceFlag, instanceUrl, instanceKey, imageKeyMap);
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						if (uploadListener != null) {
							uploadListener.onError(errorCode, message);
						}
					}
				}, null);
		// A failure code from shareTemporaryFile reaches the listener here, while the return value
		// stays NO_ERROR.
		if (error != ElvavoError.NO_ERROR.getCode()) {
			uploadListener.onError(error, null);
		}
		return ElvavoError.NO_ERROR.getCode();
	}

    @Override
    public void addPushNotificationListener(ElvavoPushNotificationListener listener)
    {
        // Adds each listener only once. notifyAll then wakes any thread waiting on this object's
        // monitor.
        if(!pushNotificationListeners.contains(listener)) {
            pushNotificationListeners.add(listener);
        }
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Stores the listener, replacing any earlier one, and delivers a pending upgrade to it at
     * once. Passing null clears the listener, so later upgrades are kept as pending.
     */
    public static void registerVersionUpgradeListener(VersionUpgradeNotificationListener listener) {

    	ElvavoConnectImpl.versionUpgradeListener = listener;

        MUMSVersionUpgrade upgrade = getPendingVersionUpgrade();

    	if (versionUpgradeListener != null && upgrade != null) {
			notifyVersionUpgrade(upgrade, versionUpgradeListener);
    	}
    }

    public Set<ElvavoPushNotificationListener> getPushNotificationListeners() {
    	// A read-only view backed by the live set, so later additions show through it.
    	return Collections.unmodifiableSet(pushNotificationListeners);
    }

	public static VersionUpgradeNotificationListener getVersionUpgradeListener() {
		return versionUpgradeListener;
	}

	/**
	 * With a listener, the upgrade is posted to it. Otherwise the upgrade replaces the pending
	 * one, and a null upgrade clears the pending one.
	 */
	public static void handleVersionUpgrade(MUMSVersionUpgrade upgrade) {

		VersionUpgradeNotificationListener listener = ElvavoConnectImpl.getVersionUpgradeListener();

		if (listener != null && upgrade != null) {
			notifyVersionUpgrade(upgrade, listener);
		} else {
			// Keep the upgrade until a listener registers
			if (pendingVersionUpgrade != null) {
				Log.debug("ElvavoBinder", "No VersionUpgradeNotificationListener is available. The upgrade message is padding.");
			}

			pendingVersionUpgrade = upgrade;
		}
	}

	/**
	 * The listener runs later on the main thread. The pending upgrade is then cleared unless it is
	 * critical, so a critical upgrade is delivered again to each listener that registers later.
	 */
	private static void notifyVersionUpgrade(final MUMSVersionUpgrade upgrade, final VersionUpgradeNotificationListener listener) {
		Log.debug("ElvavoBinder", "VersionUpgradeNotificationListener is being called.");
		ElvavoServiceExecutor.postToMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onVersionUpgrade(upgrade);
			}
		});

        if (pendingVersionUpgrade != null && !pendingVersionUpgrade.isCritical()) {
            pendingVersionUpgrade = null;
        }
	}

	public static MUMSVersionUpgrade getPendingVersionUpgrade() {
		return pendingVersionUpgrade;
	}

	public static void saveIgnoredVersion(MUMSVersionUpgrade upgrade, Context context) {
		// Writes the major, minor and patch of the ignored upgrade to the default shared
		// preferences; apply writes them to disk in the background. Nothing is written without a
		// context.
		if (context != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_MAJOR", upgrade.getMajor())
					.putInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_MINOR", upgrade.getMinor())
					.putInt("ElvavoBinder_LAST_IGNORED_VERSION_UPGRADE_PATCH", upgrade.getPatch())
					.apply();
		}
	}

	@Override
	public synchronized void forceReconnect() {
		Log.debug("ElvavoBinder", "force reconnect elvavoConnect start");
		long now = SystemClock.elapsedRealtime();
		if (now - lastForceReconnectTime > 10 * 1000) {
			Log.debug("ElvavoBinder", "match reconnect interval, allow force reconnect elvavoConnect");
			lastForceReconnectTime = now;
			// The disconnect and reconnect run through ElvavoRunnable.submit, so they happen off
			// the caller's thread and after this synchronized method has returned.
			new ElvavoRunnable() {
				@Override
				public void run() {
					if (channel != null) {
						channel.disconnect();
					}

					//Start to reconnect.
					reconnectionManager.forceReconnection2();
                    //Schedule to disconnect if app in background
                    if (!getDaemon().isAppInForeground()) {
                        Log.debug("force reconnect maaiiconnect in app in background. Schedule disconnection.");
                        daemon.tryToScheduleDisconnection();
                    }
				}
			}.submit();
		}
	}

	@Override
	public ElvavoPresenceHandler getPresenceHandler() {
		return presenceHandler;
	}

	@Override
	public ElvavoPresenceStorage getPresenceStorage() {
		return presenceStorage;
	}

	public Context getContext()
    {
		if (configuration != null) {
			return configuration.getContext();
		} else {
			return null;
		}
    }
	
	@Override
	public ApplicationDaemon getDaemon() {
		return daemon;
	}
	
	public FileUpload getFileUpload()
	{
		return fileUpload;
	}
	
	public FileManager getFileManager()
	{
		return fileManager;
	}

    /**
     * An available presence sent while the app is in the background is replaced by a request to
     * fetch offline messages, and so is any presence while ApplicationDaemon is disabled.
     * Otherwise the presence itself is sent. Returns the channel's code, or NOT_CONNECTED_SERVER
     * when there is no channel.
     */
    public synchronized int sendPresence(ElvavoPresence packet) {
        ElvavoChannel currentChannel = getChannel();
        if (currentChannel == null) {
            Log.error("Channel is null!!!");
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }

        if (ElvavoPresence.Type.available == packet.getType() && !daemon.isAppInForeground()) {
            // Get offline message
            return currentChannel.sendOfflineFetchRequest();
        }
        
		if (ApplicationDaemon.isEnabled()) {
			return currentChannel.sendPresence(packet);
		} else {
			return currentChannel.sendOfflineFetchRequest();
		}
    }

    public void broadcastNotification(ElvavoPushNotification notification) {
        Log.debug("ElvavoBinder", "received system notifications form IM:");
        if(notification == null){
            return;
        }
        // The notification type becomes the broadcast action, as its alias, which the receivers
        // filter on (the payload may name it short or long). A null notification or type sends
        // nothing.
        String action = notification.getType();
        // Example: a notification of a known type broadcasts an Intent whose action is the type's
        // alias, while an UNKNOWN type uses the raw type string. The notification's bundle goes
        // along as extras.
        if (notification.getNotificationType() != ElvavoPushNotificationType.UNKNOWN) {
            action = notification.getNotificationType().getAlias();
        }
        if(action != null){
            Intent intent = new Intent(action);
            intent.putExtras(notification.getBundle());
            // Uses the configuration's context, so this must run before dispose.
            getContext().sendBroadcast(intent);
        }
    }

	/**
	 * Set once by dispose and never reset. createChannel, startConnectThread and onConnected check
	 * it.
	 */
	protected boolean disposed = false;
	private synchronized void dispose() {
		// Set first, so the getChannel call inside shutdownChannel cannot build a new channel for
		// this instance.
		disposed = true;

		// Service listeners are detached before the channel is disconnected, so none of them is
		// told about this disconnect.
		shutdownChannel();
		
		if (reconnectionManager != null) {
			// Reconnection stops and the daemon is disposed before the channel is disconnected and
			// dropped.
			reconnectionManager.stopReconnection();
			reconnectionManager = null;
		}
		if (daemon != null) {
			daemon.dispose();
			daemon = null;
		}
		if (channel != null) {
			channel.disconnect();
			channel = null;
		}
		
		// Undoes the constructor's Setting-table registration in every context that holds it.
		ManagedObjectContext.removeListenerEverywhere(managedObjectListener);
		
		configuration = null;
	}

    /*
        ElvavoConnect Service Listener
     */
	protected final Set<IElvavoServiceListener> serviceListeners = Sets.newCopyOnWriteArraySet();
	
	@Override
	public void addServiceListener(IElvavoServiceListener serviceListener) {
		// Adds each listener only once, so a listener is not notified twice.
		if (!serviceListeners.contains(serviceListener)) {
			serviceListeners.add(serviceListener);
		}
	}

	@Override
	public void removeServiceListener(IElvavoServiceListener serviceListener) {
		serviceListeners.remove(serviceListener);
	}

	/**
	 * The live set: changes to it change who is notified.
	 */
	public Set<IElvavoServiceListener> getServiceListeners() {
		return serviceListeners;
	}

	/**
	 * True from the start of an address book upload until the roster that follows it is synced.
	 */
	private volatile boolean addressBookSyncing = false;

	@Override
	public void setAddressBookSyncing(boolean syncing) {
		addressBookSyncing = syncing;
	}

	/**
	 * True while the roster is still being built by an address book sync.
	 */
	public boolean isRosterLoading() {
		return addressBookSyncing;
	}

	/**
	 * Watches requests for timeouts; null after dispose.
	 */
	public ReconnectionManager getConnectionMonitor() {
		return reconnectionManager;
	}

	/**
	 * Detaches all service and channel listeners.
	 */
	public void shutdownChannel() {
		serviceListeners.clear();

		ElvavoChannel currentChannel = getChannel();
		if (currentChannel != null) {
			currentChannel.clearListeners();
		}

		// Stops this object from receiving channel creation events, undoing the constructor's
		// registration.
		ElvavoChannel.removeCreationListener(this);
	}

	@Override
	public void onConnected() {
		// Ignored after dispose. Otherwise the daemon schedules its reconnect handling before
		// listeners are told of the connection.
		if (disposed) {
			Log.debug("ElvavoConnect has been disposed.");
			return;
		}

		getDaemon().scheduleReconnect();

		for (IElvavoServiceListener serviceListener : serviceListeners) {
			serviceListener.onServiceConnected();
		}
	}

	@Override
	public void onError(Exception ex) {
		// Schedules reconnect handling and passes the exception message to each listener. The
		// exception is logged once for each listener.
		getDaemon().scheduleReconnect();

		for (IElvavoServiceListener serviceListener : serviceListeners) {
            Log.error("ElvavoConnect",ex.getMessage(), ex);
			serviceListener.onServiceMessage(ex.getMessage());
		}
	}

	@Override
	public void onRetry(int delay) {
		// Passes the retry delay unchanged to each listener as a service code.
		for (IElvavoServiceListener serviceListener : serviceListeners) {
			serviceListener.onServiceCode(delay);
		}
	}

	@Override
	public void onClosed() {
		for (IElvavoServiceListener serviceListener : serviceListeners) {
			serviceListener.onServiceDisconnected();
		}
	}

	@Override
	public void onFailed(Exception ex) {
		// Passes the failure message to each listener as a notice and logs it once for each
		// listener.
		for (IElvavoServiceListener serviceListener : serviceListeners) {
            Log.error("ElvavoConnect",ex.getMessage(), ex);
			serviceListener.onServiceNotice(ex.getMessage());
		}
	}

    /**
     * Given to the channel as the listener for allocated-resource packets. It stores the pushed
     * allocations and triggers onAllocationUpdated when at least one stored row changed. Example:
     * 3 pushed with 1 changed triggers the update; 3 pushed with 0 changed only logs.
     */
    public static class ElvavoAllocateResourcesListener implements PacketListener {
        final ElvavoConnectImpl connectImpl;

        ElvavoAllocateResourcesListener(ElvavoConnectImpl connectImpl) {
            this.connectImpl = connectImpl;
        }

        @Override
        public void processPacket(Packet packet) {
            // Assumes every packet delivered here is an ElvavoAllocateResources. A packet with
            // null allocations is ignored.
            ElvavoAllocateResources resources = (ElvavoAllocateResources) packet;
            Collection<MUMSInstanceAllocation> allocations = resources.getAllocations();
            if (allocations != null) {
                int count = allocations.size();
                int updatedCount = ElvavoDatabase$System.updateAllocatedResources(allocations);
                if (updatedCount > 0) {
                    Log.info("Updated allocations: " + updatedCount + " Pushed allocations: " + count);
                    connectImpl.onAllocationUpdated();
                } else {
                    Log.info("No allocation resources was updated. Pushed allocations: " + count);
                }
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time the
     * constructor registers it.
     */
    protected SettingChangeListener managedObjectListener = new SettingChangeListener(this);

    /**
     * Holds the connection weakly so the listener does not keep it alive.
     */
    static class SettingChangeListener implements ManagedObjectContext.ManagedObjectListener {
        private final WeakReference<ElvavoConnectImpl> connectImpl;
        public SettingChangeListener(ElvavoConnectImpl connectImpl) {
            this.connectImpl = new WeakReference<ElvavoConnectImpl>(connectImpl);
        }

        @Override
        public void onChanged(ManagedObject object) {
            ElvavoConnectImpl impl = connectImpl.get();
            if (impl == null) {
                Log.debug("ElvavoConnect has been disposed.");
                return;
            }

            // Only Setting rows that ElvavoDatabase$System counts as VOIP settings trigger the
            // allocation update; other changes are ignored.
            if (object instanceof DBSetting) {
                DBSetting setting = (DBSetting) object;
                if (ElvavoDatabase$System.isVoipSetting(setting)) {
                    Log.debug("VOIP config updated. --- "+ setting.getKey() + " : " + setting.getValue());
                    impl.onAllocationUpdated();
                }
            }
        }
    }

    /**
     * Skips the forced reconnect while the fresh-startup flag is set; the login result in
     * onCreatedWithId clears that flag. Listeners are told to reset in both cases.
     * forceReconnect's 10-second limit still applies.
     */
    public void onAllocationUpdated() {
        Log.debug("Allocation updated - Force reconnect");

        //Force Reconnection on allocation updated
        if (!ElvavoDatabase$System.freshStartup.getBoolean()) {
            forceReconnect();
        }

		for (IElvavoServiceListener serviceListener : serviceListeners) {
			serviceListener.onServiceReset();
		}
    }

	@Override
	public void onCreated(ChannelPacket channelPacket) {
		// No need to react on this event
	}

	@Override
	public void onCreatedWithId(ChannelPacket channelPacket, String serverHost) {
		long start = System.currentTimeMillis();
		Log.debug("channelAuthenticated...");

		String message = StringUtils.parseBareAddress(serverHost);
		final String selfUsername = ElvavoStringUtils.parseName(serverHost);
		final String selfCarrier = ElvavoStringUtils.parseServer(serverHost);
		getConfiguration().setUserSecret(channelPacket.getConfiguration().getUserToken());
		Log.debug("[TIME USED] Store Token " + (System.currentTimeMillis() - start));

		if (channelPacket.isAuthenticated()) {
			// Init presence storage
			// Remove all presence info before sending presence request because the current state may have changed
			Log.debug("Resetting presence storage since we are connected just now and state may have been changed meanwhile.");
			// getPresenceStorage is null when the roster is disabled, so this step needs the
			// roster enabled.
			getPresenceStorage().clear();

			//Send Presence once authenticated
			sendPresence(new ElvavoPresence());
			Log.debug("[TIME USED] Set Status " + (System.currentTimeMillis() - start));

			// The first-login tasks run only while the freshStartup flag is set, and the login
			// result clears it, so they run once per fresh startup.
			if (ElvavoDatabase$System.freshStartup.getBoolean() && this instanceof ElvavoConnectMassMarketImpl) {
                final long finalStart = start;
                final ElvavoConnectMassMarketImpl elvavoConnect = (ElvavoConnectMassMarketImpl) this;
				elvavoConnect.loginUser(selfUsername, selfCarrier, new ElvavoIQCallback() {

					@Override
					public void onResult(String sender, ElvavoIQ packet) {
						long end = System.currentTimeMillis();
						long cost = end - finalStart;
						Log.debug("login cost:" + cost);
						ElvavoDatabase$System.freshStartup.setBoolean(false);

						// Sync blocked users
						if (!ElvavoDatabase$User.blockedSynced.getBooleanOrDefault(false)) {
							// Blocked users, push settings and the ElvavoMe setting are each
							// resynced only until their stored flag says the resync is done.
							DBBlockedUser.sendBlockListRequest(getChannel());
						}

						// Check push notification preferences reset flag
						if (!ElvavoDatabase$User.resetPushSettings.getBooleanOrDefault(false)) {
							// Both notification preferences are set to BOTH and committed. The
							// flag is set only on success, so a failure leaves the reset to be
							// tried the next time these tasks run.
							ElvavoConnectMassMarketImpl.ClientPreference.callNotification.setType(NotificationType.BOTH);
							ElvavoConnectMassMarketImpl.ClientPreference.imNotification.setType(NotificationType.BOTH);
							ElvavoConnectMassMarketImpl.ClientPreference.commit(new ElvavoConnectMassMarketImpl.ClientPreference.ClientPreferenceCallback() {
								@Override
								public void onResult(boolean success) {
									if (success) {
										// Update reset flag if config push is successful.
										ElvavoDatabase$User.resetPushSettings.setBoolean(true);
									}
								}
							});
						}

						// Check ElvavoMe enablement reset flag
						if (!ElvavoDatabase$User.resetShowElvavoMeSettings.getBooleanOrDefault(false)) {
							// This requests that ElvavoMe be enabled. The reset flag stores the
							// state the server confirms, so a false result leaves the reset
							// pending.
							elvavoConnect.fetchElvavoMeSetting(true, new AccessElvavoMeSettingListener() {
								@Override
								public void onResult(boolean elvavoMeState) {
									Log.error("Set show ElvavoMe setting : " + elvavoMeState);
									// Stores the state the server confirmed, so a false result
									// keeps the reset pending.
									ElvavoDatabase$User.resetShowElvavoMeSettings.setBoolean(elvavoMeState);
								}

								@Override
								public void onError(int errorCode) {
									Log.error("Error on resetting show ElvavoMe setting : " + errorCode);
								}
							});
						}

						//For new signup, fresh startup case
						if (ElvavoDatabase$System.newSignup.getBoolean()) {
							Log.debug("ElvavoBinder", "Cleaning up previous integration for initial signup");
							ElvavoDatabase$System.newSignup.setBoolean(false);
							NativeContactHelper.unlinkAllElvavoUsers();
							elvavoConnect.syncAddressBook(true);
						}
						//For retry case
						else if (ContactSyncAdapter.isAccountSyncing()) {
							Log.debug("ElvavoBinder", "Found missed task. Starting Sync");
							elvavoConnect.syncAddressBook(false);
						}

						// The worker receives the channel field, which is the channel getChannel
						// built.
						ElvavoConnectWorker worker = ElvavoConnectWorker.getInstance();
						worker.setChannel(channel);
					}

					@Override
					public void onError(ElvavoIQ packet) {
						Log.error("ElvavoBinder", "Error in request " + packet.toXML().toString());
					}
				});
			}
			else {
				ElvavoConnectWorker worker = ElvavoConnectWorker.getInstance();
				worker.setChannel(channel);
			}
		}

		// Runs after the authenticated branch, whether or not the channel authenticated.
		for (IElvavoServiceListener serviceListener : serviceListeners) {
			serviceListener.onServiceWarning(message);
		}
	}

	@Override
	public void onFailed(ElvavoError error, String message) {
		for (IElvavoServiceListener serviceListener : serviceListeners) {
			serviceListener.onServiceFailed(error, message);
		}
	}
}
