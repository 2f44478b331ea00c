/*
 * Declares the room kinds, including INVALID, as a nested enum.
 */
package com.m800.sdk;

public interface IM800Room {
    public enum RoomType {
        NATIVE,
        SYSTEM_TEAM,
        SYSTEM_ASSISTANT,
        SMS,
        GROUP,
        INVALID,
    }
}
