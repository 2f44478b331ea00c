/*
 * Builds and posts a notification for a channel room in two phases. execute2 starts an AsyncTask
 * whose background step loads the room through a new ManagedObjectContext, gets the channel icon,
 * thumbnail and notification id from ChannelNotificationManager, and derives the vibrate and
 * silent flags. Its result step runs on the main thread and passes the result to
 * NotificationSender unless the room is silent. Subclasses supply formatText and may override
 * formatTitle and isOnlyOnce.
 */
package com.elvavo.elvavo.notification.channel.request;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.channel.ChannelNotificationManager;
import com.elvavo.elvavo.notification.channel.common.NotificationRequest;
import com.elvavo.elvavo.notification.channel.common.NotificationSender;
import com.elvavo.elvavo.notification.channel.result.ChannelNotificationResult;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

/**
 * Base request that builds a channel notification in the background and sends it to the status bar
 */
public abstract class ChannelNotificationRequest implements NotificationRequest {

    private static final String TAG = ChannelNotificationRequest.class.getSimpleName();

    protected String name;
    protected String roomId;
    private int notificationType;
    private ChannelNotificationManager manager;
    private NotificationSender sender;
    protected Context context;
    protected Resources resources;

    /**
     * Carries the three values the constructor copies into fields.
     */
    public static class ChannelInfo {
        public final String name;
        public final String roomId;
        public final int notificationType;

        public ChannelInfo(String name, String roomId, int notificationType) {
            this.name = name;
            this.roomId = roomId;
            this.notificationType = notificationType;
        }
    }

    public ChannelNotificationRequest(ChannelInfo info, NotificationSender sender, ChannelNotificationManager manager, Context context) {
        this.name = info.name;
        this.roomId = info.roomId;
        this.manager = manager;
        this.notificationType = info.notificationType;
        this.sender = sender;
        this.context = context;
        // Resources are taken from the context once, for subclasses to use when formatting text.
        this.resources = context.getResources();
    }

    @Override
    public void execute2() {
        // A new task per call, since an AsyncTask instance can be executed only once.
        new ChannelTask().execute();
    }

    /**
     * With the default false, show posts again for an id already active; a subclass returning true
     * suppresses a repeat while the id is in the active store.
     */
    public boolean isOnlyOnce() {
        return false;
    }

    protected ChannelNotificationResult createResult(String name, Bitmap channelIcon, Bitmap avatarBitmap, int id, boolean vibrate, boolean slient) {

        // Title and text go through the overridable formatters; the text formatter receives the
        // room id as well as the name.
        ChannelNotificationResult result = new ChannelNotificationResult(formatTitle(name), channelIcon, avatarBitmap, formatText(roomId, name), id, vibrate, slient);

        Log.debug(TAG, " onCreateResult: " + result);

        return result;
    }

    protected String formatTitle(String name) {
        return name;
    }

    /**
     * Used to format the notification text.
     *
     * @param roomId  id of the channel room
     * @param name    name of the channel
     * @return the notification text
     */
    protected abstract String formatText(String roomId, String name);

    private class ChannelTask extends AsyncTask<Void, Void, ChannelNotificationResult> {

        @Override
        protected ChannelNotificationResult doInBackground(Void... params) {
            return buildResult(params);

        }

        protected ChannelNotificationResult buildResult(Void... params) {
            ManagedObjectContext moc = new ManagedObjectContext();
            DBChannelChatRoom channelChatRoom = ElvavoCCC.getChannelChatRoom(moc, roomId);
            Bitmap channelIcon = manager.getChannelIcon(roomId);
            Bitmap avatarBitmap = manager.getChannelThumbnail(roomId);
            // A room not found in the database counts as not silent.
            boolean transientRoom = channelChatRoom != null && channelChatRoom.isSilent();
            // Parsed as (silent or (room found and alerts off)) ? false : true. A silent room
            // gives vibrate false; a found room with alerts off gives false; alerts on or no room
            // gives true.
            boolean vibrateOn = transientRoom || channelChatRoom != null && !channelChatRoom.isAlertEnabled() ? false : true;

            // The notification id comes from the manager, keyed by the request's notification type
            // and the room id.
            return createResult(name, channelIcon, avatarBitmap, manager.getNotificationId(notificationType, roomId), vibrateOn, transientRoom);
        }

        @Override
        protected void onPostExecute(ChannelNotificationResult result) {
            sendNotification(result);
        }

        protected void sendNotification(ChannelNotificationResult result) {
            // A silent room's result is dropped: nothing is posted and the active-id store is left
            // unchanged.
            if (!result.silent) {
                // A fresh Builder is created for each send because build can be called only once
                // per builder.
                NotificationSender.NotificationInfo notificationInfo = new NotificationSender.NotificationInfo.Builder()
                        .setNotificationId(result.notificationId)
                        .setOnlyOnce(isOnlyOnce())
                        .setTitle(result.title)
                        .setIcon(result.icon)
                        .setText(result.text)
                        .setAvatar(result.avatar)
                        .setVibrate(result.vibrate)
                        .setRoomId(roomId)
                        .setContentOption(MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHANNEL) // specify the initial lobby
                        .build();

                sender.show(notificationInfo);
            }

        }
    }
}
