/*
 * Contract for analytics events: a name, a category and parameters.
 */
package com.elvavo.elvavo.utils.analytics;

import android.os.Bundle;

public interface IAnalyticsEvent {
    Bundle getParams();
    String getName();
    String getCategory();
}
