package com.zalnomex.core.downloading;

/**
 * The service refused one GIF, giving its reason.
 */
public class NotAvailableInTheAppException extends RuntimeException {
    public NotAvailableInTheAppException(String gfyId, String description) {
        super(gfyId + ": " + description);
    }
}
