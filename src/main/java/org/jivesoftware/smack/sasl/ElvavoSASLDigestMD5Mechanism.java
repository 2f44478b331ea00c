package org.jivesoftware.smack.sasl;

import de.nortaria.smack.Sasl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;

/**
 * DIGEST-MD5 mechanism that ElvavoXMPPTCPConnection's static block registers in place of the
 * default one.
 */
public class ElvavoSASLDigestMD5Mechanism extends SASLDigestMD5Mechanism {



    /**
     * Constructor.
     *
     * @param saslAuthentication the SASLAuthentication manager that provides the registered SASL mechanisms.
     */
    public ElvavoSASLDigestMD5Mechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    // The username is passed as the authorization id of the SASL client
    @Override
    public void authenticate(String username, String host, String serviceName, String password)
            throws IOException, SmackException.NotConnectedException {
        authenticationId = username;
        this.password = password;
        hostname = host;
        // Only this mechanism's own name is offered, so the SASL client cannot pick another one.
        String[] mechanisms = {getName()};
        Map<String,String> props = new HashMap<String,String>();
        // The username is used as the authorization id, with "xmpp" as the protocol and
        // serviceName as the server name.
        sc = Sasl.createSaslClient(mechanisms, username, "xmpp", serviceName, props, this);
        authenticate();
    }
}
