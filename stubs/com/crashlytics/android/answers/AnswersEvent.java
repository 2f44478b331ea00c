// Stand-in for Answers' AnswersEvent (com.crashlytics.android.answers, not served by any registry): an event with
// custom attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {
    final Map<String, Object> customAttributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return (T) this;
    }

    /** The event's type name as Answers reports it. */
    abstract String getEventType();

    @Override
    public String toString() {
        return getEventType() + customAttributes;
    }
}
