/*
 * Edits the user's own display name. newInstance stores the current name under the argument key
 * the base class reads, getMaxLength comes from a resource integer, and saveName sends the stored
 * UserProfile with the new name over the connection. On success the callback broadcasts a
 * profile-updated event and goes back a screen. On error it shows an error dialog if the fragment
 * is visible. Both callback paths post their UI work to the main thread, and a failing return code
 * from the send call itself shows a generic error dialog at once.
 */
package com.elvavo.elvavo.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import com.elvavo.database.ElvavoDatabase$User;

public class EditUserNameFragment extends EditNameFragment {
    private static final String TAG = "EditUserNameFragment";

    public static EditUserNameFragment newInstance(String currentName) {
        final EditUserNameFragment fragment = new EditUserNameFragment();

        Bundle args = new Bundle();
        // This key must match the one EditNameFragment reads in onCreateView.
        args.putString("current_name", currentName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getMaxLength() {
        // getContext() must be non-null, which holds while the fragment is attached.
        return getContext().getResources().getInteger(R.integer.name_max_length);
    }

    @Override
    protected void saveName(final String name) {
        final FragmentActivity activity = getActivity();
        // If the fragment is detached, nothing is sent.
        if (activity == null) {
            Log.error(TAG, "Activity was released!");
            return;
        }

        IElvavoConnect connect = ElvavoConnectImpl.getInstance();
        // No request is tried without a live connection; the user sees the no-network dialog
        // instead.
        if (connect == null || !connect.isConnected()) {
            Log.error(TAG, "Elvavo connect is missing to update Status!");
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity).show();
            return;
        }

        // The whole stored profile is sent, with only the name replaced.
        UserProfile profile = ElvavoDatabase$User.getUserProfile();
        profile.setName(name);

        int code = connect.updateUserProfile(profile, new ElvavoIQCallback() {
            @Override
            public void onError(ElvavoIQ packet) {
                // On a timeout, handleTimeout runs first; the error dialog is scheduled for every
                // error, timeout or not.
                if (packet.getPacketError() != null &&
                    packet.getPacketError().getError() == ElvavoError.SDK_TIMEOUT) {
                    handleTimeout(packet);
                }

                // Display error message to user
                final int errorCode = packet.getPacketError() != null ? packet.getPacketError().getErrorCode() : -1;
                // Dialog work runs on the main thread, and -1 is used as the code when the packet
                // carries no error.
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity activity = (MainActivity) getActivity();
                        // Shown only while the fragment is visible, so an error that arrives after
                        // leaving the screen is not shown.
                        if (isVisible()) {
                            ElvavoDialogFactory.getInstance().createRequestErrorDialog(activity, errorCode)
                                              .show();
                        }
                    }
                });
            }

            @Override
            public void onResult(String id, ElvavoIQ packet) {
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        // If the fragment has detached by the time the result arrives, neither the
                        // broadcast nor the back navigation happens.
                        if (activity == null) return;

                        Intent intent = new Intent("com.elvavo.elvavo.event.user_profile_updated");
                        // Tells receivers which profile field changed.
                        intent.putExtra("updated_item", AccountFragment$ProfileItem.Name);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        if (isAdded()) {
                            // Returns to the previous screen only while the fragment is still
                            // added.
                            activity.onBackPressed();
                        }
                    }
                });
            }
        });
        // This code is the immediate result of sending; errors from the server arrive through
        // onError instead.
        if (ElvavoError.NO_ERROR.getCode() != code) {
            ElvavoDialogFactory.getInstance().createRequestErrorDialog(getContext(), -1).show();
        }
    }

    /**
     * Requires a non-null packet error, and on a timeout it clears every service listener held by
     * the connection singleton.
     */
    private static void handleTimeout(IElvavoPacket packet) {
        // If timeout
        if (packet.getPacketError().getError() == ElvavoError.SDK_TIMEOUT) {
            ElvavoConnectImpl.getInstance().getServiceListeners().clear();
        }
    }

}
