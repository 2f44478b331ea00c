/*
 * Callbacks for audio mute changes and integer status changes.
 */
package com.m800.msme.api;

public interface M800AudioDelegate {
    void onMuteChanged(boolean muted);

    void onStatusChanged(int status);
}
