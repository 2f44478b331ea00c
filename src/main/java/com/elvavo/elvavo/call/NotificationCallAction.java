/*
 * Enumerates the call notification actions, each pairing an action id with a drawable, and chooses
 * the button label string for each action.
 */
package com.elvavo.elvavo.call;

import com.welvetra.wispiapp.R;

public enum NotificationCallAction {
    ACCEPT(151, R.drawable.notifications_accept),
    /**
     * Shares the id 151 and the icon with ACCEPT, so the two constants differ only by identity.
     */
    ACCEPT_PERMISSION(151, R.drawable.notifications_accept),
    DECLINE(152, R.drawable.notifications_hangup),
    PENDING_ANSWER(0, 0);

    private final int actionCallId;
    private final int notificationRes;

    private NotificationCallAction(int actionCallId, int notificationRes) {
        this.actionCallId = actionCallId;
        this.notificationRes = notificationRes;
    }

    public int getActionCallId() {
        return actionCallId;
    }

    public int getNotificationRes() {
        return notificationRes;
    }

    /**
     * ACCEPT and ACCEPT_PERMISSION always get the answer label; DECLINE and PENDING_ANSWER get
     * hang-up only when callTarget is 1, and decline for any other value.
     */
    public int getButtonTextRes(int callTarget) {
        if (this == ACCEPT || this == ACCEPT_PERMISSION) {
            return R.string.ANSWER;
        } else {
            if (callTarget == 1) {
                return R.string.hang_up;
            } else {
                return R.string.call_state_decline;
            }
        }
    }
}
