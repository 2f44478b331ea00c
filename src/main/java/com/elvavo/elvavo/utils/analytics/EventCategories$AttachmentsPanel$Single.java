package com.elvavo.elvavo.utils.analytics;

/**
 * Events for the options in the attachments panel, reported under "Attachments Panel".
 */
public final class EventCategories$AttachmentsPanel$Single extends SingleEvent {
    EventCategories$AttachmentsPanel$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    /**
     * Category text contains a space and is returned exactly as written.
     */
    @Override
    public String getCategory() {
        return "Attachments Panel";
    }


    /**
     * Every key here starts with attch_panel_, which keeps it apart from Chat keys such as
     * location_sharing; keep the prefix on new options.
     */
    public static final EventCategories$AttachmentsPanel$Single preview = new EventCategories$AttachmentsPanel$Single("attch_panel_preview", "Preview");
    public static final EventCategories$AttachmentsPanel$Single camera = new EventCategories$AttachmentsPanel$Single("attch_panel_camera", "Camera");
    public static final EventCategories$AttachmentsPanel$Single gallery = new EventCategories$AttachmentsPanel$Single("attch_panel_gallery", "Gallery");
    public static final EventCategories$AttachmentsPanel$Single file = new EventCategories$AttachmentsPanel$Single("attch_panel_file", "File");
    public static final EventCategories$AttachmentsPanel$Single shred = new EventCategories$AttachmentsPanel$Single("attch_panel_shred", "Shred");
    public static final EventCategories$AttachmentsPanel$Single location = new EventCategories$AttachmentsPanel$Single("attch_panel_location", "Location");
    /**
     * The key ends in "video", while the field and label say web video.
     */
    public static final EventCategories$AttachmentsPanel$Single webVideo = new EventCategories$AttachmentsPanel$Single("attch_panel_video", "Web Video");
    public static final EventCategories$AttachmentsPanel$Single music = new EventCategories$AttachmentsPanel$Single("attch_panel_music", "Music");
}
