/*
 * Wraps one backup notification in a container for the notification system. The container and its
 * single item both use id 66 under group key GROUP_KEY_BACKUP. Every container built here
 * therefore targets the same notification id.
 */
package com.elvavo.elvavo.backup.task;

import com.elvavo.elvavo.backup.model.BackupHolder;
import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainerTask;

import java.util.Collections;

/**
 * Builds the notification for a backup from the holder's title, message, click intent and progress.
 */
public class ServiceBackupTask extends NotificationContainerTask {
    private final BackupHolder holder;

    public ServiceBackupTask(BackupHolder holder) {
        this.holder = holder;
    }

    @Override
    public NotificationContainer createContainer() {
        NotificationItem item = createNotificationItem();

        return new NotificationContainer.Builder("GROUP_KEY_BACKUP", 66)
                .setNotificationItems(Collections.singletonList(item))
                .setContentState(NotificationContainer.ContentState.NEW)
                .build();
    }

    private NotificationItem createNotificationItem() {
        // Built fresh on each call, so it reflects the holder's title, message, intent and
        // progress values at that moment.
        return new NotificationItem.Builder(66, holder.title, holder.message, holder.pendingIntent)
                .setChannelItem(new NotificationChannelItem(NotificationChannelType.BACKUP))
                .setOnlyAlertOnce(false)
                .setPreviewScreen(NotificationItem.PreviewScreen.NEVER)
                .setLed(holder.progressMax, holder.progress, holder.indeterminate)
                .build();
    }
}
