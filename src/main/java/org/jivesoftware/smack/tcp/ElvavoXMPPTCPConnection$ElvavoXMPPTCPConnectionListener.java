package org.jivesoftware.smack.tcp;

/**
 * Called from the connection's SASL and SSO packet handlers. In onSsoSuccess, sort is the packet
 * value the connection logs as time.
 */
public interface ElvavoXMPPTCPConnection$ElvavoXMPPTCPConnectionListener {

    void onConnectionError(ElvavoXMPPTCPConnection connection, Exception e);

    void onSsoSuccess(ElvavoXMPPTCPConnection connection, String newToken, String sort);
}
