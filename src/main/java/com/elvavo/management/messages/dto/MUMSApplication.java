/*
 * A bean for the app's registration record. Because of @KeepPublicClassMembers, ProGuard keeps the
 * public getters and setters under their names, and Jackson finds the JSON keys through those
 * names.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The app as the server registers it: its key, identifier and version.
 */
@KeepPublicClassMembers
public class MUMSApplication implements Serializable {

    private static final long serialVersionUID = 1004253568040674174L;

    private String applicationKey;
    private String identifier;
    /**
     * The version is held as three ints: version 2.5.1 is versionMajor 2, versionMinor 5 and
     * versionPatch 1. A part never set stays 0.
     */
    private int versionMajor;
    private int versionMinor;
    private int versionPatch;

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public int getVersionPatch() {
        return versionPatch;
    }

    public void setVersionPatch(int versionPatch) {
        this.versionPatch = versionPatch;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("applicationKey", applicationKey)
                .add("identifier", identifier)
                .add("versionMajor", versionMajor)
                .add("versionMinor", versionMinor)
                .add("versionPatch", versionPatch)
                .toString();
    }
}
