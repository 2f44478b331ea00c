/*
 * Fetches one page of channel posts older than a reference item and stores the ones not yet in the
 * database. execute() starts an asynchronous retrieve, then blocks on a one-count latch until
 * onRetrieveSuccess or onRetrieveError sets the shared result fields and counts it down, or until
 * one minute passes. On success it looks up which item ids are already stored in one batch, saves
 * the rest with a computed order, and commits only when something was added.
 */
package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelPostManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.chat.ChannelPostManager.UpdateTask;
import com.elvavo.chat.ElvavoCCC$RetrieveMessageResponseCallBack;

public class RetrievePreviousChannelPostTask extends UpdateTask implements ElvavoCCC$RetrieveMessageResponseCallBack {

    private static String TAG = RetrievePreviousChannelPostTask.class.getSimpleName();

    /**
     * Created once per instance with a count of one, so only the first execute on an instance
     * actually waits; a later call finds it already at zero.
     */
    private CountDownLatch responseLatch = new CountDownLatch(1);
    private AtomicBoolean responseSuccess = new AtomicBoolean(false);
    private ElvavoPubSubItem[] fetchedItems = null;

    /**
     * Passed as the page size of the retrieve request; setPageSize must be called before execute
     * to take effect.
     */
    private int pageSize = 5;
    private ElvavoPubSubItem latestItem = null;
    private String lastItemId = null;
    private int savedCount = 0;

    @Override
    public String getTag() {
        return TAG;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLastItemId(String lastItemId) {
        this.lastItemId = lastItemId;
    }

    public ElvavoPubSubItem[] getFetchedItems() {
        return fetchedItems;
    }

    @Override
    public boolean execute() {
        // The reference id is the latest item's id when that item is set, otherwise lastItemId; a
        // null or empty id makes execute return false without any request.
        String lastId = latestItem != null ? latestItem.getItemId() : lastItemId;
        if (!TextUtils.isEmpty(lastId)) {
            ElvavoCCC.retrievePreviousMessages(getChannelId(), lastId, pageSize, this);
            try {
                // Wait for one of the response callbacks
                responseLatch.await(1, TimeUnit.MINUTES);
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    // Restores the interrupt status that was cleared when the exception was
                    // thrown, so callers further up can still see it.
                    Thread.currentThread().interrupt();
                }
                responseSuccess.set(false);
            }

            if (responseSuccess.get()) {
                ManagedObjectContext moc = new ManagedObjectContext();
                if (fetchedItems != null && fetchedItems.length > 0) {
                    // Gathers every non-empty id, from the latest item and the page, so a single
                    // lookup can tell which ones are already stored.
                    List<String> existing = new ArrayList<>();
                    if (latestItem != null) {
                        String itemId = latestItem.getItemId();
                        if (!TextUtils.isEmpty(itemId)) {
                            existing.add(itemId);
                        }
                    }
                    for (ElvavoPubSubItem item : fetchedItems) {
                        String itemId = item.getItemId();
                        if (!TextUtils.isEmpty(itemId)) {
                            existing.add(itemId);
                        }
                    }

                    String[] itemIds = existing.toArray(new String[existing.size()]);
                    // Items already stored are skipped below
                    List<String> existingItems = ElvavoCCC.findExistingItemIds(itemIds);

                    // Read once and passed unchanged to every computePostOrder call in this run.
                    long received = ElvavoCCC.getReceivedCounter(getChannelId());

                    for (ElvavoPubSubItem item : fetchedItems) {
                        String itemId = item.getItemId();
                        if (!TextUtils.isEmpty(itemId) && !existingItems.contains(itemId)) {
                            ElvavoCCC.saveChannelPost(moc, item, computePostOrder(item.getPayload(), item.getCreationDate(), received));
                            savedCount++;
                        }
                    }
                    // The latest item is saved after the page items and under the same duplicate
                    // check.
                    if (latestItem != null) {
                        String itemId = latestItem.getItemId();
                        if (!TextUtils.isEmpty(itemId) && !existingItems.contains(itemId)) {
                            ElvavoCCC.saveChannelPost(moc, latestItem, computePostOrder(latestItem.getPayload(), latestItem.getCreationDate(), received));
                            savedCount++;
                        }
                    }

                }
                // Skips the commit when nothing was added; the context is only written when at
                // least one post was saved.
                if (savedCount > 0) {
                    moc.save();
                }
                // Returns true after a successful retrieve even when the page was empty or every
                // item was already stored.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRetrieveSuccess(String channelId, ElvavoPubSubItem[] items) {
        // The items are assigned before countDown, and countDown happens-before await returns, so
        // the waiting thread reads this array safely.
        this.fetchedItems = items;
        responseSuccess.set(true);
        responseLatch.countDown();
    }

    @Override
    public void onRetrieveError(String channelId, ElvavoError error, String reason) {
        // Leaves fetchedItems untouched; the false flag alone makes execute return false.
        responseSuccess.set(false);
        responseLatch.countDown();
    }
}
