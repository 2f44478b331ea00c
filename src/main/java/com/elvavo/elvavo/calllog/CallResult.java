/*
 * Turns call termination codes into the outcome stored in the call log.
 */
package com.elvavo.elvavo.calllog;

import com.elvavo.elvavo.call.TerminateCodeEnum;

public enum CallResult {
    Normal,
    Canceled,
    Rejected,
    Missed;

    /**
     * Three codes have their own outcome; every other code counts as Canceled.
     */
    public static CallResult fromTerminateCode(TerminateCodeEnum terminateCode) {
        switch (terminateCode) {
            case NO_ERROR:
                return Normal;
            case Declined:
                return Rejected;
            case CallEngineMissed:
                return Missed;
            default:
                return Canceled;
        }
    }

}
