/*
 * Downloads purchased store packages in three stages. startDownload and resumeDownload check the
 * item's transaction and queue a PendingDownload. A debounce task then waits until the queue stops
 * growing and asks the server for download tokens for all queued transactions in one bulkApply
 * call. Each returned applying is matched to its request by transaction id and enqueued as an
 * ApplyingDownloadTask, and download fetches it with an auth header. listenersByItemId is the
 * shared in-progress marker: an item counts as busy while it holds a key. A key that disappears
 * before the purchase or token reply arrives means the request was canceled.
 */
package com.elvavo.store;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.BulkApplyResponse;
import com.elvavo.channel.packet.store.dto.ServerApplying;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.filetransfer.FileUpload;
import com.elvavo.filetransfer.ElvavoDownloader;
import com.elvavo.filetransfer.ElvavoDownloader.ElvavoDownloaderListener;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.store.ElvavoStorefrontManager.OnPurchaseFinishedListener;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

class StoreDownloader extends ElvavoDownloader<ApplyingDownloadTask> {

    final static String TAG = "e";

    /**
     * Holds a key from the moment a request is accepted until its purchase or token reply is
     * handled. The key is removed just before the task is enqueued.
     */
    final Map<String, ProgressListener> listenersByItemId = Maps.newConcurrentMap();
    /**
     * Requests waiting for the next bulk token call; flushRequests drains it.
     */
    final List<PendingDownload> pendingRequests = Lists.newArrayList();

    /**
     * Weak reference, so a manager that has been collected makes purchases and flushes give up
     * rather than keep it alive.
     */
    private final WeakReference<ElvavoStorefrontManager> storefrontManagerRef;

    public StoreDownloader(ElvavoStorefrontManager storefrontManager) {
        super(1, 500);
        this.storefrontManagerRef = new WeakReference<ElvavoStorefrontManager>(storefrontManager);
    }
    
    @Override
    protected void download(ElvavoDownloaderListener<ApplyingDownloadTask> listener) {
        final ApplyingDownloadTask task = listener.getTask();
        final ServerApplying applying = task.applying;
        String downloadToken = null;
        String downloadUrl = null;
        
        final Map<String, String> attributes = applying == null ? null : applying.getAttributes();

        // The token is read only when a download URL exists. Without both values the task fails
        // with CannotGetDownloadToken.
        downloadUrl = attributes == null ? null : attributes.get("download");
        downloadToken = downloadUrl != null ? attributes.get("downloadToken") : null;
        if (downloadToken != null) {
            // The current user's string is appended as a final path segment, giving
            // "<download>/<user>".
            downloadUrl = downloadUrl + '/' + ElvavoDatabase$User.currentUser.getString();
            // buildAuthHeader returns a name/value pair, which becomes the only request header.
            final String[] authHeader = FileUpload.buildAuthHeader(downloadToken);
            final Map<String, String> headers = Collections.singletonMap(authHeader[0], authHeader[1]);
            // The future is stored on the listener so the running transfer stays reachable through
            // it.
            listener.setFuture(FileDownload.downloadAsync(downloadUrl, task.file.getAbsolutePath(), listener, headers));
            return;
        }
        listener.onError(ElvavoStoreDownloadError.CannotGetDownloadToken.getCode(), null);
    }

    public synchronized void startDownload(final ServerItem item, final File dir, final ProgressListener provided) {
        final String itemId = item.getIdentifier();
        // A second request for a busy item is rejected, and only the new caller is told.
        if (isAlreadyDownloading(itemId, provided)) return;
        
        ManagedObjectContext context = new ManagedObjectContext();
        DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findTransactionById(item.getIdentifier(), context);
        // A claimed transaction goes straight to the token stage; a free item without one must be
        // purchased first; anything else is NotPurchasedYet.
        if (transaction != null && transaction.isClaimed()) {
            resumeDownload(transaction, dir, provided);
        } else if (item.isFreeItem()) {
            final ElvavoStorefrontManager storefrontManager = storefrontManagerRef.get();
            
            // Registering before the purchase marks the item busy. A later cancel that removes
            // this key is detected in the callback.
            listenersByItemId.put(itemId, provided);
            if (storefrontManager != null) {
                storefrontManager.purchaseItem(item, null, new OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(Boolean success, String transactionId, String error) {
                        // Presence is read before removing, because the stored listener itself may
                        // be null. A removed key still separates a cancel from a null listener.
                        final boolean hasListener = listenersByItemId.containsKey(itemId);
                        final ProgressListener storedProvided = listenersByItemId.remove(itemId);
                        // A null success counts as not failed and continues to the download.
                        if (success != null && !success) {
                            if (storedProvided != null) storedProvided.onError(ElvavoStoreDownloadError.CannotPurchased.getCode(), null);
                        } else if (hasListener) {
                            DBStoreTransaction targetTransaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(transactionId, new ManagedObjectContext(), false);
                            // The key was removed just above, so resumeDownload does not reject
                            // this request as already in progress.
                            resumeDownload(targetTransaction, dir, storedProvided);
                        } else {
                            Log.debug(TAG, "The download request has been canceled. itemId: " + itemId + " transactionId: " + transactionId);
                        }
                    }
                });
            } else {
                if (provided != null) provided.onError(ElvavoStoreDownloadError.CannotPurchased.getCode(), null);
            }
        } else {
            if (provided != null) provided.onError(ElvavoStoreDownloadError.NotPurchasedYet.getCode(), null);
        }
    }

    public synchronized void resumeDownload(DBStoreTransaction transaction, final File dir, final ProgressListener provided) {
        final File file;

        // Checks run in order: a missing transaction, then an unclaimed one, then one already
        // downloaded. Each reports its own error and stops.
        if (transaction == null) {
            Log.error(TAG, "The item going to be download is a priced item not paid.");
            if (provided != null) provided.onError(ElvavoStoreDownloadError.NotPurchasedYet.getCode(), null);
            return;
        }
        if (!transaction.isClaimed()) {
            Log.error(TAG, "The item has not been purchased!");
            if (provided != null) provided.onError(ElvavoStoreDownloadError.NotPurchasedYet.getCode(), null);
            return;
        }
        if (transaction.isDownloadAlready()) {
            Log.error(TAG, "The item has been download already!");
            if (provided != null) provided.onError(ElvavoStoreDownloadError.DownloadAlready.getCode(), null);
            return;
        }
        
        final String itemId = transaction.getItemId();
        
        if (isAlreadyDownloading(itemId, provided)) return;
        
        // The install target is dir/itemId. The archive itself is downloaded next to it with a
        // ".zip" suffix.
        file = new File(dir, itemId);
        
        addPendingDownload(new PendingDownload(transaction, provided, file));
    }

    private boolean isAlreadyDownloading(final String itemId, final ProgressListener provided) {
        if (listenersByItemId.containsKey(itemId)) {
            Log.error(TAG, "download for item : " + itemId + " is under download progress already!");
            // The error goes to the new caller; the listener of the running request is left
            // untouched.
            if (provided != null) provided.onError(FileDownload.DownloadError.DownloadInProgress.getCode(), null);
            return true;
        }
        return false;
    }


    /**
     * Future of the running debounce task; a new one is started only when none is running or the
     * last one is done.
     */
    private Future<?> bulkFuture = null;
    // waits until no new request arrives for 500 ms, then asks for all tokens at once
    private final Runnable pollTask = new Runnable() {

        @Override
        public void run() {
            // Debounce: the loop sleeps 500 ms and repeats while the queue size changed during the
            // sleep. With 3 queued and 5 after the sleep it waits again. If the size is still 5
            // after the next sleep, it flushes.
            int total = 0;
            do {
                total = pendingRequests.size();
                try {
                    Log.debug(TAG, "Wait for request.");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt only logs, and the loop keeps waiting.
                    Log.warn(TAG, "Bonce is interrupted!");
                }
            } while (pendingRequests.size() != total);
            
            flushRequests();
        }
    };

    private void addPendingDownload(final PendingDownload pendingDownload) {

        // The listener is registered before queueing, so isAlreadyDownloading rejects duplicates
        // at once.
        listenersByItemId.put(pendingDownload.transaction.getItemId(), pendingDownload.listener);
        pendingRequests.add(pendingDownload);
        
        // While a poll task is running, it sees the queue grow and waits longer, so one task
        // serves the whole burst.
        if (bulkFuture == null || bulkFuture.isDone()) {
            bulkFuture = ElvavoServiceExecutor.submit(pollTask);
        }
    }


    final void flushRequests() {
        final ElvavoStorefrontManager storefrontManager = storefrontManagerRef.get();
        // Without a manager nothing is drained, and the queued requests stay for a later flush.
        if (storefrontManager == null) return;

        final List<PendingDownload> list = Lists.newArrayList();
        // Copying then clearing means requests added after this point go to the next bulk call,
        // not this one.
        list.addAll(pendingRequests);
        pendingRequests.clear();
        
        if (list.isEmpty()) {
            Log.warn(TAG, "Are all download reqests canceled?");
            return;
        }
        Log.debug(TAG, "getMassiveDownloadTokens Total request: " + list.size());

        // A set, so two requests with the same transaction id send that id once.
        final Set<String> transactionIds = Sets.newHashSet();

        for (PendingDownload pendingDownload : list) {
            transactionIds.add(pendingDownload.transaction.getTransactionId());
        }

        int result = storefrontManager.getQueryClient().bulkApply(transactionIds, new ResponseCallback<BulkApplyResponse>() {
            @Override
            public void onResponse(BulkApplyResponse response) {
                final Set<ServerApplying> applyings = response == null ? null : response.getApplyings();
                // A null or empty reply fails every request in this batch with
                // CannotGetDownloadToken.
                if (applyings == null || applyings.isEmpty()) {
                    Log.error(TAG, "Some how server returned some invalid download tokens!");
                    for (PendingDownload pendingDownload : list) {
                        pendingDownload.onError(ElvavoStoreDownloadError.CannotGetDownloadToken.getCode(), null);
                    }
                    return;
                }
                for (PendingDownload pendingDownload : list) {
                    final DBStoreTransaction transaction = pendingDownload.transaction;
                    final String transactionId = transaction.getTransactionId();
                    final String itemId = transaction.getItemId();
                    ServerApplying theApplying = null;
                    for (ServerApplying applying : applyings) {
                        if (transactionId.equals(applying.getTransactionId())) {
                            theApplying = applying;
                            // Removing the matched applying lets each one serve only one request
                            // and leaves unmatched ones for the extra-applying log. The break
                            // follows right after the removal.
                            applyings.remove(applying);
                            break;
                        }
                    }

                    if (theApplying != null) {
                        // The key is removed whether or not it was present. A missing key means
                        // the request was canceled while the token call was pending, so no
                        // download starts.
                        boolean stillPending = listenersByItemId.containsKey(itemId);
                        listenersByItemId.remove(itemId);
                        if (stillPending) {
                            final File zipFile = new File(pendingDownload.file.getAbsolutePath() + ".zip");
                            ApplyingDownloadTask theTask = new ApplyingDownloadTask(theApplying, zipFile);
                            // The PendingDownload is the task's progress listener, so a finished
                            // transfer goes through its install step.
                            enqueue(theTask, pendingDownload);
                        } else {
                            Log.debug(TAG, "The download request has been canceled. itemId: " + itemId + " transactionId: " + transactionId);
                        }
                    } else {
                        Log.error(TAG, "Cannot find the applying response! itemId: " + itemId);
                        // A request with no matching applying fails alone; the rest of the batch
                        // goes on.
                        pendingDownload.onError(ElvavoStoreDownloadError.CannotGetDownloadToken.getCode(), null);
                    }
                }

                if (!applyings.isEmpty()) {
                    Log.error(TAG, "Server returned extra applying(s) : " + applyings.size());
                }
            }

            @Override
            public void onError(ElvavoIQ error) {
                Log.error(TAG, "Apply for bulk download token failed! ");
                // On an IQ error every request in the batch is unmarked and fails with
                // CannotGetDownloadToken.
                for (PendingDownload pendingDownload : list) {
                    String itemId = pendingDownload.transaction.getItemId();
                    listenersByItemId.remove(itemId);
                    pendingDownload.onError(ElvavoStoreDownloadError.CannotGetDownloadToken.getCode(), null);
                }
            }
        });
        
        // A non-zero return means the request was never sent. The callback is not relied on, and
        // the batch is failed here the same way.
        if (result != ElvavoError.NO_ERROR.getCode()) {
            Log.error(TAG, "Apply for bulk download token failed! ");
            for (PendingDownload pendingDownload : list) {
                String itemId = pendingDownload.transaction.getItemId();
                listenersByItemId.remove(itemId);
                pendingDownload.onError(ElvavoStoreDownloadError.CannotGetDownloadToken.getCode(), null);
            }
        }
    }

    @Override
    public ProgressListener getListener(final String itemId) {
        // Requests that are still before enqueue are found in listenersByItemId. Enqueued ones
        // have lost that key and are found in the superclass.
        ProgressListener alreadyDownLoadingListener = listenersByItemId.get(itemId);
        if (alreadyDownLoadingListener != null) return alreadyDownLoadingListener;
        DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findTransactionById(itemId, new ManagedObjectContext());
        if (transaction != null) {
            // The superclass listener is the PendingDownload given to enqueue, so it is unwrapped
            // to return the caller's listener.
            final PendingDownload pendingDownload = (PendingDownload) super.getListener(transaction.getItemId());
            return pendingDownload != null ? pendingDownload.listener : null;
        }
        return null;
    }

}
