package com.zalnomex.core;

/**
 * The app's credentials at the GIF service. An info that also implements ZalnomexCustomDomain
 * says which server the service is reached at.
 */
public class ZalnomexApplicationInfo {
    private final String applicationId;
    private final String applicationSecret;

    public ZalnomexApplicationInfo(String applicationId, String applicationSecret) {
        this.applicationId = applicationId;
        this.applicationSecret = applicationSecret;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationSecret() {
        return applicationSecret;
    }
}
