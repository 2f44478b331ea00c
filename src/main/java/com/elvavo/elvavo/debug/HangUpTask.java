/*
 * Posts a hang-up request from the timer thread to the auto-call handler.
 */
package com.elvavo.elvavo.debug;

import java.util.TimerTask;

final class HangUpTask extends TimerTask {

    @Override
    public void run() {
        AutoCallUtils.handler.sendEmptyMessage(Request.HANGUP_REQUEST);
    }
}
