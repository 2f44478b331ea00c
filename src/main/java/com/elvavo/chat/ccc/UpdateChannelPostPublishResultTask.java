/*
 * Applies the outcome of publishing a channel post to its stored record. A caller sets the room id
 * and the post's local id through setChannelId, then an outcome through setPublishedItem or
 * setPublishFailed. performUpdate checks all three. It then marks the post as received, with its
 * server id and date, or as failed. After a successful publish it also moves the room's last-read
 * date to the item's creation date.
 */
package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

public class UpdateChannelPostPublishResultTask extends ChannelPostManager.UpdateTask {

    private static String TAG = UpdateChannelPostPublishResultTask.class.getSimpleName();

    /**
     * Holds the post's local id, which both apply methods use to look up the post.
     */
    private String channelId = null;
    /**
     * Boxed so null can mean no outcome was given yet; performUpdate refuses to run in that case.
     */
    private Boolean published = null;
    private String serverId = null;
    private String serverAltId = null;
    /**
     * Stays -1 until setPublishedItem copies the item's creation date.
     */
    private long creationDate = -1;
    private ElvavoPubSubItem pubSubItem;

    @Override
    public String getName() {
        return TAG;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Copies the id, previous id and date out of the item and keeps the item, so applyPublished
     * can refresh the whole post from it.
     */
    public void setPublishedItem(ElvavoPubSubItem pubSubItem) {
        this.published = true;
        this.serverId = pubSubItem.getItemId();
        this.serverAltId = pubSubItem.getPrevId();
        this.creationDate = pubSubItem.getCreationDate();
        this.pubSubItem = pubSubItem;
    }

    public void setPublishFailed() {
        this.published = false;
    }

    @Override
    public boolean performUpdate() {
        // The room id comes from the base class and picks the channel whose last-read date is
        // updated.
        if (TextUtils.isEmpty(getRoomId())) {
            Log.debug(TAG, "channelId is missing.");
            return false;
        }
        if (TextUtils.isEmpty(channelId)) {
            return false;
        }
        if (published == null) {
            Log.debug(TAG, "Missing definition of publish success or failure.");
            return false;
        }

        ManagedObjectContext context = new ManagedObjectContext();
        boolean applied;
        if (published) {
            applied = applyPublished(context);
        } else {
            applied = applyFailed(context);
        }

        if (applied) {
            // This save's result is not checked; performUpdate returns only whether the post was
            // found and changed.
            context.save();
            // Only a successful publish moves the last-read time to the server creation date.
            // On failure creationDate keeps -1 unless a published item was set earlier.
            if (published) {
                // Reuses the context after its first save, so a second save is needed to store the
                // last-read change.
                ElvavoCCC.updateChannelLastRead(context, getRoomId(), creationDate);
                context.save();
            }
        }

        return applied;
    }

    private boolean applyPublished(ManagedObjectContext context) {
        DBChannelPost post = ElvavoCCC.getChannelPostByLocalId(context, channelId);
        if (post != null) {
            // Without a server id the post is left untouched and false is returned, so nothing is
            // saved.
            if (!TextUtils.isEmpty(serverId)) {
                if (pubSubItem != null) {
                    // Keeps the stored read status while the server fields are refreshed from the
                    // item.
                    post.updateFromPubSubItem(pubSubItem, post.isReadStatus(), false);
                } else {
                    // Field-by-field path when no item was kept; a null previous id leaves a
                    // stored one in place.
                    post.setServerId(serverId);
                    if (serverAltId != null) {
                        post.setPreviousServerId(serverAltId);
                    }
                    post.setDate(creationDate);
                }
                post.setStatus(MessageStatus.OUTGOING_SERVER_RECEIVED);
                return true;
            } else {
                Log.debug(TAG, "ServerId is missing");
            }
        } else {
            Log.debug(TAG, "Channel Post:" + channelId + ", is not found.");
        }
        return false;
    }

    /**
     * Only the status changes, while the server id and date stay as they were.
     */
    private boolean applyFailed(ManagedObjectContext context) {
        DBChannelPost post = ElvavoCCC.getChannelPostByLocalId(context, channelId);
        if (post != null) {
            post.setStatus(MessageStatus.OUTGOING_DELIVERY_FAILED);
            return true;
        } else {
            Log.debug(TAG, "Channel Post:" + channelId + ", is not found.");
            return false;
        }
    }
}
