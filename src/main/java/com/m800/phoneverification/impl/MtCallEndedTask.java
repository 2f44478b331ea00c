/*
 * Runs after a missed incoming call plus the manager's call-end delay and tells the controller, if
 * one still exists, to start its timeout with the call's aak value.
 */
package com.m800.phoneverification.impl;

import java.util.TimerTask;

class MtCallEndedTask extends TimerTask {
     final VerificationManagerImpl outer;
    final long aak;

    MtCallEndedTask(VerificationManagerImpl outer, long aak) {
        this.outer = outer;

        this.aak = aak;
    }

    public void run() {
        if (outer.controller != null) {
            outer.controller.startTimeout(aak);
        }
    }
}
