/*
 * Lets the user block or unblock contacts, either one at a time after a confirmation dialog or
 * several at once from a multi-choice list. In the list, each entry's checkbox state is compared
 * with its preselected value. Every entry that differs becomes one block or unblock request sent
 * over the connection's channel. The inherited requestCount is set to the number of requests
 * before any is sent, and a failed send is recorded through the inherited recordResult and
 * dispatchResults. Success has no visible effect here; a failure shows an error dialog on the UI
 * thread if the fragment is still attached.
 */
package com.elvavo.elvavo.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Stack;

public class BlockUserHelper extends MultiSelectUserDialogHelper {
    private final static String TAG = BlockUserHelper.class.getSimpleName();

    public BlockUserHelper(Fragment fragment) {
        super(fragment);
    }

    /**
     * Always passes true as the third argument to the inherited selectUsers, so every caller of
     * this helper gets the same setting.
     */
    public void selectUsers(List<UserInfo> userInfos, String title) {
        super.selectUsers(userInfos, title, true);
    }

    /**
     * Sends a request only for entries whose final checkbox state differs from their preselected
     * state. For example, preselected [true, false, true] and isChecked [true, true, false] change
     * indexes 1 and 2, so requestCount becomes 2, user 1 is blocked and user 2 is unblocked. With
     * no changes, requestCount becomes 0 and nothing is sent.
     */
    private void applySelectionChanges(List<Info> checkedItems, boolean[] isChecked) {
        // The count is fixed before the first request goes out, because blockOrUnblock can record
        // a failed result straight away when sending fails.
        Stack<Integer> changedIndex = new Stack<>();
        for (int i = 0; i < checkedItems.size(); i++) {
            Info checkedInfo = checkedItems.get(i);
            if (checkedInfo.preselected != isChecked[i]) {
                changedIndex.push(i);
            }
        }

        // Set number of request
        requestCount = changedIndex.size();

        // Do the change
        for (int index : changedIndex) {
            // A for-each over a Stack uses the Vector iterator, so requests go out from the lowest
            // changed index to the highest, not last-in-first-out.
            blockOrUnblock(checkedItems.get(index).userKey, isChecked[index]);
        }
    }

    /**
     * Builds a one-user block or unblock request and sends it with an IqErrorCallbackHandler bound
     * to this helper. That handler is also the target when no channel exists.
     */
    private void blockOrUnblock(final String userKey, final boolean block) {
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoChannel channel = elvavoConnect == null ? null : elvavoConnect.getChannel();
        IqErrorCallbackHandler handler = new IqErrorCallbackHandler(this);

        // With no connection or no channel, nothing is sent and the error path runs at once with a
        // null argument.
        if (channel == null) {
            handler.onError(null);
            return;
        }

        ElvavoBlockIQ request;

        if (!block) {
            Log.debug(TAG, "ElvavoBlockIQ.createUnblockRequest() " + userKey);
            request = ElvavoBlockIQ.createUnblock();
        } else {
            Log.debug(TAG, "ElvavoBlockIQ.createBlockRequest() " + userKey);
            request = ElvavoBlockIQ.createBlock();
        }

        // Each request carries exactly one user key, so a multi-user change produces one request
        // per user.
        request.addJid(userKey);

        // Any return code other than NO_ERROR means the request was not sent. A failed result is
        // recorded locally, and results are dispatched only when recordResult returns true.
        if (ElvavoError.NO_ERROR.getCode() != channel.sendIQ(request, handler)) {
            final boolean hasPendingRequest = recordResult(false);
            if (hasPendingRequest) {
                dispatchResults();
            }
        }
    }

    @Override
    protected void showConfirmDialog(final String userKey, boolean unblock) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (unblock) {
            ChatRoomUtil.showUnblockUserDialog(activity, (dialog, which) -> {
                // A single confirmed change is exactly one request, so the count is reset to 1
                // before sending.
                requestCount = 1;

                blockOrUnblock(userKey, false);
            });
        } else {
            ChatRoomUtil.showBlockUserDialog(activity, (dialog, which) -> {
                requestCount = 1;

                blockOrUnblock(userKey, true);
            });
        }
    }

    /**
     * The list uses isChecked as its initial state and writes each toggle back into that same
     * array. The later comparison against preselected values therefore sees the user's final
     * choices.
     */
    @Override
    protected void showMultiChoiceDialog(final List<Info> checkItem, String[] nameList, final boolean[] isChecked) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_title, null);
        builder.setCustomTitle(view)
                .setMultiChoiceItems(nameList, isChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean checked) {
                        isChecked[which] = checked;
                    }
                })
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Confirm button applies changes; dismissing the dialog any other
                        // way sends nothing.
                        applySelectionChanges(checkItem, isChecked);
                    }
                });

        builder.create().show();
    }

    /**
     * Nothing is shown when requests succeed.
     */
    @Override
    protected void onSuccess() {
    }

    /**
     * Skips the error dialog once the fragment or its activity is gone, or when the fragment is no
     * longer added.
     */
    @Override
    protected void onFailure() {
        final Activity activity = getActivity();
        Fragment fragment = getFragment();
        if (fragment == null || activity == null) {
            Log.debug(TAG, "The fragment has been released.");
            return;
        }

        if (fragment.isAdded()) {
            // Posting to the UI thread lets the error dialog be shown whatever thread reports the
            // failure.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show error message
                    final AlertDialog builder = ElvavoDialogFactory.getInstance().createRequestErrorDialog(activity, -1);
                    builder.show();
                }
            });
        }
    }
}
