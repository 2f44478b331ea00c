package com.elvavo.elvavo.utils.analytics;

/**
 * Edit-mode button events under "Edit Mode". Some features have both an edit_btn_ key and a
 * separate feature_btn_ key.
 */
public final class EventCategories$EditMode$Single extends SingleEvent {
    EventCategories$EditMode$Single(String eventName, String params) {
        super(eventName, params);
    }

    /**
     * Category text has a space; it must match the grouping expected wherever these events are
     * reported.
     */
    @Override
    public String getCategory() {
        return "Edit Mode";
    }

    public static final EventCategories$EditMode$Single editButtonPost = new EventCategories$EditMode$Single("edit_btn_emoticon", "Edit Button - Post");
    public static final EventCategories$EditMode$Single editButtonEmoticon = new EventCategories$EditMode$Single("edit_btn_emoticon", "Edit Button - Emoticon");
    public static final EventCategories$EditMode$Single editButtonStickers = new EventCategories$EditMode$Single("edit_btn_stickers", "Edit Button - Stickers");
    public static final EventCategories$EditMode$Single editButtonRecent = new EventCategories$EditMode$Single("edit_btn_stickers", "Edit Button - Recent");
    /**
     * feature_btn_stickers is a different key from edit_btn_stickers, so the two buttons are
     * recorded separately.
     */
    public static final EventCategories$EditMode$Single featureButtonStickers = new EventCategories$EditMode$Single("feature_btn_stickers", "Features button - Stickers");
    public static final EventCategories$EditMode$Single editButtonAnimations = new EventCategories$EditMode$Single("", "Edit Button - Animations");
    public static final EventCategories$EditMode$Single featureButtonAnimations = new EventCategories$EditMode$Single("feature_btn_animations", "Features button - Animations");
    public static final EventCategories$EditMode$Single editButtonVoiceEffects = new EventCategories$EditMode$Single("edit_btn_voice_effects", "Edit Button - VoiceEffects");
    public static final EventCategories$EditMode$Single featureButtonVoiceEffects = new EventCategories$EditMode$Single("feature_btn_voice_effects", "Features button - VoiceEffects");
    public static final EventCategories$EditMode$Single editButtonImage = new EventCategories$EditMode$Single("edit_btn_image", "Edit button - Image");
    public static final EventCategories$EditMode$Single editButtonAudio = new EventCategories$EditMode$Single("edit_btn_audio", "Edit button - Audio");
    public static final EventCategories$EditMode$Single editButtonVideo = new EventCategories$EditMode$Single("edit_btn_video", "Edit button - Video");
    public static final EventCategories$EditMode$Single editButtonEphemeral = new EventCategories$EditMode$Single("edit_btn_ephemeral", "Edit button - Ephemeral");
    public static final EventCategories$EditMode$Single editButtonYoutube = new EventCategories$EditMode$Single("edit_btn_youtube", "Edit button - Youtube");
    public static final EventCategories$EditMode$Single editButtonItunes = new EventCategories$EditMode$Single("edit_btn_itunes", "Edit button - Itunes");
    public static final EventCategories$EditMode$Single editButtonFile = new EventCategories$EditMode$Single("edit_btn_file", "Edit button - File");
    public static final EventCategories$EditMode$Single editButtonZalnomex = new EventCategories$EditMode$Single("edit_btn_zalnomex", "Edit button - Zalnomex");
    public static final EventCategories$EditMode$Single editButtonLocation = new EventCategories$EditMode$Single("edit_btn_location", "Edit button - Location");
}
