package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Loads one message by id in the room, skipping superseded, deleted and removed rows, and reports
 * it with its reply info. Fetch type is 1.
 */
public class FetchOneDBMessageTask extends FetchDBMessageTask
{
    private final String messageId;

    public FetchOneDBMessageTask(String roomId, IDBMessageFetchListener listener, String messageId)
    {
        super(roomId, listener);

        this.messageId = messageId;
    }

    @Override
    public void fetch()
    {
        final String SQL_SELECT_MESSAGES_BY_MESSAGEID_CONVERSATIONID =
                "SELECT " + getSelectColumns() +
                        " FROM (" +
                        "SELECT * FROM " + DBChatMessageView.table.name() +
                        " WHERE roomId=?" +
                        " AND nextVersionId IS NULL" +
                        " AND actionStatus !=?" +
                        " AND messageId =? " +
                        " AND (removed=? OR removed IS NULL) " +
                        " LIMIT 1" +
                        ")  AS Messages" +
                        "  GROUP BY messageId";
        DBChatMessageView messageView;
        DBChatMessageView replyView = null;
        String replyName = null;
        {
            // Arguments bind in order: roomId, the DELETE action status, the message id, and "0"
            // for removed.
            Cursor cursor = ElvavoCursorFactory.rawQuery(SQL_SELECT_MESSAGES_BY_MESSAGEID_CONVERSATIONID,
                    new String[]{roomId, IM800Message.ActionStatus.DELETE.name(), this.messageId, "0"});
            String replyMessageId = null;
            String replyParticipantId = null;
            if (cursor != null && !cursor.isClosed())
            {
                //Should return only one message or empty
                if (cursor.moveToFirst())
                {
                    messageView = DBChatMessageView.fromCursor(cursor);
                    replyMessageId = messageView.getReplyMessageId();
                    if (TextUtils.isEmpty(replyMessageId))
                    {
                        replyMessageId = null;
                    }
                }
                else
                {
                    messageView = null;
                }

                cursor.close();
            }
            else
            {
                messageView = null;
            }

            // The reply lookup only runs when the message row was found and has a reply id.
            if (!TextUtils.isEmpty(replyMessageId))
            {
                Map<String, DBChatMessageView> replyViews = queryMessagesByRecordIds(
                        Collections.singletonList(replyMessageId));
                Map<String, String> participantNames = fetchParticipantNames(new ArrayList<>(replyViews.values()));

                if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(replyMessageId) &&
                        replyViews.containsKey(replyMessageId))
                {
                    replyView = replyViews.get(replyMessageId);
                    replyParticipantId = replyView.getChatParticipantId();

                    replyName = participantNames.get(replyParticipantId);
                }
            }
        }

        // If no message was found, the listener gets no callback at all.
        if (messageView == null)
        {
            Log.error("Missing Message View to load!");
            return;
        }
        listener.onMessageFetched(toRoomStateMessage(messageView, replyView, replyName));
        // The message is delivered first, then a null message id.
        listener.onMessageIdFetched((String) null);
    }

    @Override
    public String getEndMessageId()
    {
        return messageId;
    }

    @Override
    public int getFetchType()
    {
        return 1;
    }
}
