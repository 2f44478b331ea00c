/*
 * Reacts to incoming presence packets for one connection. Available and unavailable presences
 * update the connection's presence storage, keyed by bare JID, and are then passed to the
 * storage's registered listeners. Subscribe and unsubscribe requests are answered automatically
 * according to the roster's subscription mode. An available presence that carries a status also
 * saves that status to the user database, and updates the local user's own status when the sender
 * is this client's own JID and resource. Packets that are not presences are ignored.
 */
package com.elvavo.roster;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;

import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;

public class ElvavoPresenceHandler implements IElvavoPacketListener {
    
    /**
     * The handler keeps no state of its own; on every packet it reads the roster's subscription
     * mode and the presence storage through this connection.
     */
    private ElvavoConnectImpl connection = null;

    public ElvavoPresenceHandler(ElvavoConnectImpl connectionObject) {
        this.connection = connectionObject;
    }

    @Override
    public void onPacketReceived(String blockName, IElvavoPacket packet) {
        
        if (!(packet instanceof ElvavoPresence)) {
            return;
        }
        
        // Set only for available, unavailable and resourceless error presences, so subscription
        // traffic changes no stored state and reaches no listener.
        boolean notify = false;
        
        ElvavoPresence presence = (ElvavoPresence) packet;
        
        // The roster is cast to ElvavoRosterImpl. The mode is read once, so every branch below acts
        // on the same subscription mode.
        ElvavoRosterImpl.SubscriptionMode subscriptionMode = ((ElvavoRosterImpl) connection.getRoster()).getSubscriptionMode();
        
        String from = presence.getFrom();
        if (from == null) {
            Log.error("CANNOT GET FROM:" + presence.getXml());
            return;
        }
         
        // Strips the resource, e.g. "alice@host/phone" becomes "alice@host", so all resources of a
        // contact share one stored entry.
        String bareId = StringUtils.parseBareAddress(from);
        
        if (bareId == null) {
            Log.error("Cannot parse bare jid");
            return;
        }
        
        ElvavoPresence currentPresence = null;
        switch (presence.getType()) {
            case available:
                connection.getPresenceStorage().storePresenceFromPacket(bareId, presence);
                notify = true;
                 
                if (presence.getStatus() != null) {
                    // The full JID is passed so updateUserRecord can compare its resource against
                    // the current user name.
                    updateUserRecord(from, presence.getStatus());
                }
                break;
            case unavailable:
                connection.getPresenceStorage().removePresence(bareId);
                notify = true;
                break;
            // In manual mode a subscribe request is neither answered nor reported to listeners.
            case subscribe:
                if (subscriptionMode == ElvavoRosterImpl.SubscriptionMode.accept_all) {
                    currentPresence = new ElvavoPresence(ElvavoPresence.Type.subscribed);
                    currentPresence.setTo(presence.getFrom());
                    connection.sendPresence(currentPresence);
                } else if (subscriptionMode == ElvavoRosterImpl.SubscriptionMode.reject_all) {
                    currentPresence = new ElvavoPresence(ElvavoPresence.Type.unsubscribed);
                    currentPresence.setTo(presence.getFrom());
                    connection.sendPresence(currentPresence);
                }
                break;
            case unsubscribe:
                // Both accept_all and reject_all confirm an unsubscribe with unsubscribed; only
                // manual mode leaves it unanswered.
                if (subscriptionMode != ElvavoRosterImpl.SubscriptionMode.manual) {
                    currentPresence = new ElvavoPresence(ElvavoPresence.Type.unsubscribed);
                    currentPresence.setTo(presence.getFrom());
                    connection.sendPresence(currentPresence);
                }
                break;

            case error:
                // Only errors from a JID without a resource are stored and reported
                if("".equals(StringUtils.parseResource(from))) {
                    connection.getPresenceStorage().storePresenceFromPacket(from, presence);
                    notify = true;
                }
                break;
            default:
                break;
        }
        
        if (notify) {
            // Listeners get the original packet only after storage has been updated, so a listener
            // that calls isOnline sees the new state.
            notifyPresenceListeners(presence);
        }
        
    }
    
    private void notifyPresenceListeners(ElvavoPresence presence) {
        for (IElvavoPresenceListener listener : connection.getPresenceStorage().getListeners()) {
            listener.onPresenceChanged(presence);
        }
    }
    
    private void updateUserRecord(String jid, String status) {
        
        // Any exception here is logged at debug level and swallowed, so a database problem does
        // not interrupt presence handling.
        try {
            String bareId = StringUtils.parseBareAddress(jid);
            String resource = StringUtils.parseResource(jid);
            
            if (status == null || bareId == null) {
                return;
            }
            
            // Get Current User Jid
            String currentJid = ElvavoDatabase$User.currentUser.getString();
            String currentUserName = connection.getDaemon().getCurrentUserName();

            // Update our own status object
            if (bareId.equals(currentJid) && currentUserName.equalsIgnoreCase(resource)) {
                ElvavoDatabase$User.status.setString(status);
            }

            // Save to database
            ManagedObjectFactory$ElvavoUser.updateUserStatus(bareId, status);
        } catch (Exception e) {
            Log.debug("ElvavoConnect", e.getMessage(), e);
        }
        
    }
    
}
