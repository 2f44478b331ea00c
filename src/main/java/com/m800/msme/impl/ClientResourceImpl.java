package com.m800.msme.impl;

import com.m800.msme.api.M800ClientConfiguration$M800ClientResource;
import com.m800.msme.jni.MSMEClientResource;
import com.m800.msme.jni.StringMap;

/**
 * Getters and setters do not pair by name. getLabel/setLabel use host and getSize/setSize use
 * port. setDescription writes the type that getPath reads, setPath writes the protocol that getUrl
 * reads, and setUrl writes the priority that getChecksum reads.
 */
public class ClientResourceImpl extends M800ClientResource {

    private final MSMEClientResource nativeResource;

    /**
     * The native resource starts from an empty parameter map; fields are filled in through the
     * setters.
     */
    public ClientResourceImpl() {
        StringMap params = new StringMap();
        nativeResource = MSMEClientResource.createResource(params);
    }

    protected MSMEClientResource getNativeResource() {
        return nativeResource;
    }

    @Override
    public String getLabel() {
        return nativeResource.host();
    }

    @Override
    public void setLabel(String label) {
        nativeResource.setHost(label);
    }

    @Override
    public int getSize() {
        return nativeResource.port();
    }

    @Override
    public void setSize(int size) {
        nativeResource.setPort(size);
    }

    @Override
    public String getPath() {
        return nativeResource.type();
    }

    @Override
    public void setDescription(String description) {
        nativeResource.setType(description);
    }

    @Override
    public String getUrl() {
        return nativeResource.protocol();
    }

    @Override
    public void setPath(String path) {
        nativeResource.setProtocol(path);
    }

    @Override
    public String getChecksum() {
        return nativeResource.priority();
    }

    @Override
    public void setUrl(String url) {
        nativeResource.setPriority(url);
    }
}
