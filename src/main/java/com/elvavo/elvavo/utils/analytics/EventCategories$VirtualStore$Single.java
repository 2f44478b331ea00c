package com.elvavo.elvavo.utils.analytics;

/**
 * Store tab selection events, reported under "Virtual Store".
 */
public final class EventCategories$VirtualStore$Single extends SingleEvent {
    EventCategories$VirtualStore$Single(String eventName, String params) {
        super(eventName, params);
    }

    @Override
    public String getCategory() {
        return "Virtual Store";
    }

    /**
     * The key refers to credits, while the field and label call it the home icon.
     */
    public static final EventCategories$VirtualStore$Single homeIconSelected = new EventCategories$VirtualStore$Single("elvavo_credits_icn_sel", "Home Icon Selected");
    public static final EventCategories$VirtualStore$Single stickersIconSelected = new EventCategories$VirtualStore$Single("stickers_icn_sel", "Stickers Icon Selected");
    public static final EventCategories$VirtualStore$Single animationsIconSelected = new EventCategories$VirtualStore$Single("anim_icn_sel", "Animations Icon Selected");
    public static final EventCategories$VirtualStore$Single soundsStickerIconSelected = new EventCategories$VirtualStore$Single("sounds_sticker_icn_sel", "Sounds sticker Icon Selected");
}
