/*
 * Task built from a push notification bundle that, once run, reports a new channel post through
 * ElvavoCCC.
 */
package com.elvavo.elvavo.main.xmppauth;

import android.os.Bundle;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.notification.ElvavoPushNotificationType;

public class FromGCMChannelPostTask implements OnXMPPAuthenticatedTask {
    private static final String TAG = "FromGCMChannelPostTask";

    private final String channelId;
    private final String postId;
    private final ElvavoPushNotificationType pushType;

    public FromGCMChannelPostTask(Bundle bundle, ElvavoPushNotificationType pushType) {
        Log.debug(TAG, "Task created");
        // Reads keys c and p; either may be null if the bundle lacks it, which execute checks
        // before notifying.
        channelId = bundle.getString("c");
        postId = bundle.getString("p");
        this.pushType = pushType;
    }

    @Override
    public void execute() {
        Log.debug(TAG, "Task is executing...");
        if(channelId != null && postId != null) {
            ElvavoCCC.notifyNewPost(channelId, postId, pushType);
        } else {
            Log.error("not  executed: channelId = " + channelId + ", postId =  " + postId);
        }
    }

    @Override
    public int getPriority() {
        // Priority 0 leaves pending tasks in place when enqueued, unlike priority 1.
        return 0;
    }
}
