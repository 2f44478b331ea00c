/*
 * Value holder for a server's host, port and protocol. Port is kept as text, and only protocol can
 * change after construction.
 */
package com.elvavo.channel;

public class XMPPServerInfo {
    private String host;
    private String port;
    private String protocol;

    /**
     * Leaves all three fields null, and toString prints them as null.
     */
    protected XMPPServerInfo() {

    }

    public XMPPServerInfo(String host, String port, String protocol) {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return "[ " + "XMPPServerInfo: " + "host: " + host + ", port: " + port + ", protocol: "
                + protocol + "]";
    }
}
