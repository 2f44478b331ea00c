/*
 * Sits between the downloader and the caller's ProgressListener for one transaction's package.
 * Start, progress and error events go straight through to the wrapped listener, which may be null.
 * On completion it installs the downloaded file as the item's package first. It reports success
 * only if the install works.
 */
package com.elvavo.store;

import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.filetransfer.ProgressListener;

import java.io.File;
import java.util.Map;

class PendingDownload implements ProgressListener {

    final DBStoreTransaction transaction;
    final ProgressListener listener;
    /**
     * Install target for the package; the downloader writes the archive to this path plus ".zip".
     */
    final File file;
    
    public PendingDownload(DBStoreTransaction transaction, ProgressListener listener, File file) {
        this.transaction = transaction;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onStart(String path, long size) {
        if (listener != null) listener.onStart(path, size);
    }

    @Override
    public void onProgress(long length) {
        if (listener != null) listener.onProgress(length);
    }

    @Override
    public void onComplete(int statusCode, String reasonPhrase, String path, Map<String, String> headers) {
        final File downloadFile = new File(path);
        final String itemId = transaction.getItemId();
        final Map<String,String> names = transaction.getNames();
        // The path passed in is the downloaded archive. The installer gets the transaction's names
        // and icon URL too.
        if (ElvavoAssetManager.getInstance().installPackage(itemId, downloadFile, file, false, names, transaction.getIconUrl())) {
            // A fresh context attaches the transaction so that the state change to DownloadAlready
            // is saved. Later resumeDownload calls then refuse this item.
            ManagedObjectContext context = new ManagedObjectContext();
            context.attach(transaction);
            transaction.setTransactionState(DBStoreTransaction$TransactionState.DownloadAlready);
            context.save();
            if (listener != null) listener.onComplete(statusCode, reasonPhrase, path, headers);
        } else {
            // A failed install becomes InvalidDownloadContent, and the path is sent in place of a
            // reason phrase.
            if (listener != null) listener.onError(ElvavoStoreDownloadError.InvalidDownloadContent.getCode(), path);
        }
    }

    @Override
    public void onError(int statusCode, String reasonPhrase) {
        if (listener != null) listener.onError(statusCode, reasonPhrase);
    }
    
}
