/*
 * Acts on auto-call messages on the handler's thread: call requests dial the stored target, and
 * hang-up requests hang up any active call and queue the next dial.
 */
package com.elvavo.elvavo.debug;

import android.os.Handler;
import android.os.Message;

final class AutoCallMessageCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case Request.CALL_REQUEST:
                AutoCallUtils.dialNumber(AutoCallUtils.getTargetNumber());
                break;
            case Request.HANGUP_REQUEST:
                AutoCallUtils.onCallDurationElapsed();
                break;
            default:
                break;
        }

        // Unknown codes are also reported as handled.
        return true;
    }
}
