/*
 * A debug dialog with three buttons for previewing screens: the user type dialog, a black screen
 * activity, and the account verified popup. onClick sends these three ids straight to handleAction
 * with no confirmation step. The black screen is closed again by an AsyncTask that sleeps for ten
 * seconds in the background and then finishes the activity on the main thread if it still exists.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.elvavo.Log;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.call.BlackScreenActivity;
import com.welvetra.wispiapp.R;

public class DebugGuiFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {
    private static final String logTag = DebugVoiceFragment.class.getSimpleName();

    public DebugGuiFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");

        View view = inflater.inflate(R.layout.debug_gui_layout, container);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        ((Button) view.findViewById(R.id.show_app_start_tutorial_button)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.show_black_screen_button)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.show_account_verified_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();

        // Only the three known ids reach handleAction. Any other id is ignored.
        switch (buttonId) {
            case R.id.show_app_start_tutorial_button:
            case R.id.show_black_screen_button:
            case R.id.show_account_verified_button:
                handleAction(buttonId);
                break;
        }
    }

    @Override
    protected void handleAction(int buttonId) {
        if (buttonId == R.id.show_app_start_tutorial_button) {
            DebugUtils.showUserTypeDialog();
        } else if (buttonId == R.id.show_black_screen_button) {
            Intent intent = new Intent(ApplicationClass.getInstance(), BlackScreenActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings back an existing black screen instance
            // instead of stacking a second one. NEW_TASK lets it start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Close the black screen again after ten seconds
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // 1000 * 10 is 10,000 ms. The sleep runs in doInBackground, so it does not
                        // block the main thread.
                        Thread.sleep(1000 * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void result) {
                    // onPostExecute runs on the main thread. If the black screen has already gone
                    // and getInstance returns null, nothing happens.
                    BlackScreenActivity instance = BlackScreenActivity.getInstance();
                    if (instance != null) {
                        instance.finish();
                    }
                }
            }.execute();
        } else if (buttonId == R.id.show_account_verified_button) {
            // The popup can be closed with the back button or by touching outside it.
            Dialog dialog = ElvavoDialogFactory.getInstance().createDialogWithLayout(getActivity(), R.layout.account_verify_congradulation_poup);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        }
    }
}
