/*
 * Refreshes app-wide state once run. It schedules an FCM token upload, updates the rate table when
 * required and syncs group data. It also resends displayed receipts in the background, syncs
 * subscribed channels and refreshes a domain.
 */
package com.elvavo.elvavo.main.xmppauth;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.push.UploadFcmTokenTask;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.RateTableManager;

public class SyncAllTask implements OnXMPPAuthenticatedTask {
    private static final String TAG = "SyncAllTask";

    public SyncAllTask() {
        Log.debug(TAG, "Task created");
    }

    @Override
    public void execute() {
        Log.debug(TAG, "Task is executing...");
        final ApplicationClass application = ApplicationClass.getInstance();

        new UploadFcmTokenTask(application).scheduleTokenUpload();

        if (RateTableManager.isRateUpdateRequired()) {
            RateTableManager.startUpdate(application);
        }

        // The config flag picks paged group-info sync over membership sync; both are called with
        // false.
        if (ConfigUtils.isPagingFetchGroupInfoEnabled()) {
            ElvavoMUC.syncGroupInfo(false);
        } else {
            ElvavoMUC.syncMembership(false);
        }

        // Receipts are resent on the service executor, not on the thread running execute.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ElvavoChatRoom.resendDisplayedReceipts();
            }
        });

        ChannelChatRoomManager.getInstance().syncSubscribedChannels();
        application.refreshZalnomexDomain();
    }

    @Override
    public int getPriority() {
        // Priority 1 makes the manager drop every pending task when this one is enqueued.
        return 1;
    }
}
