/*
 * Base event whose Bundle maps the event name to the screen name given at construction; subclasses
 * supply getCategory.
 */
package com.elvavo.elvavo.utils.analytics;

import android.os.Bundle;

abstract class SingleEvent implements IAnalyticsEvent {

    private final String eventName;
    private final Bundle params;

    SingleEvent(String eventName, String screenName) {
        this.eventName = eventName;
        this.params = new Bundle();
        this.params.putString(eventName, screenName);
    }

    @Override
    public String getName() {
        return eventName;
    }

    @Override
    public Bundle getParams() {
        // Returns the same Bundle instance each time, so a caller's changes are seen by later
        // callers.
        return params;
    }
}
