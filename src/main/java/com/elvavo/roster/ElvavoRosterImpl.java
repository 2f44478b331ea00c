/*
 * Keeps the local contact roster in step with the server over an authenticated channel and reports
 * each sync to weakly held listeners. refresh sends a roster IQ carrying the stored version, and
 * listeners then hear a start followed by a completion or a failure. Pushed roster packets reach
 * RosterListener, which runs StoreItemsTask inline on the calling thread. That task compares the
 * packet version with the stored one, adds or removes contacts by subscription, updates profiles,
 * commits the storage batch and the database context, and then saves the new version. Block
 * packets write or delete blocked-user records, and after a connect or a channel error every
 * cached jid/resource presence is replayed as unavailable.
 */
package com.elvavo.roster;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.ChannelConnectionListener;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.ElvavoJid;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoRoster;
import com.elvavo.connect.listener.IElvavoRosterListener;
import com.elvavo.database.ElvavoDatabase$Contact;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.type.ElvavoError;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import com.google.common.base.Strings;
import com.elvavo.channel.packet.ElvavoPacketType;
import com.elvavo.database.ElvavoDatabase$Social;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.type.UserProfile;

public class ElvavoRosterImpl implements ElvavoRoster {

    static final String logTag = "ContactSync - " + ElvavoRosterImpl.class.getSimpleName();

    /**
     * Listeners are held through weak references, so a listener that has been garbage collected
     * simply drops out of notifications. The copy-on-write set lets notification loops iterate
     * while other threads add or remove listeners.
     */
    private final Set<WeakReference<IElvavoRosterListener>> listeners = Sets.newCopyOnWriteArraySet();
    /**
     * Package-visible so StoreItemsTask can reset it, fill its batch and apply it.
     */
    ElvavoRosterStorage storage = null;
    private SubscriptionMode subscriptionMode;
    /**
     * Outer key is a jid string and inner key is a resource. Only sendUnavailablePresences reads
     * it.
     */
    private final Map<String, Map<String, ElvavoPresence>> presences = Maps.newConcurrentMap();
    private final IElvavoConnect connection;
    private final RosterListener rosterListener;
    private ChannelConnectionListener connectionListener;
    /**
     * Set true by notifyStart and cleared by notifyComplete or notifyError, so it only reflects
     * the most recent notification.
     */
    private boolean rosterInProgress;

    public ElvavoRosterImpl(IElvavoConnect connect) {
        connectionListener = null;
        rosterInProgress = false;
        subscriptionMode = defaultSubscriptionMode;
        connection = connect;
        // The native contact integration flag is read once here, so a later change to the setting
        // does not affect this instance.
        storage = new ElvavoRosterStorage(ElvavoDatabase$SDKConfiguration.nativeContactIntegrationEnabled.getBoolean());
        connectionListener = new ConnectionHandler(this);
        // Seeds a version when none is stored, so the first fetch sends a non-null version and
        // StoreItemsTask has a stored value to compare against.
        if (ElvavoDatabase$Contact.rosterVersion.getString() == null) {
            ElvavoDatabase$Contact.rosterVersion.setString("0");
        }

        rosterListener = new RosterListener(this);
    }

    public RosterListener getRosterListener() {
        return rosterListener;
    }

    public synchronized SubscriptionMode getSubscriptionMode() {
        return subscriptionMode;
    }

    /**
     * Builds a fresh snapshot of the listeners still alive and skips cleared references. Notifying
     * from the copy keeps the loop unaffected by listeners that register or unregister during a
     * callback.
     */
    public Collection<IElvavoRosterListener> getListeners() {
        Set<IElvavoRosterListener> set = Sets.newHashSet();
        for (WeakReference<IElvavoRosterListener> weakReference : listeners) {
            IElvavoRosterListener listener = weakReference.get();
            if (listener != null) {
                set.add(listener);
            }
        }

        return set;
    }

    /**
     * A single presence object is reused for every entry. Only its sender is overwritten before
     * each dispatch, so the handler receives the same instance and packet id every time with a
     * different from value.
     */
    final void sendUnavailablePresences() {
        ElvavoPresence presence = new ElvavoPresence();
        presence.setType(ElvavoPresence.Type.unavailable);
        for (String jid : presences.keySet()) {
            final Map<String, ElvavoPresence> presenceMap = presences.get(jid);
            // The concurrent map can lose an entry between reading keySet and calling get, so a
            // missing entry is skipped rather than dereferenced.
            if (presenceMap == null) {
                continue;
            }
            for (String resource : presenceMap.keySet()) {
                ElvavoJid fullJid = ElvavoJid.parse(jid);
                fullJid.setResource(resource);
                presence.setFrom(fullJid.toString());
                connection.getPresenceHandler().onPacketReceived(presence.getPacketId(), presence);
            }
        }
    }

    @Override
    public void addListener(IElvavoRosterListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<IElvavoRosterListener> weakReference : listeners) {
            if (listener.equals(weakReference.get())) {
                return;
            }
        }

        listeners.add(new WeakReference<IElvavoRosterListener>(listener));
    }

    @Override
    public void removeListener(IElvavoRosterListener listener) {
        if (listener == null) {
            return;
        }
        Set<WeakReference<IElvavoRosterListener>> set = Sets.newHashSet();
        for (WeakReference<IElvavoRosterListener> weakReference : listeners) {
            if (weakReference.get() == null) {
                set.add(weakReference);
            } else if (listener.equals(weakReference.get())) {
                set.add(weakReference);
                break;
            }
        }

        for (WeakReference<IElvavoRosterListener> weakReference : set) {
            listeners.remove(weakReference);
        }
    }

    @Override
    public void refresh() {
        fetchRoster(connection.getChannel());
    }

    /**
     * Synchronized on this roster. Without an authenticated channel, listeners get
     * NOT_CONNECTED_SERVER and no onRosterStart. Otherwise the return value is whatever sendIQ
     * returns.
     */
    private synchronized int fetchRoster(ElvavoChannel connection) {
        // Starting at UNKNOWN means that if notifyStart or packet construction throws, the finally
        // block still reports UNKNOWN to listeners before the exception propagates.
        int errorCode = ElvavoError.UNKNOWN.getCode();
        if (connection == null || !connection.isAuthenticated()) {
            Log.error(logTag, "Connection is not valid! Roster abort!");
            errorCode = ElvavoError.NOT_CONNECTED_SERVER.getCode();
            notifyError(ElvavoRosterSource.NATIVE, errorCode);
            return errorCode;
        }

        connection.addConnectionListener(connectionListener);
        Log.info(logTag, "connection listener is ready");
        Log.info(logTag, "roster packet listener is ready");

        try {
            notifyStart(ElvavoRosterSource.NATIVE);
            ElvavoRosterPacket rosterPacket = new ElvavoRosterPacket();
            rosterPacket.setVersion(ElvavoDatabase$Contact.rosterVersion.getString());
            // The callback keeps the sent packet so that a completion from it can report the
            // version that was requested.
            errorCode = connection.sendIQ(rosterPacket, new RosterIQCallback(this, ElvavoRosterSource.NATIVE, rosterPacket));
            return errorCode;
        } finally {
            // Any code other than NO_ERROR, including one returned by sendIQ, is reported as a
            // failure even though onRosterStart already fired.
            if (errorCode != ElvavoError.NO_ERROR.getCode())
                notifyError(ElvavoRosterSource.NATIVE, errorCode);
        }
    }

    /**
     * Clears the in-progress flag before calling listeners, so a listener can start a new refresh
     * from within the callback.
     */
    void notifyComplete(ElvavoRosterSource source, String elvavoSynctime) {
        rosterInProgress = false;
        for (IElvavoRosterListener listener : getListeners())
            listener.onRosterCompleted(source, elvavoSynctime);

    }

    void notifyError(ElvavoRosterSource source, int error) {
        rosterInProgress = false;
        for (IElvavoRosterListener listener : getListeners())
            listener.onRosterFailed(source, error);

    }

    private void notifyStart(ElvavoRosterSource source) {
        rosterInProgress = true;
        for (IElvavoRosterListener listener : getListeners())
            listener.onRosterStart(source);

    }

    private static final SubscriptionMode defaultSubscriptionMode;

    static {
        // Assigned in the static initializer, so it is set before any constructor copies it.
        defaultSubscriptionMode = SubscriptionMode.accept_all;
    }

    /**
     * Only onConnected and onError act. Both mark every cached presence unavailable, while retry,
     * close and failure events are ignored.
     */
    static class ConnectionHandler implements ChannelConnectionListener {
        final ElvavoRosterImpl rosterImpl;

        ConnectionHandler(ElvavoRosterImpl rosterImpl) {
            this.rosterImpl = rosterImpl;
        }

        @Override
        public void onConnected() {
            rosterImpl.sendUnavailablePresences();
        }

        @Override
        public void onError(Exception exception) {
            rosterImpl.sendUnavailablePresences();
        }

        @Override
        public void onRetry(int nextRetry) {
        }

        @Override
        public void onClosed() {
        }

        @Override
        public void onFailed(Exception exception) {
        }
    }

    static class RosterIQCallback implements ElvavoIQCallback {
        final ElvavoRosterImpl rosterImpl;
        private final ElvavoRosterSource source;
        private final ElvavoRosterPacket packet;

        public RosterIQCallback(ElvavoRosterImpl rosterImpl, ElvavoRosterSource source, ElvavoRosterPacket packet) {
            this.rosterImpl = rosterImpl;
            this.source = source;
            this.packet = packet;
        }

        @Override
        public void onResult(String packetId, ElvavoIQ result) {
            // Only a non-roster result completes here, reporting the version that was sent. A
            // ElvavoRosterPacket result gets no completion from this callback.
            if (!(result instanceof ElvavoRosterPacket)) {
                rosterImpl.notifyComplete(source, packet.version);
            }
        }

        @Override
        public void onError(ElvavoIQ error) {
            // Falls back to UNKNOWN when the error IQ carries no packet error.
            int errorCode = ElvavoError.UNKNOWN.getCode();
            ElvavoPacketError packetError = error.getPacketError();
            if (packetError != null)
                errorCode = packetError.getErrorCode();
            rosterImpl.notifyError(source, errorCode);
        }
    }

    /**
     * Handles pushed roster and block packets. Roster packets are stored in the order they arrive
     * (pushes for one contact, such as "none" then "to", must not overtake each other).
     */
    public static class RosterListener implements PacketListener {

        final ElvavoRosterImpl rosterImpl;

        RosterListener(ElvavoRosterImpl rosterImpl) {
            this.rosterImpl = rosterImpl;
        }

        @Override
        public void processPacket(Packet packet) {
            // run() is called directly rather than being queued, so storing finishes before
            // processPacket returns and the next packet is handled.
            if (packet instanceof ElvavoRosterPacket) {
                ElvavoRosterPacket rosterPacket = (ElvavoRosterPacket) packet;
                new StoreItemsTask(rosterImpl, rosterPacket).run();
            } else if (packet instanceof ElvavoBlockIQ) {
                ElvavoBlockIQ elvavoBlockIQ = (ElvavoBlockIQ) packet;
                switch (elvavoBlockIQ.getBlockType()) {
                    case unblock:
                        for (String jid : elvavoBlockIQ.getJids()) {
                            ManagedObjectFactory.BlockedUser.removeBlockedUser(jid);
                        }
                        break;
                    case block:
                    case blocklist:
                        // Only a blocklist result marks the blocked list as synced. Both block and
                        // blocklist only add records here and never delete existing ones.
                        if (ElvavoBlockIQ.BlockType.blocklist == elvavoBlockIQ.getBlockType()) {
                            ElvavoDatabase$User.blockedSynced.setBoolean(true);
                        }
                        // All jids are attached to one context and written with a single save.
                        ManagedObjectContext ctx = new ManagedObjectContext();
                        for (String jid : elvavoBlockIQ.getJids()) {
                            DBBlockedUser blkd = ManagedObjectFactory.newBlockedUser();
                            blkd.setJid(jid);
                            ctx.attach(blkd);
                        }
                        ctx.save();
                        break;
                }
            }
        }
    }

    static class StoreItemsTask implements Runnable {
        final ElvavoRosterImpl rosterImpl;
        private final ElvavoRosterPacket packet;

        public StoreItemsTask(ElvavoRosterImpl rosterImpl, ElvavoRosterPacket rosterPacket) {
            this.rosterImpl = rosterImpl;
            packet = rosterPacket;
        }

        @Override
        public void run() {
            Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask");

            final ElvavoPacketType packetType = packet.getPacketType();
            String versionCode = null;
            // The stored version is read before anything is written, so the comparisons and the
            // fallback results below use the value from before this packet.
            final String currentRosterVersion = ElvavoDatabase$Contact.rosterVersion.getString();
            String source = packet.getSource();
            ElvavoRosterSource rosterSource = ElvavoRosterSource.NATIVE;

            // Social rosters are not supported.
            if ("social".equalsIgnoreCase(source)) {
                throw new IllegalStateException("Unsupported roaster - social");
            } else {
                rosterSource = ElvavoRosterSource.NATIVE;
                versionCode = packet.getVersion();
            }

            // A packet with a null or empty version is processed only as a SET push, and any other
            // type completes with the stored version and stores nothing. A version equal to the
            // stored one also completes without changes. For example, with "0" stored, a RESULT
            // carrying "5" goes on to be stored.
            if (Strings.isNullOrEmpty(versionCode)) {
                Log.info(ElvavoRosterImpl.logTag, "Roster Version is null");
                if (ElvavoPacketType.SET.equals(packetType)) {
                    Log.info(ElvavoRosterImpl.logTag, "Add friend packet or profile update.");
                } else {
                    Log.info(ElvavoRosterImpl.logTag, "Ignore this packet");
                    rosterImpl.notifyComplete(rosterSource, currentRosterVersion);
                    return;
                }
            } else if (versionCode.equals(currentRosterVersion)) {
                Log.info(ElvavoRosterImpl.logTag, "Roster Version is the same:" + versionCode);
                rosterImpl.notifyComplete(rosterSource, currentRosterVersion);
                return;
            }

            // A RESULT reaching this point always carries a non-empty version, because one without
            // a version returned above. All stored users are deleted first, so the items in this
            // packet replace them.
            if (ElvavoPacketType.RESULT.equals(packetType)) {
                if ("native".equalsIgnoreCase(packet.source) && versionCode != null) {
                    Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask clear elvavo user");
                    ManagedObjectFactory$ElvavoUser.deleteAll();
                } else if ("social".equalsIgnoreCase(packet.source)) {
                    throw new IllegalStateException("Unsupported roaster - social");
                }
            }
            Log.debug("Roster Version:" + versionCode);
            Log.debug("Roster Saved Version:" + currentRosterVersion);

            // When an item's jid matches the current user, its name is kept as the user's status
            // text.
            String myJid = ElvavoDatabase$User.currentUser.getString();

            ManagedObjectContext moc = new ManagedObjectContext();
            // Reset clears the batch so it holds only this packet's changes until applyBatch
            // commits them.
            rosterImpl.storage.reset();
            for (ElvavoRosterItem rosterItem : packet.getItems()) {
                if (rosterItem.jid != null && rosterItem.jid.equals(myJid)) {
                    Log.debug(ElvavoRosterImpl.logTag, "Restored user status from ElvavoRosterImpl -- " + rosterItem.name);
                    ElvavoDatabase$User.status.setString(rosterItem.name);
                }

                if (rosterItem.subscription != null) {
                    // Subscriptions none, from and remove delete the contact, while to and both
                    // add it. For example, an item whose subscription changes from "to" to "from"
                    // is removed.
                    if (ElvavoRosterItem.Subscription.none == rosterItem.subscription
                            || ElvavoRosterItem.Subscription.from == rosterItem.subscription
                            || ElvavoRosterItem.Subscription.remove == rosterItem.subscription) {
                        Log.debug(ElvavoRosterImpl.logTag,
                                "StoreItemsTask remove entry subscription " + rosterItem.subscription.toString());
                        Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask remove entry jid " + rosterItem.jid);

                        rosterImpl.storage.removeEntry(rosterItem, moc);
                    } else if (ElvavoRosterItem.Subscription.to == rosterItem.subscription
                            || ElvavoRosterItem.Subscription.both == rosterItem.subscription) {
                        Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add entry subscription " + rosterItem.subscription.toString());
                        Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add entry jid " + rosterItem.jid);

                        // Only a null version falls back to the stored one. An empty version from
                        // a SET push is passed on as is.
                        final String storedVersion = versionCode == null ? ElvavoDatabase$Contact.rosterVersion.getString() : versionCode;

                        // Throwing here abandons the whole packet before applyBatch and save, and
                        // no listener hears completion or failure.
                        if (ElvavoRosterSource.SOCIAL.equals(rosterItem.source)) {
                            Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add social entry");
                            throw new IllegalStateException("Unsupported roaster - social");
                        } else {
                            Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add entry");
                            rosterImpl.storage.addEntry(rosterItem, storedVersion, moc);
                        }
                    }
                    // Items carrying a subscription skip the profile update.
                    continue;
                }

                // A profile that does not convert is skipped. Profiles are keyed by the item jid.
                if (rosterItem.userProfile != null) {
                    Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask save profile");
                    // Profiles are only considered for items without a subscription, because
                    // subscribed items continue above.
                    UserProfile up = rosterItem.userProfile.toUserProfile();

                    if (up == null) {
                        continue;
                    }

                    ManagedObjectFactory$UserProfile.updateUserProfile(rosterItem.jid, up, moc);
                }
            }

            // The storage batch is committed before the context save, and the version is written
            // only after both.
            rosterImpl.storage.applyBatch();
            moc.save();

            try {
                // The version is saved only after both commits, so an exception during storing
                // leaves the old version and the next fetch requests the same roster again.
                if (rosterSource == ElvavoRosterSource.NATIVE) {
                    if (versionCode != null) {
                        // An empty version from a SET push is stored as is. A null one leaves the
                        // stored version unchanged.
                        ElvavoDatabase$Contact.rosterVersion.setString(versionCode);
                    } else {
                        Log.error("Native roster without newVersionCode!!!");
                    }
                } else {
                    ElvavoDatabase$Social.facebookSyncTime.setLong(System.currentTimeMillis());
                }
            } catch (IllegalArgumentException e) {
                Log.warn("ElvavoConnect", e.getMessage(), e);
            }

            // Reports the new version when one was present, otherwise the version stored before
            // this packet.
            String resultVersion;
            if (versionCode != null) {
                resultVersion = versionCode;
            } else {
                resultVersion = currentRosterVersion;
            }
            rosterImpl.notifyComplete(rosterSource, resultVersion);
        }
    }

    /**
     * Read through getSubscriptionMode. Nothing in this class changes it after construction.
     */
    public enum SubscriptionMode {
        accept_all, reject_all, manual
    }
}
