/*
 * Describes one agreement document by its name, version and URL. The three strings are set and
 * read through plain accessors with no validation, and toString lists them for logs.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A user agreement (terms, privacy policy) the app is provisioned with.
 */
@KeepPublicClassMembers
public class MUMSUserAgreement implements Serializable {

    private static final long serialVersionUID = 419110561483916216L;

    private String name;
    /**
     * A string, not a number, so plain text comparison misorders numeric versions: "10" sorts
     * before "9" as a string.
     */
    private String version;
    /**
     * Kept as a string; nothing here checks that it is a well-formed URL.
     */
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("version", version)
                .add("url", url)
                .toString();
    }
}
