package com.elvavo.elvavo.utils.analytics;

/**
 * ElvavoMe events, all reported under "ElvavoMe".
 */
public final class EventCategories$ElvavoMe$Single extends SingleEvent {
    EventCategories$ElvavoMe$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "ElvavoMe";
    }

    /**
     * Keys here use elvavo_me_, maaiime_ or no prefix at all (save), so look events up by the exact
     * key, not the field name.
     */
    public static final EventCategories$ElvavoMe$Single elvavoMeView = new EventCategories$ElvavoMe$Single("elvavo_me_view", "ElvavoMe View");
    public static final EventCategories$ElvavoMe$Single save = new EventCategories$ElvavoMe$Single("save", "Save");
    public static final EventCategories$ElvavoMe$Single cancel = new EventCategories$ElvavoMe$Single("maaiime_cancel", "Cancel");
    public static final EventCategories$ElvavoMe$Single delete = new EventCategories$ElvavoMe$Single("maaiime_delete", "Delete");
    public static final EventCategories$ElvavoMe$Single create = new EventCategories$ElvavoMe$Single("maaiime_create", "Create");
    public static final EventCategories$ElvavoMe$Single recordButton = new EventCategories$ElvavoMe$Single("maaiime_record", "Record Button");
    public static final EventCategories$ElvavoMe$Single retake = new EventCategories$ElvavoMe$Single("elvavo_me_retake", "Retake");
    public static final EventCategories$ElvavoMe$Single done = new EventCategories$ElvavoMe$Single("elvavo_me_done", "Done");
}
