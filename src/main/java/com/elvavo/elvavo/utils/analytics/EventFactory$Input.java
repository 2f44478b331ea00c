package com.elvavo.elvavo.utils.analytics;

import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;

public final class EventFactory$Input {
    /**
     * Only ids 0 to 3 are known; any other id throws.
     */
    public static IAnalyticsEvent fromEmoticon(int id) {
        return switch (id) {
            case 0 -> EventCategories$Chat$Single.emoticonStandard;
            case 1 -> EventCategories$Chat$Single.emoticonJellyfish;
            case 2 -> EventCategories$Chat$Single.emoticonCat;
            case 3 -> EventCategories$Chat$Single.emoticonRabbit;
            default -> throw new IllegalArgumentException("Emoticon is unknown. Can't log event.");
        };
    }

    public static IAnalyticsEvent fromSharePanel(final SharePanelType type) {
        // A null type throws NullPointerException from the switch.
        return switch (type) {
            case emoticon -> EventCategories$EditMode$Single.editButtonEmoticon;
            case recent -> EventCategories$EditMode$Single.editButtonRecent;
            // These panels log feature-button events, unlike the edit-button events
            // fromContentType uses for the same kinds.
            case sticker -> EventCategories$EditMode$Single.featureButtonStickers;
            case animation -> EventCategories$EditMode$Single.featureButtonAnimations;
            case voice_sticker -> EventCategories$EditMode$Single.featureButtonVoiceEffects;
            default -> throw new IllegalArgumentException("SharePanelType is unknown. Can't log event.");
        };
    }
}
