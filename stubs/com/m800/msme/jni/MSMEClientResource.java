// Stand-in for MSMEClientResource, a server entry of the native MSME media engine's (libmsmeVie) configuration.
package com.m800.msme.jni;

public class MSMEClientResource {
    private String host;
    private int port;
    private String type;
    private String protocol;
    private String priority;

    private MSMEClientResource(StringMap params) {
        host = params.get("host");
        type = params.get("type");
        protocol = params.get("protocol");
        priority = params.get("priority");
        String portValue = params.get("port");
        port = portValue == null ? 0 : Integer.parseInt(portValue);
    }

    public static MSMEClientResource createResource(StringMap params) {
        return new MSMEClientResource(params);
    }

    public String host() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int port() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String type() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String protocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String priority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
