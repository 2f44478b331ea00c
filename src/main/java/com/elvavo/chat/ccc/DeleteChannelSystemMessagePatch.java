/*
 * Deletes the channel system messages named through setMessageId, but only those whose stored
 * channel matches getRoomId(). Each delete is saved at once and confirmed by checking that no row
 * with that local id remains. Only confirmed ids are passed to
 * ChannelSystemMessageManager.notifyMessagesUpdated for the channel. That call is made even when
 * nothing was deleted. applyPatch returns true whenever a channel id and message ids are present,
 * however many deletions succeed.
 */
package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.utils.ChannelSystemMessageManager;

import java.util.ArrayList;
import java.util.List;

public class DeleteChannelSystemMessagePatch extends ChannelSystemMessageManager.UpdateTask {

    private static String tag = DeleteChannelSystemMessagePatch.class.getSimpleName();
    private String[] messageIds = null;
    private List<String> deletedIds = new ArrayList<String>();

    @Override
    public String getTaskName() {
        return tag;
    }

    /**
     * A null or empty id leaves any earlier id in place; a valid id replaces the earlier one
     * rather than adding to it.
     */
    public void setMessageId(String localId) {

        if (!TextUtils.isEmpty(localId)) {

            messageIds = new String[]{localId};
        }
    }

    @Override
    public boolean applyPatch() {

        boolean isExecuted  = false;
        String channelId = getRoomId();

        // Without a channel id nothing is looked up, no notification is sent and false is
        // returned.
        if (!TextUtils.isEmpty(channelId)) {

            if (messageIds != null) {

                ManagedObjectContext moc = new ManagedObjectContext();

                for (String messageId : messageIds) {

                    DBChannelSystemMessage systemMessage =
                            ElvavoCCC.getChannelSystemMessage(moc, messageId);

                    if (systemMessage != null) {

                        // A message stored under another channel is logged and left untouched.
                        if (channelId.equals(systemMessage.getChannelId())) {

                            moc.deleteManagedObject(systemMessage);
                            // Saving after each message lets the existence check below see the
                            // delete before the next id is handled.
                            moc.save();

                            if (!ManagedObjectFactory.ChannelSystemMessage.existsByLocalId(messageId)) {

                                deletedIds.add(messageId);
                                Log.debug(tag, "Channel System Message:" + messageId + ", delete success.");

                            } else {

                                Log.debug(tag, "Channel System Message:" + messageId + ", delete failure.");

                            }

                        } else {
                            Log.debug(tag, "Channel System Message:" + messageId
                                    + ", is belong to channel " + systemMessage.getChannelId()
                                    + ", not belong to channel " + channelId + " (invalid request)");
                        }

                    } else {

                        Log.debug(tag, "Channel System Message:" + messageId + ", is not found.");

                    }
                }

                ChannelSystemMessageManager.getInstance().notifyMessagesUpdated(channelId,
                        deletedIds.toArray(new String[deletedIds.size()]));

                isExecuted = true;
            }

        } else {

            Log.debug(tag, "channelId is missing.");

        }

        return isExecuted;
    }
}
