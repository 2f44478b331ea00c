/*
 * Applies the server outcome of deleting channel posts to the stored records. The constructor
 * sorts the given server ids into a deleted or a failed list according to the error it receives.
 * performUpdate marks the matching stored posts in one context and saves them together.
 */
package com.elvavo.chat.ccc;

import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.List;

public class UpdateChannelPostDeleteResultTask extends ChannelPostManager.UpdateTask {

    private static final String TAG = UpdateChannelPostDeleteResultTask.class.getSimpleName();
    private List<String> deletedServerIds;
    private List<String> failedServerIds;

    public UpdateChannelPostDeleteResultTask(String roomId, List<String> deletedRemoteIds) {
        this(roomId, deletedRemoteIds, null);
    }

    /**
     * No error, NO_ERROR and ITEM_NOT_FOUND all count as a successful delete; any other error puts
     * every id in the failed list, so one constructor call sets only one of the two lists.
     */
    public UpdateChannelPostDeleteResultTask(String roomId, List<String> deletedRemoteIds, ElvavoError error) {
        if (error == null || error == ElvavoError.NO_ERROR || error == ElvavoError.ITEM_NOT_FOUND) {
            this.deletedServerIds = deletedRemoteIds;
        } else {
            this.failedServerIds = deletedRemoteIds;
        }
        super.setRoomId(roomId);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean performUpdate() {
        ManagedObjectContext context = new ManagedObjectContext();
        boolean valid = false;

        // Deleted posts are marked received by the server, hidden locally and tagged with the
        // DELETE action.
        if (deletedServerIds != null && !deletedServerIds.isEmpty()) {
            List<DBChannelPost> posts = queryPostsByServerId(context, deletedServerIds);
            for (DBChannelPost p : posts) {
                p.setStatus(MessageStatus.OUTGOING_SERVER_RECEIVED);
                p.setRemovedLocally(true);
                p.setLastAction(ChannelPostActionType.DELETE);
            }
            valid = true;
        }
        // Failed posts are also hidden locally, but they are marked as a failed delivery and get
        // no action tag.
        if (failedServerIds != null && !failedServerIds.isEmpty()) {
            List<DBChannelPost> posts = queryPostsByServerId(context, failedServerIds);
            for (DBChannelPost p : posts) {
                p.setStatus(MessageStatus.OUTGOING_DELIVERY_FAILED);
                p.setRemovedLocally(true);
            }
            valid = true;
        }
        // With both lists null or empty nothing is saved and the result is false.
        return valid && context.save();
    }

    /**
     * Rows with a null serverId are excluded; callers pass only non-empty lists, so the IN clause
     * always has values.
     */
    private List<DBChannelPost> queryPostsByServerId(ManagedObjectContext context, List<String> serverIds) {
        String where = "serverId is NOT NULL AND serverId in ("
                + ElvavoStringUtils.joinQuoted(serverIds) + ")";
        return context.query(ElvavoTable.ChannelPost, where, null);
    }
}
