/*
 * Shows a full-screen black activity that swallows touches, clicks, keys and the back button,
 * hides the system bars and drops screen brightness to a minimum. A static field holds the first
 * live instance, and any further instance created while it exists finishes itself at once.
 * onDestroy clears the field only for the instance it holds. Transitions are suppressed on create,
 * resume and destroy, so the screen appears and disappears without animation.
 */
package com.elvavo.elvavo.ui.call;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.ElvavoConnectActivity;
import com.welvetra.wispiapp.R;

/**
 * Activity, which presents a black screen above other activities.
 */
public class BlackScreenActivity extends ElvavoConnectActivity {

    private static final String TAG = BlackScreenActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy; getInstance returns null when no black screen is
     * showing.
     */
    private static BlackScreenActivity instance = null;

    public static BlackScreenActivity getInstance() {
        return instance;
    }

    private DoNothingEventListener doNothingListener = new DoNothingEventListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.black_screen);
        final View root = findViewById(R.id.black_screen_layout);
        root.setOnTouchListener(doNothingListener);
        root.setOnClickListener(doNothingListener);
        root.setOnKeyListener(doNothingListener);

        if (instance == null) {
            Log.debug(TAG, "Created BlackScreenActivity. Keep it instance.");
            instance = this;
        } else {
            Log.debug(TAG, "Another BlackScreenActivity is running already.");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        // Applied on every resume rather than once in onCreate, so the hidden bars and dim level
        // are set again whenever the activity returns to the foreground.
        hideSystemUi();
        dimScreen();
    }

    @Override
    public void onBackPressed() {
        // Ignore back pressed events
    }

    @Override
    protected void onDestroy() {
        // The identity check stops a duplicate that finished itself in onCreate from clearing the
        // reference to the instance still showing.
        if (instance != null && instance.hashCode() == hashCode()) {
            Log.debug(TAG, "Released BlackScreenActivity");
            instance = null;
        }
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(
                    // hide navigation bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    private void dimScreen() {
        // Try to turn off brightness of the screen
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // Window brightness runs from 0 to 1, so 0.01 is one percent of full; a buttonBrightness
        // of 0 turns off the button backlight.
        attr.screenBrightness = 0.01f;
        attr.buttonBrightness = 0.00f;
        window.setAttributes(attr);
    }

}
