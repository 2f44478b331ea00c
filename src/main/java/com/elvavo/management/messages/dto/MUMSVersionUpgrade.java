/*
 * Describes an offered app version as three integer parts plus a flag marking it critical. The
 * parts are separate primitives with direct accessors, so they default to 0. No ordering logic
 * lives here, so any version comparison must be done by the caller. toString prints all four
 * fields.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A newer app version the server offers. A critical upgrade is offered again even after the user
 * ignored it.
 */
@KeepPublicClassMembers
public class MUMSVersionUpgrade implements Serializable {

    private static final long serialVersionUID = 1078441737819969383L;

    /**
     * Three int fields rather than one string, so 1.10.0 keeps minor 10 as a number instead of
     * being compared as text.
     */
    private int major;
    private int minor;
    private int patch;
    /**
     * A primitive, so an upgrade is non-critical unless setCritical(true) is called.
     */
    private boolean critical;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("major", major)
                .add("minor", minor)
                .add("patch", patch)
                .add("critical", critical)
                .toString();
    }
}
