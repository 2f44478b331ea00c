/*
 * Maps the M800 SDK audio route onto the app's own enum, where each value has an integer level.
 * EARPIECE becomes PHONE, and any other route maps to UNDEFINED (-1).
 */
package com.elvavo.elvavo.call;

import com.m800.msme.api.M800AudioRoutes;

public enum AudioRoute {
    UNDEFINED(-1),
    BLUETOOTH(0),
    SPEAKER(1),
    PHONE(2);

    private int level;

    AudioRoute(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public static AudioRoute fromM800Route(M800AudioRoutes route) {
        switch (route) {
            case BLUETOOTH:
                return BLUETOOTH;
            case SPEAKER:
                return SPEAKER;
            case EARPIECE:
                return PHONE;
        }

        return UNDEFINED;
    }
}
