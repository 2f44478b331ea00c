/*
 * Timer task that, when run, asks the manager's call receiver to delete call-log entries for the
 * phone number it was created with.
 */
package com.m800.phoneverification.impl;

import java.util.TimerTask;

class CallLogDeleteTask extends TimerTask {

    final VerificationManagerImpl outer;

    final String phoneNumber;

    CallLogDeleteTask(VerificationManagerImpl outer, String phoneNumber) {
        this.outer = outer;

        this.phoneNumber = phoneNumber;
    }

    public void run() {
        outer.callReceiver.deleteCallLog(phoneNumber);
    }
}
