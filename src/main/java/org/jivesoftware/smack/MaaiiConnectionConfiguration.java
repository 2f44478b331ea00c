package org.jivesoftware.smack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Connection configuration of the Elvavo channel: besides the Smack settings it holds the SSO
 * data that ElvavoXMPPTCPConnection puts on its opening stream header (token, signature,
 * capabilities, expires, capsig, nonce, application key), the connect timeout and the flags its
 * TLS trust manager reads.
 */
public class MaaiiConnectionConfiguration extends ConnectionConfiguration {

    private String ssoToken;
    private String applicationKey;
    private String signature;
    private String capabilities;
    private String expires;
    private String capsig;
    private String nonce;
    private int connectTimeout;
    private boolean verifyCertificates = true;
    private boolean channelActive = true;

    public MaaiiConnectionConfiguration(String host, int port) {
        super(host, port);
    }

    /** The XMPP domain (carrier); the user JID is username@serviceName/resource. */
    @Override
    public void setServiceName(String serviceName) {
        super.setServiceName(serviceName);
    }

    @Override
    public void setLoginInfo(String username, String password, String resource) {
        super.setLoginInfo(username, password, resource);
    }

    /** Full JID of the configured user, or null before the login info is set. */
    public String getFullJid() {
        if (getUsername() == null) {
            return null;
        }
        String jid = getUsername() + "@" + getServiceName();
        return getResource() == null ? jid : jid + "/" + getResource();
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getCapsig() {
        return capsig;
    }

    public void setCapsig(String capsig) {
        this.capsig = capsig;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /** Milliseconds allowed for the TCP connect; 0 or less leaves the socket factory's default. */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public boolean isVerifyCertificates() {
        return verifyCertificates;
    }

    public void setVerifyCertificates(boolean verifyCertificates) {
        this.verifyCertificates = verifyCertificates;
    }

    public boolean isChannelActive() {
        return channelActive;
    }

    public void setChannelActive(boolean channelActive) {
        this.channelActive = channelActive;
    }

    /**
     * Smack 4.0 opens the socket with createSocket(host, port), which has no timeout: with a
     * connect timeout set, the socket is created unconnected and connected with that timeout
     * (through the TLS factory for xmpps).
     */
    @Override
    public SocketFactory getSocketFactory() {
        final SocketFactory base = super.getSocketFactory();
        if (connectTimeout <= 0) {
            return base;
        }
        return new SocketFactory() {
            private Socket connect(InetSocketAddress address) throws IOException {
                // Smack's default (direct, no proxy) factory makes no unconnected sockets.
                Socket socket = base instanceof SSLSocketFactory ? base.createSocket() : new Socket();
                socket.connect(address, connectTimeout);
                return socket;
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return connect(new InetSocketAddress(host, port));
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                return connect(new InetSocketAddress(host, port));
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                return (base != null ? base : SocketFactory.getDefault()).createSocket(host, port, localHost, localPort);
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                return (base != null ? base : SocketFactory.getDefault()).createSocket(address, port, localAddress, localPort);
            }
        };
    }
}
