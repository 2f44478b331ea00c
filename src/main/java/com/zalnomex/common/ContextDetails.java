package com.zalnomex.common;

/**
 * Where a media request comes from (a screen or feature), passed along with media loads so that
 * they can be told apart.
 */
public class ContextDetails {
    private final String origin;

    public ContextDetails(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }

    @Override
    public String toString() {
        return "ContextDetails{" + origin + "}";
    }
}
