/*
 * Audio output routes, each paired with a lowercase string that getValue returns.
 */
package com.m800.msme.api;

public enum M800AudioRoutes {
    EARPIECE("earpiece"),
    SPEAKER("speaker"),
    BLUETOOTH("bluetooth"),
    UNKNOWN("unknown");
    
    private String routeValue;

    private M800AudioRoutes(String routeValue) {
        this.routeValue = routeValue;
    }

    public String getValue() {
        return this.routeValue;
    }
}
