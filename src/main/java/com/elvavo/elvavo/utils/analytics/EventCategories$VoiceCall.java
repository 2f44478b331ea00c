package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the call events are declared in EventCategories$VoiceCall$Single.
 */
public class EventCategories$VoiceCall {
}
