/*
 * Posts a call request from the timer thread to the auto-call handler.
 */
package com.elvavo.elvavo.debug;

import java.util.TimerTask;

final class RedialTask extends TimerTask {

    @Override
    public void run() {
        AutoCallUtils.handler.sendEmptyMessage(Request.CALL_REQUEST);
    }
}
