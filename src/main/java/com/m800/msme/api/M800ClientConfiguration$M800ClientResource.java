package com.m800.msme.api;

/**
 * One server the engine may use (an SBC or SBC_PUSH allocation at a priority). The port is an int.
 */
public abstract class M800ClientConfiguration$M800ClientResource {
    public abstract String getHost();

    public abstract void setHost(String host);

    public abstract int getPort();

    public abstract void setPort(int port);

    public abstract String getType();

    public abstract void setType(String type);

    public abstract String getProtocol();

    public abstract void setProtocol(String protocol);

    public abstract String getPriority();

    public abstract void setPriority(String priority);
}
