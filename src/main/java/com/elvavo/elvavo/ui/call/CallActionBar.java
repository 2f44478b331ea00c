/*
 * Bar shown over the main screen during a call; clicking it reopens the call screen. A blocking
 * flag turns ordinary setVisibility calls into no-ops, so only setVisibilityBlocking can change
 * visibility while the flag is set. Hiding through setActionBarVisible sets the flag, so other
 * code cannot show the bar again; showing clears it.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

/**
 * Custom action bar with information about current call.
 */

public class CallActionBar extends FrameLayout implements View.OnClickListener {

    private final static String TAG = CallActionBar.class.getSimpleName();

    private boolean blocking = false;

    public static void setActionBarVisible(boolean actionBarVisible) {
        MainActivity mainActivity = MainActivity.getActiveInstance();
        // Does nothing without an active main activity or when no call is in progress.
        if (mainActivity != null && CallManager.getInstance().hasCallInProgress()) {
            mainActivity.getCallActionBar().setVisibilityBlocking(!actionBarVisible, actionBarVisible ? View.VISIBLE : View.GONE);
        }
    }

    public CallActionBar(Context context) {
        super(context);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.call_actionbar, null);

        addView(actionBarView);

        setOnClickListener(this);
    }

    @Override
    public void setVisibility(int visibility) {
        if (blocking) {
            Log.debug(TAG, "setVisibility is avoided since we are in the blocking mode");
            return;
        }
        super.setVisibility(visibility);
    }

    public void setVisibilityBlocking(boolean block, int visibility) {
        Log.debug(TAG, "setVisibility: block = " + block);
        blocking = block;
        // Calls the superclass directly, bypassing this class's own blocking check.
        super.setVisibility(visibility);
    }
    @Override
    public void onClick(View v) {
        if (CallManager.getInstance().hasActiveCallSession()) {
            MainActivity.startCallScreen();
        } else {
            // While blocking is set, this hide is ignored.
            setVisibility(View.GONE);
            Log.error(TAG, "onClick: no VoIP call, but action bar is visible");
        }

    }
}
