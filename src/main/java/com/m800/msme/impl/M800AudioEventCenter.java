/*
 * Keeps one process-wide list of audio delegates, filled only through addDelegate and read by the
 * two notifyDelegates overloads, which differ only in the argument type that selects the event.
 */
package com.m800.msme.impl;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800AudioDelegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes audio events to every M800AudioDelegate: bluetooth headset changes as onMuteChanged and
 * audio focus changes as onStatusChanged. A delegate that throws does not stop the others.
 */
public class M800AudioEventCenter {
    private static final String TAG = "M800AudioEventCenter";
    private static final M800AudioEventCenter instance = new M800AudioEventCenter();

    /**
     * Copy-on-write, so each notify loop walks a snapshot and a delegate added during a callback
     * does not disturb it; delegates are never removed here.
     */
    private final List<M800AudioDelegate> delegates = new CopyOnWriteArrayList<M800AudioDelegate>();

    public static M800AudioEventCenter getInstance() {
        return instance;
    }

    private M800AudioEventCenter() {
    }

    public void addDelegate(M800AudioDelegate delegate) {
        // A delegate already present by equals is skipped, so it is called once per event; null is
        // ignored.
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void notifyDelegates(boolean bluetoothHeadsetConnected) {
        for (M800AudioDelegate delegate : delegates) {
            try {
                delegate.onMuteChanged(bluetoothHeadsetConnected);
            } catch (Exception e) {
                Log.error(TAG, "bluetooth change: delegate failed", e);
            }
        }
    }

    public void notifyDelegates(int audioFocusChange) {
        for (M800AudioDelegate delegate : delegates) {
            try {
                delegate.onStatusChanged(audioFocusChange);
            } catch (Exception e) {
                Log.error(TAG, "audio focus change: delegate failed", e);
            }
        }
    }
}
