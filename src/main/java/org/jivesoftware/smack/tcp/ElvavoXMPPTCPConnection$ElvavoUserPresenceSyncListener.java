package org.jivesoftware.smack.tcp;

/**
 * Backs isUserPresent and setUserPresence. The connection keeps no presence state of its own.
 */
public interface ElvavoXMPPTCPConnection$ElvavoUserPresenceSyncListener {
    void setPresence(boolean toPresent);
    boolean isPresent();
}
