// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers, not served by any registry): a named event.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        this.eventName = eventName;
    }

    @Override
    String getEventType() {
        return eventName;
    }
}
