/*
 * Error codes for store downloads, kept negative and kept clear of FileDownload.DownloadError
 * codes.
 */
package com.elvavo.store;

import com.elvavo.filetransfer.FileDownload.DownloadError;

public enum ElvavoStoreDownloadError {
    NotPurchasedYet,
    CannotPurchased,
    CannotGetDownloadToken,
    InvalidDownloadContent,
    DownloadAlready
    ;
    
    private final int code;
    
    private ElvavoStoreDownloadError() {
        // negative codes placed after those of DownloadError
        code = -(ordinal() + DownloadError.values().length + 1);
    }

    public int getCode() {
        return code;
    }
}
