package com.elvavo.elvavo.utils.analytics;

public final class EventFactory$Room {
    // Maps the attachment event type codes of the chat room to their events
    public static IAnalyticsEvent fromEventType(final int type) {
        // Only codes 3405 to 3412 map; anything else throws.
        return switch (type) {
            case 3405 -> EventCategories$AttachmentsPanel$Single.location;
            case 3406 -> EventCategories$AttachmentsPanel$Single.file;
            case 3407 -> EventCategories$AttachmentsPanel$Single.camera;
            case 3408 -> EventCategories$AttachmentsPanel$Single.gallery;
            case 3409 -> EventCategories$AttachmentsPanel$Single.music;
            case 3410 -> EventCategories$AttachmentsPanel$Single.shred;
            case 3411 -> EventCategories$AttachmentsPanel$Single.webVideo;
            case 3412 ->
                    EventCategories$AttachmentsPanel$Single.preview;
            default -> throw new IllegalArgumentException("EventType is unknown. Can't log event.");
        };
    }
}
