package com.elvavo.elvavo.notification.im;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.util.Pair;

import com.google.common.collect.Lists;
import com.m800.sdk.IM800Room;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationAction;
import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import android.text.TextUtils;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.StringUtil;

public class MessagesFactory {

    private static MessagesFactory instance;

    public static MessagesFactory getInstance() {
        if (instance == null) {
            instance = new MessagesFactory();
        }
        return instance;
    }

    /**
     * The room must be a key of holder.roomMessages with a non-empty list, because messages.get(0)
     * below throws on an empty list.
     */
    public NotificationItem buildMessagesNotification(MessagesHolder holder) {
        // General
        Context context = ApplicationClass.getInstance().getApplicationContext();
        ElvavoChatRoom room = holder.room;
        boolean isGroup = room.getRoomType() == IM800Room.RoomType.GROUP;
        // A group counts as smart once it has enough pending messages. With 2 messages it is smart
        // on Oreo or later, but not on earlier versions, where it needs 3 or more.
        boolean isSmartGroup = room.isGroupEnabled() && meetsGroupThreshold(holder.roomMessages.get(room).size());

        // Message info
        List<ElvavoMessage> messages = holder.roomMessages.get(room);
        // On Nougat or later (non-system), each room gets its own id from its room id's hash, so
        // rooms show separate notifications. Otherwise every room shares 48, so a new notification
        // replaces the previous one, including the aggregated notification.
        int notificationId = notificationIdFor(holder.room);
        String contentTitle = buildNotificationTitle(context, messages, room);
        // The first message in the list is the one shown as the body, and its date becomes the
        // notification timestamp.
        String contentText = buildContentText(messages.get(0), null, isGroup, isGroup);
        PendingIntent pendingIntent = createPendingIntent(notificationId, room.getRoomId());
        NotificationItem.Builder builder = new NotificationItem.Builder(notificationId, contentTitle, contentText, pendingIntent);
        // The SMART channel is reset before the builder is assigned to it.
        if (isSmartGroup) {
            NotificationManager.getInstance().resetChannel(NotificationChannelType.SMART);
        }
        NotificationChannelType channelItem = isGroup
                ? isSmartGroup ? NotificationChannelType.SMART : NotificationChannelType.GROUPS
                : NotificationChannelType.PRIVATE;
        long messageTimestamp = latestMessageTimestamp(messages);
        builder.setChannelItem(new NotificationChannelItem(channelItem))
                .setInboxLines(buildMessageLines(messages, isGroup))
                .setActions(buildActions(context, room, notificationId))
                .setSummaryText(buildSummaryText(context, messages.size()))
                .setEffects(new NotificationMessageEffect(room, messages.size()))
                .setPopupOption(popupOptionsFor(room.getRoomType()))
                .setTimestamp(messageTimestamp)
                .setDeleteIntent(NotificationUtils.createDismissPendingIntent(notificationId, "com.elvavo.message.last.cancelled.timestamp", messageTimestamp));

        // isSmartGroup already implies isGroupEnabled, so this runs for every smart group. Their
        // content is never previewed.
        if (isGroup && room.isGroupEnabled() && isSmartGroup) {
            builder.setPreviewScreen(NotificationItem.PreviewScreen.NEVER);
        }

        // The photo is only non-null for a single message with a decodable media file. In every
        // other case the room avatar is used as the large icon.
        Bitmap messagePhoto = loadSingleMessageImage(holder);
        if (NotificationsPrefStore.isPreviewEnabled(isGroup) && messagePhoto != null) {
            builder.setLargeIcon(messagePhoto);
        } else {
            setRoomAvatar(builder, holder.room);
        }

        return builder.build();
    }

    private boolean meetsGroupThreshold(int drawableId) {
        if (DeviceInfoUtil.isOreoOrLater()) {
            return drawableId >= 2;
        } else {
            return drawableId > 2;
        }
    }

    public NotificationItem buildAggregatedNotification(MessagesHolder holder) {
        // General
        Context context = ApplicationClass.getInstance().getApplicationContext();

        String contentTitle = context.getString(R.string.wispi);
        String contentText = buildAggregateTitle(context, holder.roomMessages);
        // Request code 48 matches the shared id, and a null room id gives an intent that is not
        // tied to one room.
        PendingIntent pendingIntent = createPendingIntent(48, null);
        List<Pair<ElvavoMessage, ElvavoChatRoom>> pairs = collectMessagePairs(holder.roomMessages);

        // The first pair after grading decides the channel and popup option for the whole
        // aggregate. No pairs, or no room, falls back to NATIVE, which maps to the private
        // channel.
        IM800Room.RoomType roomType = pairs.size() == 0 || pairs.get(0).second == null ?
          IM800Room.RoomType.NATIVE : pairs.get(0).second.getRoomType();
        NotificationItem.Builder builder = new NotificationItem.Builder(48, contentTitle, contentText, pendingIntent);
        long messageTimestamp = latestPairTimestamp(pairs);
        builder.setChannelItem(channelItemForRoomType(roomType))
                .setInboxLines(buildPairLines(pairs))
                .setSummaryText(contentText)
                .setEffects(buildEffect(holder))
                .setPopupOption(popupOptionsFor(roomType))
                .setTimestamp(messageTimestamp)
                .setDeleteIntent(NotificationUtils.createDismissPendingIntent(48, "com.elvavo.message.last.cancelled.timestamp", messageTimestamp));
        return builder.build();
    }

    /**
     * Null maps to INVALID. A room type not listed in the switch yields null.
     */
    private NotificationChannelItem channelItemForRoomType(IM800Room.RoomType roomType) {
        if (roomType == null) {
            return new NotificationChannelItem(NotificationChannelType.INVALID);
        }
        switch (roomType) {
            case GROUP: return new NotificationChannelItem(NotificationChannelType.GROUPS);
            case NATIVE:
            case SMS:
            case SYSTEM_TEAM:
            case SYSTEM_ASSISTANT:
                return new NotificationChannelItem(NotificationChannelType.PRIVATE);
            case INVALID:
                return new NotificationChannelItem(NotificationChannelType.INVALID);
        }
        return null;
    }

    /**
     * This flattens every room's messages into (message, room) pairs, then orders them with
     * ElvavoMessagesGrader so the first pair is the one the aggregate is based on.
     */
    private List<Pair<ElvavoMessage, ElvavoChatRoom>> collectMessagePairs(Map<ElvavoChatRoom, List<ElvavoMessage>> messagesMap) {
        // Collect messages
        List<Pair<ElvavoMessage, ElvavoChatRoom>> pairs = Lists.newArrayList();
        for (ElvavoChatRoom room : messagesMap.keySet()) {
            for (ElvavoMessage message : messagesMap.get(room)) {
                pairs.add(new Pair<>(message, room));
            }
        }
        return ElvavoMessagesGrader.sortPairs(pairs);
    }

    private int notificationIdFor(ElvavoChatRoom room) {
        return DeviceInfoUtil.isNougatPlusNonSystem() ? room.getRoomId().hashCode() : 48;
    }

    // Title of normal notification

    private String buildNotificationTitle(Context context, List<ElvavoMessage> messages, ElvavoChatRoom room) {
        String name;
        if (room.getChatRoom().getType() == ElvavoChatType.SYSTEM_TEAM) {
            // Admin messages use the admin box title
            name = context.getString(R.string.ADMINBOX_TITLE);
        } else {
            name = room.getDisplayName();
        }

        // Any count other than 1, zero included, puts the count in the title. This only happens on
        // Nougat or later (non-system), which matches buildSummaryText leaving the summary null
        // there.
        if (messages.size() != 1 && DeviceInfoUtil.isNougatPlusNonSystem()) {
            return context.getString(R.string.notification_new_messages_title, name, messages.size());
        }
        return name;
    }

    // Body of normal notification

    private String buildContentText(ElvavoMessage message, String senderName, boolean isGroup, boolean showSender) {
        return NotificationContentBuilder.forMessage(message)
          .setGroup(isGroup)
          .setSenderName(senderName)
          .setShowSender(showSender)
          .build();
    }

    private PendingIntent createPendingIntent(int requestCode, String roomId) {
        return NotificationUtils.createOpenRoomPendingIntent(requestCode, roomId);
    }


    // Bodies of an inbox notification

    private List<String> buildMessageLines(List<ElvavoMessage> messages, boolean isGroup) {
        List<String> bodies = new ArrayList<>();
        for (ElvavoMessage message : messages) {
            // At most 5 inbox lines are built. Messages beyond that are dropped from the lines but
            // still counted in the summary.
            if (bodies.size() >= 5) {
                break;
            }
            bodies.add(buildContentText(message, null, isGroup, isGroup));
        }
        return bodies;
    }

    private List<String> buildPairLines(List<Pair<ElvavoMessage, ElvavoChatRoom>> pairs) {
        List<String> bodies = new ArrayList<>();
        for (Pair<ElvavoMessage, ElvavoChatRoom> pair : pairs) {
            if (bodies.size() >= 5) {
                break;
            }
            // Aggregated lines always show the sender. For group rooms the room name is added
            // after "@".
            boolean isGroup = pair.second.getRoomType() == IM800Room.RoomType.GROUP;
            String senderName = isGroup ? pair.second.getDisplayName() : null;
            bodies.add(buildContentText(pair.first, senderName, isGroup, true));
        }
        return bodies;
    }

    // Actions of a normal notification

    private List<NotificationCompat.Action> buildActions(Context context, ElvavoChatRoom room, int id) {
        // System team chats get no reply or okay actions.
        if (room.getChatRoom().getType() == ElvavoChatType.SYSTEM_TEAM) {
            return Collections.emptyList();
        }
        // With RemoteInput, the typed reply is returned under this key, so whatever reads the
        // reply must use the same string.
        RemoteInput remoteInput = new RemoteInput.Builder("KEY_INLINE_REPLY").setLabel(context.getString(R.string.ss_reply)).build();
        return Arrays.asList(
                createActionBuilder(NotificationUtils.createReplyPendingIntent(room.getRoomId(), id), NotificationAction.REPLY).addRemoteInput(remoteInput).build(),
                createActionBuilder(NotificationUtils.createOkayPendingIntent(room.getRoomId(), id), NotificationAction.OKAY).build()
        );
    }

    private String buildSummaryText(Context context, int numberOfMessages) {
        String contentText = context.getString(R.string.notification_new_messages_summary, numberOfMessages);
        boolean supportsNounStyle = DeviceInfoUtil.isNougatPlusNonSystem();
        boolean hasMultipleMessages = numberOfMessages != 1;
        // This returns null on Nougat or later (non-system), where the title already carries the
        // count, and also for exactly one message. For example, 3 messages on an older device get
        // the summary, while 3 on Nougat or later get null.
        return supportsNounStyle || !hasMultipleMessages ? null : contentText;
    }

    private NotificationsPrefStore.PopupOptions popupOptionsFor(IM800Room.RoomType roomType) {
        return NotificationsPrefStore.getPopupOptions(roomType == IM800Room.RoomType.GROUP);
    }

    /**
     * Messages are summed across all rooms, and the room count is passed as a string. For example,
     * rooms holding 2 and 3 messages give 5 messages from "2" chats.
     */
    public static String buildAggregateTitle(Context context, Map<ElvavoChatRoom, List<ElvavoMessage>> messagesMap) {
        // Count the messages of all rooms
        int messagesCount = 0;
        Iterable<List<ElvavoMessage>> messageLists = messagesMap.values();
        for (List<ElvavoMessage> messageList : messageLists) {
            messagesCount += messageList.size();
        }

        return context.getString(R.string.unread_message_from_chats,
                messagesCount,
                String.valueOf(messagesMap.size()));
    }

    // Util

    private NotificationCompat.Action.Builder createActionBuilder(PendingIntent pendingIntent, NotificationAction notificationAction) {
        return new NotificationCompat.Action.Builder(
                notificationAction.getImageRes(),
                ApplicationClass.getInstance().getString(notificationAction.getTitleRes()),
                pendingIntent
        );
    }

    private NotificationEffect buildEffect(MessagesHolder messagesHolder) {
        // messages from several rooms share one effect, merged from the rooms' settings

        List<NotificationMessageEffect> notificationMessageEffects = new ArrayList<>();
        for (ElvavoChatRoom elvavoChatRoom : messagesHolder.roomMessages.keySet()) {
            notificationMessageEffects.add(new NotificationMessageEffect(elvavoChatRoom, messagesHolder.roomMessages.get(elvavoChatRoom).size()));
        }

        NotificationMessageEffect messageEffect;
        // A single room keeps its own effect unchanged. Several rooms are merged into the first
        // room's effect, which is modified in place.
        if (notificationMessageEffects.size() == 1) {
            messageEffect = notificationMessageEffects.get(0);
        } else {
            messageEffect = mergeEffects(notificationMessageEffects);
        }
        // Whatever the merge set, enabled ends up as the non-group alert preference.
        messageEffect.setEnabled(NotificationsPrefStore.isAlertEnabled(false));
        return messageEffect;
    }

    /**
     * Only the first effect whose group flag differs from the first one is merged. If every room
     * is the same kind, the first effect is returned untouched.
     */
    private NotificationMessageEffect mergeEffects(List<NotificationMessageEffect> notificationMessageEffects) {
        NotificationMessageEffect messageEffect = notificationMessageEffects.get(0);
        for (NotificationMessageEffect effect : notificationMessageEffects) {
            if (effect.isGroup() != messageEffect.isGroup()) {
                mergeEffectInto(messageEffect, effect);
                break;
            }
        }
        return messageEffect;
    }

    /**
     * Private settings win over group settings. A group base takes the other effect's enabled
     * flag, and takes its vibration or sound whenever that is set. A private base only takes them
     * to fill a DISABLED vibration or a null sound. For example, a group base with sound A merged
     * with a private effect with sound B ends up with B.
     */
    private void mergeEffectInto(NotificationMessageEffect messageEffect, NotificationMessageEffect effect) {
        boolean isGroup = messageEffect.isGroup();
        if (isGroup) {
            messageEffect.setEnabled(effect.isSoundEnabled());
        }
        if (messageEffect.getVibrateOptions() == NotificationsPrefStore.VibrateOptions.DISABLED || (effect.getVibrateOptions() != NotificationsPrefStore.VibrateOptions.DISABLED && isGroup)) {
            messageEffect.setVibrate(effect.getVibrateOptions());
        }

        if (messageEffect.getSound() == null || (effect.getSound() != null && isGroup)) {
            messageEffect.setSound(effect.getSound());
        }
    }

    /**
     * An image is loaded only when there is exactly one message. decodeFile returns null for an
     * unreadable file, which sends the caller to the avatar.
     */
    private Bitmap loadSingleMessageImage(MessagesHolder holder) {
        List<ElvavoMessage> messages = holder.roomMessages.get(holder.room);

        // Only if we have one message do we load the image
        if (messages.size() != 1) { return null; }

        ElvavoMessage message = messages.get(0);
        String photoPath = message.getMediaItem() != null ? message.getMediaItem().getFileLocalPath() : null;

        if (photoPath != null) {
            BitmapFactory.Options bitMapOptions = new BitmapFactory.Options();
            // The file is decoded at full size with default options.
            return BitmapFactory.decodeFile(photoPath, bitMapOptions);
        } else {
           return null;
        }
    }

    private void setRoomAvatar(NotificationItem.Builder builder, ElvavoChatRoom room) {
        // A null room leaves the large icon unset.
        if (room == null) { return; }
        Bitmap largeIcon = ImageManager.getInstance().fetchRoomAvatar(room);
        builder.setLargeIcon(largeIcon);
    }

    /**
     * An empty or null list falls back to the stored last-cancelled timestamp, which is the same
     * key the delete intent records.
     */
    private long latestMessageTimestamp(List<ElvavoMessage> messages) {
        long messageTimestamp;
        if (messages == null || messages.isEmpty()) {
            messageTimestamp = PrefStore.getLong2("com.elvavo.message.last.cancelled.timestamp");
        } else {
            messageTimestamp = messageTimestamp(messages.get(0));
        }
        return messageTimestamp;
    }

    private long latestPairTimestamp(List<Pair<ElvavoMessage, ElvavoChatRoom>> pairs) {
        long messageTimestamp;
        if (pairs == null || pairs.isEmpty()) {
            messageTimestamp = PrefStore.getLong2("com.elvavo.message.last.cancelled.timestamp");
        } else {
            messageTimestamp = messageTimestamp(pairs.get(0).first);
        }
        return messageTimestamp;
    }

    private long messageTimestamp(ElvavoMessage message) {
        Date date = message.getDate();
        long messageTimestamp;
        // A message without a date uses the same stored last-cancelled timestamp.
        if (date == null) {
            messageTimestamp = PrefStore.getLong2("com.elvavo.message.last.cancelled.timestamp");
        } else {
            messageTimestamp = date.getTime();
        }
        return messageTimestamp;
    }

    /**
     * This builds the text of one notification line: an optional sender prefix combined with the
     * message body by ChatRoomUtil.
     */
    static class NotificationContentBuilder {
        private boolean isGroup;
        private String senderName;
        private boolean showSender;
        private final Context context;
        private final ElvavoMessage message;

        private NotificationContentBuilder(Context context, ElvavoMessage message) {
            this.context = context;
            this.message = message;
        }

        static NotificationContentBuilder forMessage(ElvavoMessage message) {
            return new NotificationContentBuilder(ApplicationClass.getInstance(), message);
        }

        NotificationContentBuilder setGroup(boolean isGroup) {
            this.isGroup = isGroup;
            return this;
        }

        NotificationContentBuilder setSenderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        NotificationContentBuilder setShowSender(boolean showSender) {
            this.showSender = showSender;
            return this;
        }

        String build() {
            // by default notification message is text_message
            String senderPlainText = message.getSender().getDisplayName();
            String bodyText;
            // Group lines and lines that show the sender use the placeholder that names the sender.
            // Other lines get the generic text-message string.
            if (isGroup || showSender) {
                bodyText = context.getString(R.string.new_msg_placeholder, senderPlainText);
            } else {
                bodyText = context.getString(R.string.notification_text_message);
            }

            String senderLabel = buildSenderPrefix(showSender, senderPlainText);
            return ChatRoomUtil.getNotificationText(context, senderLabel, message, bodyText, isGroup);
        }

        /**
         * With showSender off, this returns an empty prefix. Otherwise it gives "Alice : ", or "Alice
         * @ Team : " when a room name is set, with the parts separated by StringUtil.space. An empty
         * sender name becomes the UNKNOWN string.
         */
        private String buildSenderPrefix(boolean showSender, String senderPlainText) {
            if (!showSender) {
                return "";
            }
            StringBuilder builder = new StringBuilder(
              TextUtils.isEmpty(senderPlainText)
                ? StringUtil.getStringRes(R.string.UNKNOWN) : senderPlainText);
            if (senderName != null) {
                builder.append(StringUtil.space)
                  .append("@")
                  .append(StringUtil.space)
                  .append(senderName);
            }
            return builder.append(StringUtil.space)
              .append(":")
              .append(StringUtil.space)
              .toString();
        }
    }
}
