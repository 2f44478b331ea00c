/*
 * Finds outgoing chat messages that failed or were left delivering and queues a MessageResendTask
 * for each one. loadTasks builds a parameterized query over the ChatMessage table and walks the
 * rows oldest first. On the way it corrects the status of messages stuck at OUTGOING_DELIVERING
 * and adds resend tasks to the caller's queue. A static map of weak references, kept across calls,
 * lets a later load find the task object made earlier for the same message id, so a message
 * already waiting in the queue is not queued twice. Status changes are saved through managed
 * object contexts as the rows are handled.
 */
package com.elvavo.connect.task;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$SmsMessage;
import com.elvavo.utils.ChatRoomMediaUploadManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import com.elvavo.database.ElvavoDatabase$AutoResendConfig;

public class ElvavoMessageTaskProvider extends TaskProvider {

    /**
     * Each entry becomes one type=? alternative in the query, so a message whose content type is
     * not listed here is never selected.
     */
    private static final IM800Message.MessageContentType[] resendContentTypes = new IM800Message.MessageContentType[]{
            IM800Message.MessageContentType.normal,
            IM800Message.MessageContentType.image,
            IM800Message.MessageContentType.audio,
            IM800Message.MessageContentType.video,
            IM800Message.MessageContentType.sticker,
            IM800Message.MessageContentType.animation,
            IM800Message.MessageContentType.ephemeral,
            IM800Message.MessageContentType.youtube,
            IM800Message.MessageContentType.youku,
            IM800Message.MessageContentType.itunes,
            IM800Message.MessageContentType.voice_sticker,
            IM800Message.MessageContentType.file,
            IM800Message.MessageContentType.zalnomex,
            IM800Message.MessageContentType.location
    };

    private static ElvavoMessageTaskProvider instance;

    /**
     * Maps a message id to the last task created for it. The reference is weak, so a task that is
     * no longer held anywhere can be collected, after which a new one is made.
     */
    private static final Map<String, WeakReference<MessageResendTask>> pendingTasks = new HashMap<>();

    private ElvavoMessageTaskProvider() {
    }

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized ElvavoMessageTaskProvider getInstance() {
        if (instance == null) {
            instance = new ElvavoMessageTaskProvider();
        }
        return instance;
    }

    @Override
    public synchronized void loadTasks(Queue<ElvavoChannelTask> queueToPut) {
        Log.debug("ElvavoMessageTaskProvider loadResendTasks");

        // The expiration window is treated as milliseconds and subtracted from the current time.
        // With the default of -1, or any value that is not positive, selectTime stays 0 and the
        // date filter admits every message. Example: a value of 3600000 selects messages dated
        // within the last hour.
        int resendExpirationTime = ElvavoDatabase$AutoResendConfig.resendExpirationTime.getIntOrDefault(-1);
        long selectTime = 0;
        if (resendExpirationTime > 0) {
            selectTime = System.currentTimeMillis() - resendExpirationTime;
        }

        StringBuilder sb = new StringBuilder();
        List<String> selectionArgs = Lists.newArrayList();

        // Each ? in the clause takes the value appended to selectionArgs at the same position, so
        // the two must stay in step. The order is: two statuses, the date bound, allowAutoResend
        // 1, removed 0, then one value per content type.
        sb.append("( ");

        sb.append(" ( ");
        // Messages left delivering (sent while offline) are picked up too, as the loop below expects.
        sb.append("(status=? OR status=?) AND ");
        selectionArgs.add(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name());
        selectionArgs.add(IM800Message.MessageStatus.OUTGOING_DELIVERING.name());
        sb.append("date>=? AND ");
        selectionArgs.add(String.valueOf(selectTime));
        sb.append("allowAutoResend=? AND ");
        selectionArgs.add(String.valueOf(1));
        sb.append("(removed IS NULL OR removed=? ) AND ");
        selectionArgs.add(String.valueOf(0));

        sb.append(" ( ");
        // Joins the content type alternatives with OR, with no OR before the first one.
        boolean isFirst = true;
        for (IM800Message.MessageContentType contentType : resendContentTypes) {
            if (!isFirst) sb.append(" OR ");
            sb.append("type=?");
            selectionArgs.add(contentType.name());
            isFirst = false;
        }
        sb.append(" ) ");
        sb.append(" ) ");

        sb.append(" )");

        // Rows come back in ascending date order, so older messages are queued first.
        Cursor cursor = ElvavoCursorFactory.queryTable(
                ElvavoTable.ChatMessage,
                null,
                sb.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                null,
                null,
                "date ASC",
                null);

        int itemsAdded = 0;
        // A null cursor adds nothing and also skips the save in finally.
        if (null != cursor) {

            ChatRoomMediaUploadManager mediaUploadManager = ChatRoomMediaUploadManager.getInstance();
            // This context is shared by the SMS branch. Its changes are saved once in finally,
            // after the loop, even if a row throws.
            ManagedObjectContext context = new ManagedObjectContext();

            try {
                // Each continue inside this do-while still reaches cursor.moveToNext, so skipping
                // a row moves on to the next one.
                if (cursor.moveToFirst()) {
                    do {
                        ElvavoMessage failedMessage = ElvavoMessage.fromCursor(cursor);
                        String messageId = failedMessage.getMessageId();

                        // A message stuck at OUTGOING_DELIVERING gets its status corrected here.
                        if (failedMessage.getStatus() == IM800Message.MessageStatus.OUTGOING_DELIVERING) {
                            MessageElementFactory.EmbeddedFile file = failedMessage.getEmbeddedFile();
                            IM800Message.MessageContentType msgType = failedMessage.getContentType();
                            // Media message whose embedded file was never uploaded.
                            boolean mustUpdate = (msgType.isMediaType() && (file == null || file.url == null));

                            // A message whose media is still uploading keeps its delivering status
                            // and gets no task, whatever its type.
                            if (mediaUploadManager.isActive(messageId)) {
                                continue;
                            }

                            // An SMS is marked failed, given the unknown SMS error code and not
                            // queued from here.
                            if (msgType == IM800Message.MessageContentType.sms) {
                                Log.debug("A message was stuck at OUTGOING_DELIVERING. Update its state : " + messageId + " -- type : " + msgType);
                                failedMessage.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                                // Save the delivery failed status here
                                context.attach(failedMessage.getChatMessage());

                                Log.debug("SMS message was stuck at OUTGOING_DELIVERING. Update its state to Unknown error");

                                DBSmsMessage smsMessage = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage(failedMessage.getChatMessage(), true, context);
                                if (smsMessage != null) {
                                    smsMessage.setSmsErrorCode(DBSmsMessage.SmsError.Unknown.code);
                                } else {
                                    Log.wtf("Impossible to be null here!! - Sam");
                                }

                                continue;
                            } else if (mustUpdate) {
                                Log.debug("A message was stuck at OUTGOING_DELIVERING.(Upload Media Failure) Update its state : " + messageId + " -- type : " + msgType);

                                // After update it, it will be able to be resend later on.
                                ManagedObjectContext contextForUploadFailure = new ManagedObjectContext();
                                failedMessage.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                                contextForUploadFailure.attach(failedMessage.getChatMessage());
                                contextForUploadFailure.save();

                                if (!failedMessage.getChatMessage().isAllowAutoResend()) {
                                    Log.debug("Not allow resent message " + messageId + ".");
                                    continue;
                                }

                                if (selectTime > failedMessage.getDate().getTime()) {
                                    Log.debug("This message is too old, not allow auto resent, message " + messageId + ".");
                                    continue;
                                }
                            }
                        }

                        // Rows that reach this point are failed messages, delivering messages that
                        // are neither SMS nor unuploaded media, and media messages just marked
                        // failed.
                        Log.debug("Found failed message : " + messageId + " : " + failedMessage.getBody());

                        //Make sure one message only have one task
                        MessageResendTask task = pendingTasks.get(messageId) == null ? null : pendingTasks.get(messageId).get();
                        if(task != null && queueToPut.contains(task)) {
                            Log.debug("Found message : " + messageId + " was submitted before and waiting for execute");
                            continue;
                        }

                        // A reachable task that is no longer in the queue is added again
                        // unchanged. Only a missing or collected task is replaced, which
                        // overwrites the map entry.
                        if(task == null) {
                            task = new MessageResendTask(failedMessage);
                            pendingTasks.put(messageId, new WeakReference<>(task));
                        }
                        queueToPut.add(task);
                        itemsAdded++;

                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                Log.error(ex.toString());
            } finally {
                cursor.close();
                // Saves the SMS status and error code changes attached to the shared context.
                context.saveWithFlag(true);
            }
        }

        Log.debug("ElvavoMessageTaskProvider loaded task : " + itemsAdded);

    }
}
