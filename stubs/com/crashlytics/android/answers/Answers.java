// Stand-in for the Answers kit (com.crashlytics.android.answers, not served by any registry): analytics are a
// service that is not rebuilt here, so each logged event goes to the device log instead of the Fabric backend.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final String TAG = "Answers";
    private static final Answers unstarted = new Answers();

    /** The kit given to Fabric.with; before that, an instance that logs all the same. */
    public static Answers getInstance() {
        Answers kit = Fabric.getKit(Answers.class);
        return kit != null ? kit : unstarted;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.i(TAG, "event " + event);
    }
}
