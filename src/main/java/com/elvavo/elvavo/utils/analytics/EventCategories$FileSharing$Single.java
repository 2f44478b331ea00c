package com.elvavo.elvavo.utils.analytics;

/**
 * Upload and download failure events, reported under "File sharing" with a lowercase second word.
 */
public final class EventCategories$FileSharing$Single extends SingleEvent {
    EventCategories$FileSharing$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "File sharing";
    }

    public static final EventCategories$FileSharing$Single fileUploadFailure = new EventCategories$FileSharing$Single("file_upload_failure", "File upload failure");
    public static final EventCategories$FileSharing$Single fileDownloadFailure = new EventCategories$FileSharing$Single("file_download_failure", "File download failure");
}
