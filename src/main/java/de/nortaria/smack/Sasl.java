package de.nortaria.smack;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * Entry point of the SASL client factories for the Smack mechanisms. The platform's
 * javax.security.sasl provider supplies the clients (DIGEST-MD5 among them).
 */
public class Sasl {

    private Sasl() {
    }

    public static SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol,
            String serverName, Map<String, ?> props, CallbackHandler cbh) throws SaslException {
        return javax.security.sasl.Sasl.createSaslClient(mechanisms, authorizationId, protocol, serverName, props, cbh);
    }
}
