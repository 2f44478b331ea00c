package com.elvavo.elvavo.utils.analytics;

/**
 * Chat events, all reported under "Chat".
 */
public final class EventCategories$Chat$Single extends SingleEvent {
    EventCategories$Chat$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "Chat";
    }

    /**
     * The general emoticon key is separate from the standard, jellyfish, cat and rabbit keys
     * below.
     */
    public static final EventCategories$Chat$Single emoticon = new EventCategories$Chat$Single("emoticon", "Emoticon");
    public static final EventCategories$Chat$Single emoticonStandard = new EventCategories$Chat$Single("emoticon_standard", "Emoticon - Standard");
    public static final EventCategories$Chat$Single multiMediaShare = new EventCategories$Chat$Single("multi_media_share", "Multi media share");
    /**
     * The key and label mention a count, but the constant holds only a name and a label.
     */
    public static final EventCategories$Chat$Single contactChatCount = new EventCategories$Chat$Single("contact_chat_count", "Contact chat count");
    /**
     * photoShare, photoShareGallery and photoShareCamera are three separate keys, so pick the one
     * that matches the photo source.
     */
    public static final EventCategories$Chat$Single photoShareGallery = new EventCategories$Chat$Single("photo_share_gallery", "Photo share (Gallery)");
    public static final EventCategories$Chat$Single photoShareCamera = new EventCategories$Chat$Single("photo_share_camera", "Photo share (Camera)");
    public static final EventCategories$Chat$Single emoticonJellyfish = new EventCategories$Chat$Single("emoticon_jellyfish", "Emoticon - Jellyfish");
    public static final EventCategories$Chat$Single locationSharing = new EventCategories$Chat$Single("location_sharing", "Location sharing");
    public static final EventCategories$Chat$Single emoticonCat = new EventCategories$Chat$Single("emoticon_cat", "Emoticon - Cat");
    public static final EventCategories$Chat$Single emoticonRabbit = new EventCategories$Chat$Single("emoticon_rabbit", "Emoticon - Rabbit");
    public static final EventCategories$Chat$Single photoShare = new EventCategories$Chat$Single("photo_share", "Photo share");
    public static final EventCategories$Chat$Single videoShare = new EventCategories$Chat$Single("video_share", "Video share");
}
