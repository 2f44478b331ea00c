// Stand-in for Answers' SignUpEvent (com.crashlytics.android.answers, not served by any registry).
package com.crashlytics.android.answers;

public class SignUpEvent extends PredefinedEvent<SignUpEvent> {
    public SignUpEvent putSuccess(boolean success) {
        return putPredefined("success", Boolean.toString(success));
    }

    @Override
    String getEventType() {
        return "signUp";
    }
}
