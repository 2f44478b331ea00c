package com.elvavo.type;

/**
 * Client platform, sent as the profile attribute com.elvavo.user.profile.platform.
 */
public enum Platform {
    android("android"),
    ios("ios");

    private final String identifier;

    Platform(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
