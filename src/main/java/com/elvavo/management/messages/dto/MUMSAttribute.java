/*
 * The name/value pair used in several lists. Its public accessors are kept by
 * @KeepPublicClassMembers, so Jackson still finds "name" and "value" after ProGuard runs.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A name/value pair: profile fields, preferences, provisioning settings and allocation options all
 * travel as lists of these.
 */
@KeepPublicClassMembers
public class MUMSAttribute implements Serializable {

    private static final long serialVersionUID = 2869252520797511626L;

    protected String name;
    /**
     * Always a String whatever the setting means, so numbers and flags travel as text and the
     * reader must parse them.
     */
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("value", value)
                .toString();
    }
}
