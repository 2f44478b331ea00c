/*
 * Wraps one native client resource, created with an empty parameter map, and exposes its host,
 * port, type, protocol and priority as plain accessors. Every getter and setter passes straight
 * through to the native object, so no value is stored on the Java side and reads reflect whatever
 * the native object currently holds.
 */
package com.m800.msme.impl;

import com.m800.msme.api.M800ClientConfiguration;
import com.m800.msme.jni.MSMEClientResource;
import com.m800.msme.jni.StringMap;

/**
 * Each field is read from and written to one native MSMEClientResource.
 */
public class ClientResourceImpl extends M800ClientConfiguration.M800ClientResource {

    private final MSMEClientResource nativeResource;

    /**
     * The empty StringMap gives createResource no initial parameters, so the fields are filled in
     * afterwards through the setters.
     */
    public ClientResourceImpl() {
        StringMap params = new StringMap();
        nativeResource = MSMEClientResource.createResource(params);
    }

    protected MSMEClientResource getNativeResource() {
        return nativeResource;
    }

    @Override
    public String getHost() {
        return nativeResource.host();
    }

    @Override
    public void setHost(String host) {
        nativeResource.setHost(host);
    }

    @Override
    public int getPort() {
        return nativeResource.port();
    }

    @Override
    public void setPort(int port) {
        nativeResource.setPort(port);
    }

    @Override
    public String getType() {
        return nativeResource.type();
    }

    @Override
    public void setType(String type) {
        nativeResource.setType(type);
    }

    @Override
    public String getProtocol() {
        return nativeResource.protocol();
    }

    @Override
    public void setProtocol(String protocol) {
        nativeResource.setProtocol(protocol);
    }

    @Override
    public String getPriority() {
        return nativeResource.priority();
    }

    @Override
    public void setPriority(String priority) {
        nativeResource.setPriority(priority);
    }
}
