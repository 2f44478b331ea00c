/*
 * Call states that a row in the on-hold list can show.
 */
package com.elvavo.elvavo.ui.call;

public enum WaitCallState {
        ACTIVE,
        HOLD,
        ERROR
    }
