package com.elvavo.elvavo.utils.analytics;

/**
 * Share-sheet events, reported under "Share".
 */
public final class EventCategories$Share$Single extends SingleEvent {
    EventCategories$Share$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "Share";
    }

    public static final EventCategories$Share$Single share = new EventCategories$Share$Single("share", "Share");
    public static final EventCategories$Share$Single externalApps = new EventCategories$Share$Single("share_external_apps", "External Apps");
    public static final EventCategories$Share$Single forward = new EventCategories$Share$Single("share_forward", "Forward");
    /**
     * Has a different key and category from ElvavoMe's cancel ("maaiime_cancel"), so the two are
     * recorded separately.
     */
    public static final EventCategories$Share$Single cancel = new EventCategories$Share$Single("share_cancel", "Cancel");
    /**
     * These keys start with maaiime_ but are reported under "Share", not "ElvavoMe".
     */
    public static final EventCategories$Share$Single forwardSuccess = new EventCategories$Share$Single("maaiime_forward_success", "ElvavoMe Forward Success");
    public static final EventCategories$Share$Single forwardFailed = new EventCategories$Share$Single("maaiime_forward_failed", "ElvavoMe Forward Failed");
}
