package com.elvavo.roster;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.ChannelConnectionListener;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.ElvavoJid;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.channel.packet.ElvavoPresence$Type;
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

/**
 * Roster backed by the channel and local storage. Listeners are held weakly, and presences are
 * keyed by jid, then by resource.
 */
public class ElvavoRosterImpl implements ElvavoRoster {

    static final String logTag = "ContactSync - " + ElvavoRosterImpl.class.getSimpleName();

    /**
     * Weak references mean a listener dropped elsewhere disappears on its own. getListeners skips
     * cleared entries.
     */
    private final Set<WeakReference<IElvavoRosterListener>> listeners = Sets.newCopyOnWriteArraySet();
    ElvavoRosterStorage storage = null;
    private ElvavoRosterImpl$SubscriptionMode subscriptionMode;
    private final Map<String, Map<String, ElvavoPresence>> presences = Maps.newConcurrentMap();
    private final IElvavoConnect connection;
    private final ElvavoRosterImpl$RosterListener rosterListener;
    private ChannelConnectionListener connectionListener;
    private boolean rosterInProgress;

    public ElvavoRosterImpl(IElvavoConnect connect) {
        connectionListener = null;
        rosterInProgress = false;
        subscriptionMode = defaultSubscriptionMode;
        connection = connect;
        storage = new ElvavoRosterStorage(ElvavoDatabase$SDKConfiguration.nativeContactIntegrationEnabled.getBoolean());
        connectionListener = new ElvavoRosterImpl$ConnectionHandler(this);
        // Seeds version "0" when none is stored, so the first fetch sends a version string rather
        // than null.
        if (ElvavoDatabase$Contact.rosterVersion.getString() == null) {
            ElvavoDatabase$Contact.rosterVersion.setString("0");
        }

        rosterListener = new ElvavoRosterImpl$RosterListener(this);
    }

    public ElvavoRosterImpl$RosterListener getRosterListener() {
        return rosterListener;
    }

    public synchronized ElvavoRosterImpl$SubscriptionMode getSubscriptionMode() {
        return subscriptionMode;
    }

    /**
     * Returns a fresh set of live listeners. Callbacks iterate this copy, so a listener may add or
     * remove listeners while being notified.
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
     * For every stored jid and resource, feeds an unavailable presence from that full jid into the
     * presence handler. The connection handler calls this on connect and on error.
     */
    final void sendUnavailablePresences() {
        ElvavoPresence presence = new ElvavoPresence();
        presence.setType(ElvavoPresence$Type.unavailable);
        for (String jid : presences.keySet()) {
            final Map<String, ElvavoPresence> presenceMap = presences.get(jid);
            // A jid whose resource map is missing is skipped.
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
        // Duplicates are ignored. Equality is checked against live referents only.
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
        // Matches are collected first and removed after the loop, so the set is not changed while
        // it is iterated. Cleared references met before the match are purged too. The break leaves
        // any after it.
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
     * Returns the sendIQ code, or NOT_CONNECTED_SERVER when the channel is null or
     * unauthenticated. In that case listeners get a failure with no start event.
     */
    private synchronized int fetchRoster(ElvavoChannel connection) {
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

        // errorCode stays UNKNOWN until sendIQ returns. If anything throws first, the finally
        // block still reports a failure.
        try {
            notifyStart(ElvavoRosterSource.NATIVE);
            ElvavoRosterPacket rosterPacket = new ElvavoRosterPacket();
            rosterPacket.setVersion(ElvavoDatabase$Contact.rosterVersion.getString());
            errorCode = connection.sendIQ(rosterPacket, new ElvavoRosterImpl$RosterIQCallback(this, ElvavoRosterSource.NATIVE, rosterPacket));
            return errorCode;
        } finally {
            // Only a failed send is reported here. Success is reported later by the IQ callback or
            // StoreItemsTask.
            if (errorCode != ElvavoError.NO_ERROR.getCode())
                notifyError(ElvavoRosterSource.NATIVE, errorCode);
        }
    }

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

    /**
     * accept_all is the mode every new roster starts with.
     */
    private static final ElvavoRosterImpl$SubscriptionMode defaultSubscriptionMode;

    static {
        defaultSubscriptionMode = ElvavoRosterImpl$SubscriptionMode.accept_all;
    }
}
