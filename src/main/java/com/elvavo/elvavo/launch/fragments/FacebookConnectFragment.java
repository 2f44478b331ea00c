/*
 * Shows a Facebook connect step and reports the outcome on RxEventBus as a FacebookConnectedEvent.
 * A click starts a login through FacebookHelper unless one is already connected. Login progress
 * arrives as local broadcasts, which FacebookOperationReceiver turns into Handler messages while
 * it is registered between onResume and onPause. FacebookConnectionActionsCallback then shows or
 * hides progress, re-enables the button, or posts the event. The event carries true on skip and
 * after the failure dialog is dismissed. It carries false when login completes or was already
 * connected.
 */
package com.elvavo.elvavo.launch.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.events.FacebookConnectedEvent;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.social.FacebookHelper;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.analytics.trackedclasses.TrackedFragment;
import com.welvetra.wispiapp.R;

public class FacebookConnectFragment extends TrackedFragment {

    private static final String TAG = FacebookConnectFragment.class.getSimpleName();

    private FacebookOperationReceiver operationReceiver;

    private ElvavoProgressDialog progressDialog;

    /**
     * The Handler uses the Looper of the thread that constructs the fragment, and every message
     * goes to FacebookConnectionActionsCallback.
     */
    private Handler handler = new Handler(new FacebookConnectionActionsCallback());

    /**
     * Assigned by the binder in onCreateView. onConnectClick disables it, and only a cancel
     * message enables it again.
     */
    @BindView(R.id.connect)
    View mFacebookConnectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operationReceiver = new FacebookOperationReceiver();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.connect_facebook_fragment, container, false);
        ButterKnife.bind(this, contentView);

        // The SDK is initialised each time the view is created, before any click can start a
        // login.
        FacebookHelper.initSdk(getContext());

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login is started with this fragment as caller, so its activity results are forwarded
        // here to the helper.
        FacebookHelper facebook = FacebookHelper.getInstance(getContext());
        facebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These four actions match the four cases in FacebookOperationReceiver. Broadcasts sent
        // while paused are not received.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvavo.elvavo.social.facebook_login_complete.action");
        filter.addAction("com.elvavo.elvavo.social.facebook_login_failure.action");
        filter.addAction("com.elvavo.elvavo.social.start_upload_facebook_token.action");
        filter.addAction("com.elvavo.elvavo.social.facebook_login_cancel.action");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(operationReceiver, filter);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so login results only arrive while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(operationReceiver);
        super.onPause();
    }

    /**
     * The annotation has no id; the binder wires this method to the connect view.
     */
    @OnClick
    void onConnectClick(View connectButton) {
        GoogleAnalyticsManager gaManager = GoogleAnalyticsManager.getInstance(getContext());
        gaManager.trackEvent(GoogleAnalyticsEventCatagories.Application.SingleEvents.connectToFacebook, 1L);
        FacebookHelper helper = FacebookHelper.getInstance(getContext());
        if (!helper.isConnected()) {
            Log.info(TAG, "Facebook not Connected, login!");
            // The button stays disabled after complete or failure. Only the cancel message
            // re-enables it.
            mFacebookConnectButton.setEnabled(false);
            helper.login(this);
        } else {
            Log.info(TAG, "Facebook already connected. Launching next");
            // Posts false, the same value sent after a successful login.
            emitNextStepEvent();
        }
    }

    /**
     * Posted for the skip menu item and when the failure dialog is dismissed.
     */
    private void emitConnectedEvent() {
        RxEventBus.getInstance().post(new FacebookConnectedEvent(true));
    }

    private void emitNextStepEvent() {
        RxEventBus.getInstance().post(new FacebookConnectedEvent(false));
    }

    /**
     * Shows the progress dialog, creating it on first use.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
        }

        progressDialog.showDialog();
    }

    /**
     * Hides the progress dialog if it was created.
     */
    private void hideProgress() {
        // Complete and failure call this even if no start message came, so the dialog may never
        // have been created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_later, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to handled; only unmatched items take the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_later: {
                GoogleAnalyticsManager gaManager = GoogleAnalyticsManager.getInstance(getContext());
                gaManager.trackEvent(GoogleAnalyticsEventCatagories.Application.SingleEvents.skipForNow, 1L);
                // Skipping posts true, the same event sent when the failure dialog is dismissed.
                emitConnectedEvent();
                break;
            }

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private class FacebookOperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.info(TAG, "<FacebookOperationREceiver> onReceive, action = " + action);

            // Only the four registered actions are matched, and any other action does nothing.
            switch (action) {
                case "com.elvavo.elvavo.social.facebook_login_failure.action": {
                    // Results are sent as messages, so handleMessage applies its visibility check
                    // before any UI work.
                    handler.sendEmptyMessage(FacebookConnectionActionsCallback.MSG_FACEBOOK_FAILED);
                    break;
                }
                case "com.elvavo.elvavo.social.facebook_login_complete.action": {
                    handler.sendEmptyMessage(FacebookConnectionActionsCallback.MSG_FACEBOOK_COMPLETE);
                    break;
                }
                case "com.elvavo.elvavo.social.start_upload_facebook_token.action": {
                    handler.sendEmptyMessage(FacebookConnectionActionsCallback.MSG_FACEBOOK_START_FETCH_PROFILE);
                    break;
                }
                case "com.elvavo.elvavo.social.facebook_login_cancel.action": {
                    handler.sendEmptyMessage(FacebookConnectionActionsCallback.MSG_FACEBOOK_CANCEL);
                    break;
                }
            }
        }
    }

    private class FacebookConnectionActionsCallback implements Handler.Callback {

        /**
         * Codes the receiver sends and handleMessage dispatches on.
         */
        public static final int MSG_FACEBOOK_COMPLETE = 1008;
        public static final int MSG_FACEBOOK_FAILED = 1009;
        public static final int MSG_FACEBOOK_START_FETCH_PROFILE = 1010;
        public static final int MSG_FACEBOOK_CANCEL = 1011;

        @Override
        public boolean handleMessage(Message msg) {
            // A message that arrives while the fragment is not visible is consumed and dropped, so
            // no dialog or event follows.
            if (!isVisible()) {
                return true;
            }

            switch (msg.what) {
                case MSG_FACEBOOK_COMPLETE: {
                    hideProgress();
                    emitNextStepEvent();
                    break;
                }

                case MSG_FACEBOOK_FAILED: {
                    Log.error(TAG, "operationFailed");
                    hideProgress();
                    // On failure an error dialog is shown, and the event is posted only once it is
                    // dismissed.
                    Dialog dialog = ElvavoDialogFactory.getInstance().
                            buildFromResIds(getContext(), R.string.ERROR, R.string.ERROR_14).create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            emitConnectedEvent();
                        }
                    });
                    dialog.show();
                    break;
                }

                case MSG_FACEBOOK_START_FETCH_PROFILE: {
                    // Progress shown at token upload start stays up until a complete or failure
                    // message hides it.
                    showProgress();
                    break;
                }
                case MSG_FACEBOOK_CANCEL: {
                    mFacebookConnectButton.setEnabled(true);
                    break;
                }
            }
            return true;
        }
    }
}
