/*
 * Marks a set of channel posts as viewed on the server and tracks each post id in the transaction
 * log. execute builds the request once, logs transactions for ids that have none in progress or
 * done, and then sends the request. The status becomes PROCESSING when sending raised no error.
 * onResult later sets PROCESSED, and onError sets FAILED with the error code. handleResponse
 * switches on the local view state of the matching posts.
 */
package com.elvavo.chat.ccc;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.channelchat.ChannelTrackPostViewsRequest;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBTransactionLog;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.TransactionAction;
import com.elvavo.database.TransactionStatus;
import com.elvavo.utils.TransactionManager;

import java.util.HashSet;
import java.util.List;

public class TrackChannelPostViewsTask extends PostRequestAsyncTask {

    private static String TAG = "TrackChannelPostViewsTask";

    /**
     * Created once by createRequest and reused, so every log line shows the same packet id.
     */
    private ChannelTrackPostViewsRequest request;

    @Override
    public void execute() {
        // Must run before recordTransaction, which gives up when no request exists yet.
        request = (ChannelTrackPostViewsRequest) createRequest();
        recordTransaction();
        super.execute();
        Log.debug(request.getPacketID() + " after execute " + request);
        // PROCESSING is set only when execution raised no error; onError and onResult set the
        // final status.
        if (getError() == null) {
            TransactionManager.getInstance().updateTransactionStatus(TransactionAction.MARK_CHANNEL_POST_VIEWED, getChannelIds(), TransactionStatus.PROCESSING);
        }
    }

    @Override
    protected boolean handleResponse(ElvavoIQ packet) {
        Log.debug(request.getPacketID() + " handleResponse " + packet);
        // With no ids left there is nothing to update, and the callback is not notified.
        if (channelIds == null || channelIds.isEmpty()) {
            return false;
        }
        ManagedObjectContext context = new ManagedObjectContext();

        postsById = ElvavoCCC.getChannelPostMapByServerId(context, channelIds);

        for (String serverId : channelIds) {
            DBChannelPost post = postsById.get(serverId);
            // Missing posts are skipped; only posts still off and with a non-negative view count
            // are switched on.
            if (post != null) {
                if (!post.isViewStateOn()) {
                    if (post.getNumberOfViews() >= 0) {
                        post.setViewState(true);
                    }
                }
            }
        }

        // The callback fires only when the save succeeded.
        return context.save() && super.notifyCallback();
    }

    @Override
    public void onError(ElvavoIQ packet) {
        Log.debug(request.getPacketID() + " error " + packet);
        super.onError(packet);
        TransactionManager.getInstance().updateTransactionStatusWithError(TransactionAction.MARK_CHANNEL_POST_VIEWED, getChannelIds(), TransactionStatus.FAILED, getError().getCode());
    }

    @Override
    protected ElvavoIQ createRequest() {
        // Lazy, so execute and any later call share one request instance.
        if (request == null) {
            request = new ChannelTrackPostViewsRequest(getChannelIds(), getPostId());
        }
        return request;
    }

    @Override
    public void onResult(String trackId, ElvavoIQ packet) {
        Log.debug(request.getPacketID() + " complete " + packet);
        super.onResult(trackId, packet);
        TransactionManager.getInstance().updateTransactionStatus(TransactionAction.MARK_CHANNEL_POST_VIEWED, getChannelIds(), TransactionStatus.PROCESSED);
    }

    /**
     * Narrows channelIds to ids without a PROCESSING or PROCESSED log and adds a new log for each
     * of them; an id whose only logs are FAILED is kept and logged again.
     */
    private void recordTransaction() {
        if (request == null) {
            Log.error("Cannot track request transaction. Request is not yet created");
            return;
        }
        // skip post ids that already have a processing or processed transaction
        List<DBTransactionLog> postIdTransactionLogs = TransactionManager.getInstance()
                .getTransactions(TransactionAction.MARK_CHANNEL_POST_VIEWED, channelIds,
                        new TransactionStatus[]{TransactionStatus.PROCESSING, TransactionStatus.PROCESSED});
        final HashSet<String> tracked = new HashSet<>(Lists.newArrayList(Iterables.transform(postIdTransactionLogs, new Function<DBTransactionLog, String>() {
            @Override
            public String apply(DBTransactionLog input) {
                return input.getObjectId();
            }
        })));
        // Iterables.filter returns a lazy view, so copying it into a list gives channelIds a fixed
        // list.
        channelIds = Lists.newArrayList(Iterables.filter(channelIds, new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return !tracked.contains(input);
            }
        }));
        ManagedObjectContext context = new ManagedObjectContext();
        TransactionManager.getInstance().addTransactionLogs(context, TransactionAction.MARK_CHANNEL_POST_VIEWED, channelIds, null);
        context.save();
    }
}
