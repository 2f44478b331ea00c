// Stand-in for Answers' LoginEvent (com.crashlytics.android.answers, not served by any registry).
package com.crashlytics.android.answers;

public class LoginEvent extends PredefinedEvent<LoginEvent> {
    public LoginEvent putSuccess(boolean success) {
        return putPredefined("success", Boolean.toString(success));
    }

    @Override
    String getEventType() {
        return "login";
    }
}
