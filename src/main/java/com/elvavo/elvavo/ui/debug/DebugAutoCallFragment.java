/*
 * Small debug dialog that reads a number, duration, interval and count from four text fields and
 * starts automated calls with them. Start passes the four raw strings to AutoCallUtils, tells the
 * optional callback and closes the dialog. Cancel and any other click only close it. The callback
 * is dropped on dismiss, so it fires at most once per showing.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elvavo.Log;
import com.elvavo.elvavo.debug.AutoCallUtils;
import com.welvetra.wispiapp.R;

public class DebugAutoCallFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {

    private final static String logTag = "DebugAutoCallFragment";

    private EditText numberInput;
    private EditText durationInput;
    private EditText intervalInput;
    private EditText timesInput;

    /**
     * The callback is held only in this field and never put into the fragment arguments, so it
     * must be set through newInstance or setCallback.
     */
    private DebugAutoCallFragment.Callback callback;

    /**
     * Preferred way to create the fragment, because the callback is attached before the dialog is
     * shown.
     */
    public static DebugAutoCallFragment newInstance(final DebugAutoCallFragment.Callback callback) {
        final DebugAutoCallFragment fragment = new DebugAutoCallFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.debug_auto_call_layout, container);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        numberInput = (EditText) view.findViewById(R.id.auto_call_number);
        durationInput = (EditText) view.findViewById(R.id.auto_call_duration);
        intervalInput = (EditText) view.findViewById(R.id.auto_call_interval);
        timesInput = (EditText) view.findViewById(R.id.auto_call_times);

        final Button startBtn = (Button) view.findViewById(R.id.auto_call_start);
        final Button cancelBtn = (Button) view.findViewById(R.id.auto_call_cancel);

        startBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The strings go to AutoCallUtils exactly as typed, and empty fields are passed as empty
        // strings. Checking and parsing them is left to startAutoCalls.
        if (v.getId() == R.id.auto_call_start) {
            final String number = numberInput.getEditableText().toString();
            final String duration = durationInput.getEditableText().toString();
            final String interval = intervalInput.getEditableText().toString();
            final String times = timesInput.getEditableText().toString();
            AutoCallUtils.startAutoCalls(number, duration, interval, times);

            if (callback != null) {
                callback.onAutoCallStarted();
            }
        }

        // Runs for every click, so both buttons close the dialog.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the field stops the fragment holding on to the caller after the dialog closes.
        callback = null;
    }

    /**
     * Left empty because this dialog never goes through the inherited confirmation flow.
     */
    @Override
    protected void handleAction(int buttonId) {

    }

    public void setCallback(final DebugAutoCallFragment.Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onAutoCallStarted();
    }
}
