/*
 * Hooks two InputMethodManager leak workarounds into an activity's lifecycle. When the activity is
 * created, IMMLeaks gets the application for its focused-view fix. When the activity is destroyed,
 * hidden manager methods are invoked by reflection with the window's token and then a null view.
 */
package com.zalnomex.common.fixes.immleak;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.zalnomex.common.lifecycledelegates.BaseActivityDelegate;

public class FixInputMethodManagerDelegate extends BaseActivityDelegate {

    public FixInputMethodManagerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IMMLeaks.fixFocusedViewLeak(getActivity().getApplication());
    }

    @Override
    public void onDestroy() {
        fixInputMethodManager();
    }

    // Calls hidden InputMethodManager methods so it drops its references to this activity's window and views.
    private void fixInputMethodManager() {
        final Object imm = getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token is wrapped with IBinder.class so that reflection can resolve the
        // windowDismissed(IBinder) signature whatever the token's runtime class is.
        Reflector.invokeMethodExceptionSafe(imm, "windowDismissed",
                new Reflector.TypedObject(getActivity().getWindow().getDecorView().getWindowToken(), IBinder.class));
        // A null value carries no runtime type, so View.class is given explicitly for the
        // startGettingWindowFocus(View) lookup.
        Reflector.invokeMethodExceptionSafe(imm, "startGettingWindowFocus",
                new Reflector.TypedObject(null, View.class));
    }
}
