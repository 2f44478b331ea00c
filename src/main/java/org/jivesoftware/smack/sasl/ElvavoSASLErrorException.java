package org.jivesoftware.smack.sasl;

import org.jivesoftware.smack.packet.MaaiiSSOPacket;

/**
 * Carries either a SASL failure or an SSO failure packet. getSSOFailurePacket returns null when
 * the exception was built from a SASL failure.
 */
public class ElvavoSASLErrorException extends SASLErrorException {

    private final MaaiiSSOPacket mSSOFailurePacket;

    /**
     * Creates a new asynchronous SASL Error exception.
     *
     * @param mechanism   the mechanism.
     * @param saslFailure the SASLFailure stanza as defined in RFC6120 6.5.
     */
    public ElvavoSASLErrorException(String mechanism, SASLMechanism.SASLFailure saslFailure) {
        super(mechanism, saslFailure);
        mSSOFailurePacket = null;
    }

    /**
     * Creates a new asynchronous SASL Error exception.
     *
     * @param mechanism   the mechanism.
     * @param ssoFailurePacket the SSOPacket stanza.
     */
    public ElvavoSASLErrorException(String mechanism, MaaiiSSOPacket ssoFailurePacket) {
        // This path has no SASL failure stanza, so the superclass gets null.
        super(mechanism, null);
        mSSOFailurePacket = ssoFailurePacket;
    }

    public MaaiiSSOPacket getSSOFailurePacket() {
        return mSSOFailurePacket;
    }
}
