package com.elvavo.elvavo.utils.analytics;

/**
 * Call-count events, reported under "VoiceCall", written without a space.
 */
public final class EventCategories$VoiceCall$Single extends SingleEvent {
    EventCategories$VoiceCall$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "VoiceCall";
    }

    public static final EventCategories$VoiceCall$Single dialCallCount = new EventCategories$VoiceCall$Single("dial_call_count", "Dial calling count");
    public static final EventCategories$VoiceCall$Single recentCallCount = new EventCategories$VoiceCall$Single("recent_call_count", "Recent calling count");
}
