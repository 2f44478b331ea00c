package com.elvavo.elvavo.utils.analytics;

public final class EventFactory$Store {
    /**
     * Tabs run from 0 (home) to 3 (sound stickers); other indexes throw.
     */
    public static IAnalyticsEvent fromTab(int index) {
        return switch (index) {
            case 0 -> EventCategories$VirtualStore$Single.homeIconSelected;
            case 1 -> EventCategories$VirtualStore$Single.stickersIconSelected;
            case 2 -> EventCategories$VirtualStore$Single.animationsIconSelected;
            case 3 -> EventCategories$VirtualStore$Single.soundsStickerIconSelected;
            default -> throw new IllegalArgumentException("Tab is unknown. Can't log event.");
        };
    }
}
