/*
 * Turns a pub-sub fetch response for a channel into stored post records. handleResponse walks the
 * response items. For server ids it has not seen, it creates new post and media records, plus a
 * separate parent record when a new post is a forward. For server ids already stored, it refreshes
 * the existing records. saveResults then writes every record in two contexts, and the last-read
 * save depends on that outcome. markSynced can run afterwards to delete stored posts inside the
 * fetched date span that are not in the results.
 */
package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.ElvavoPubSubResponse;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.forward.ForwardPost;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

abstract class ChannelPostFetchTask extends PostRequestAsyncTask {

    protected boolean fetchReverse = false;
    protected int limit = 5;
    protected String channelId;
    /**
     * Every handled item lands here, new and updated alike; saveResults appends the forwarded
     * parents to this same list before saving, so markSynced sees them too.
     */
    protected ArrayList<ChannelPostData> results;
    protected ArrayList<ChannelPostData> updatedPosts;
    protected ArrayList<ChannelPostData> newPosts;
    /**
     * Parent records built by addForwardParent, kept out of newPosts and updatedPosts and merged
     * into results only while saving.
     */
    private ArrayList<ChannelPostData> forwardedPosts;

    /**
     * All lists start empty here, so handleResponse and saveResults can append without null
     * checks.
     */
    public ChannelPostFetchTask(boolean fetchReverse) {
        super();
        this.fetchReverse = fetchReverse;
        this.results = new ArrayList<>();
        this.updatedPosts = new ArrayList<>();
        this.newPosts = new ArrayList<>();
        this.forwardedPosts = new ArrayList<>();
        // The new posts by server id, as callers read them (getPostsById).
        this.postsById = new HashMap<>();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ArrayList<ChannelPostData> getResults() {
        return results;
    }

    @Override
    protected boolean handleResponse(ElvavoIQ response) {

        ElvavoPubSubResponse pubSubResponse;
        // A response of any other IQ type fails the cast, and the task reports failure without
        // saving or notifying.
        try {
            pubSubResponse = (ElvavoPubSubResponse) response;
        } catch (Exception e) {
            Log.error("Cannot cast " + response + " to  ElvavoPubSubResponse");
            return false;
        }

        items = Arrays.asList(pubSubResponse.getItems());
        boolean readstatusUpdated = false;

        // Created before the loop so the last-read change can be saved after the posts, and only
        // if they saved.
        ManagedObjectContext updateLastReadStatusContext = new ManagedObjectContext();

        if (items != null && !items.isEmpty()) {
            // Items with an empty id are skipped here and in the main loop alike, so only real
            // server ids are looked up.
            List<String> serverIds = new ArrayList<>();
            for (ElvavoPubSubItem item : items) {
                String itemId = item.getItemId();
                if (!TextUtils.isEmpty(itemId)) {
                    serverIds.add(itemId);
                }
            }
            ManagedObjectContext syncContext = new ManagedObjectContext();
            // One batch lookup of already stored posts; its keys decide below whether an item
            // creates a new record or refreshes an existing one.
            HashMap<String, DBChannelPostView> channelPostViewsMap =
                    ElvavoCCC.getChannelPostViewMapByServerId(syncContext, serverIds);
            ElvavoPubSubItem lastItem;
            // Tracks the highest creation date among handled items, starting at 0 so any positive
            // date raises it.
            long lastSyncItemDate = 0;
            long lastReadDate = ElvavoCCC.getLastUnreadPostDate(getPostId());

            for (ElvavoPubSubItem item : items) {
                String serverId = item.getItemId();
                if (!TextUtils.isEmpty(serverId)) {
                    // Example: with lastReadDate 100, an item created at 90 is stored as read and
                    // one created at 150 is not.
                    boolean readOnly = shouldSkip(item.getNode(), item.getCreationDate(), lastReadDate);
                    DBChannelPost localPost;
                    DBChannelPostMediaItem mediaItem = null;
                    ChannelPostData result;
                    if (!channelPostViewsMap.containsKey(serverId)) {
                        // The true last argument marks a fresh record; only new posts are indexed
                        // in postsById and checked for a forwarded parent.
                        localPost = ManagedObjectFactory.newChannelPost();
                        localPost.updateFromPubSubItem(item, readOnly, true);
                        // The media record is keyed by the post's local id, so it is built only
                        // after the post has been filled from the item.
                        if (localPost.getContentType().isMediaType()) {
                            mediaItem = ManagedObjectFactory.newChannelPostMediaItem();
                            mediaItem.updateFromPubSubItem(item, localPost.getLocalId(), true);
                        }
                        result = new ChannelPostData(localPost, mediaItem);
                        newPosts.add(result);
                        postsById.put(serverId, localPost);
                        ForwardPost forwardPost = item.getForwardPost();
                        if (forwardPost != null) {
                            addForwardParent(localPost, forwardPost);
                        }
                    } else {
                        DBChannelPostView channelPostView = channelPostViewsMap.get(serverId);
                        localPost = ChannelPostFactory.createPostFromView(channelPostView);
                        localPost.updateFromPubSubItem(item, readOnly, false);
                        if (localPost.getContentType().isMediaType()) {
                            // A stored view of a media post may yield no media record, hence the
                            // null check before refreshing it.
                            mediaItem = ChannelPostFactory.createMediaItemFromView(channelPostView);
                            if (mediaItem != null) {
                                mediaItem.updateFromPubSubItem(item, localPost.getLocalId(), false);
                            }
                        }
                        result = new ChannelPostData(localPost, mediaItem);
                        updatedPosts.add(result);
                    }
                    results.add(result);

                    lastItem = item;

                    // Example: items dated 120 then 150 leave lastSyncItemDate at 150, and an
                    // older item after them does not lower it.
                    if (lastItem.getCreationDate() > lastSyncItemDate) {
                        lastSyncItemDate = lastItem.getCreationDate();
                    }
                }
            }

            if (lastSyncItemDate > lastReadDate) {
                // newer posts were fetched, move the last read date up to the latest one
                readstatusUpdated = ElvavoCCC.updateChannelLastRead(updateLastReadStatusContext, getPostId(), lastSyncItemDate);
            }
        }

        // Posts are saved even when no items came back, while the last-read change is saved only
        // if the posts saved too.
        final boolean savedSuccess = saveResults();
        if (savedSuccess && readstatusUpdated) {
            updateLastReadStatusContext.save();
        }
        // Short-circuit: the callback is not notified when saving failed.
        return savedSuccess && notifyCallback();
    }

    /**
     * Gives the read-only flag passed to updateFromPubSubItem and does not drop the item; any one
     * condition makes it true.
     */
    protected boolean shouldSkip(String node, long creationDate, long lastReadDate) {
        return TextUtils.isEmpty(node) || node.equals(ElvavoCCC.getPendingChannelId()) || creationDate <= 0 || creationDate <= lastReadDate;
    }

    /**
     * Stores the forwarded original as a new read-only post with a generated local id, then links
     * the forwarding post to it through the FORWARD_PARENT status and its reference id.
     */
    private void addForwardParent(DBChannelPost post, ForwardPost forwardPost) {
        ElvavoPubSubItem item = forwardPost.getItem();
        DBChannelPost localPost = ManagedObjectFactory.newChannelPost();
        localPost.updateFromPubSubItem(item, true, true);
        // Replaces whatever local id the item set, so the media record below and the reference id
        // both use the generated one.
        localPost.setLocalId(ElvavoMessage.generateMessageId());
        DBChannelPostMediaItem mediaItem = null;
        if (localPost.getContentType().isMediaType()) {
            mediaItem = ManagedObjectFactory.newChannelPostMediaItem();
            mediaItem.updateFromPubSubItem(item, localPost.getLocalId(), true);
        }
        post.setActionStatus(IM800Message.ActionStatus.FORWARD_PARENT);
        post.setReferenceId(localPost.getLocalId());
        forwardedPosts.add(new ChannelPostData(localPost, mediaItem));
    }

    /**
     * Posts and media items save in separate contexts; the single & still runs the media save when
     * the post save failed, and both must succeed for true.
     */
    protected boolean saveResults() {
        List<ChannelPostData> results = getResults();
        if (results == null) {
            return false;
        }
        // Appends into the list getResults returns, so forwarded parents join the results that
        // markSynced later reads.
        results.addAll(forwardedPosts);
        ManagedObjectContext context = new ManagedObjectContext();
        for (ChannelPostData data : results) {
            context.attach(data.post);
        }
        boolean savedSuccess = context.save();

        ManagedObjectContext mediaContext = new ManagedObjectContext();
        for (ChannelPostData data : results) {
            if (data.mediaItem != null) {
                mediaContext.attach(data.mediaItem);
            }
        }
        return savedSuccess & mediaContext.save();
    }

    /**
     * Deletes stored posts of this channel whose dates fall in the span covered by results but
     * whose server ids were not fetched.
     */
    protected void markSynced() {
        if (results == null || results.isEmpty()) {
            Log.error("Nothing to mark from");
            return;
        }

        DBChannelPost origin = null;
        if (channelId != null) {
            ManagedObjectContext syncContext = new ManagedObjectContext();
            origin = ElvavoCCC.getChannelPostByServerId(syncContext, channelId);
        }

        ArrayList<String> synced = new ArrayList<>();
        long nextSyncSince = 0;
        long lastSyncTo = 0;
        String previousServerId = null;
        // These start values let the first post set both bounds; on equal oldest dates, the first
        // post's previous server id is kept.
        long lastSyncFrom = Long.MAX_VALUE;
        for (ChannelPostData data : results) {
            synced.add(data.post.getServerId());
            if (data.post.getDate() > lastSyncTo) {
                lastSyncTo = data.post.getDate();
            }
            if (data.post.getDate() < lastSyncFrom) {
                lastSyncFrom = data.post.getDate();
                previousServerId = data.post.getPreviousServerId();
            }
        }

        // When the oldest fetched post has no previous server id, the lower bound drops to 0.
        // Example: dates 200 and 300 give the span 200..300, and without a previous id it becomes
        // 0..300.
        if (results != null && !results.isEmpty() && previousServerId == null) {
            lastSyncFrom = nextSyncSince;
        }

        // The origin post, looked up with channelId as a server id, widens the span to include its
        // date, e.g. an origin dated 150 turns 200..300 into 150..300.
        if (origin != null) {
            long originDate = origin.getDate();
            if (originDate < lastSyncFrom) {
                lastSyncFrom = originDate;
            }
            if (originDate > lastSyncTo) {
                lastSyncTo = originDate;
            }
        }

        // Ids in synced are kept whatever their date.
        ElvavoCCC.deleteChannelPostsExcept(lastSyncFrom, lastSyncTo, getPostId(), synced);

    }
}
