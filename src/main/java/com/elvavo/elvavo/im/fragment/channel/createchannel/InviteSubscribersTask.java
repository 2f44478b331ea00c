/*
 * Invites the chosen members into a channel with a given subscriber role and drives the dialogs
 * around that request. Confirming a selection in SelectMemberFragment dedupes the user ids and
 * calls startInvite, which shows a cancellable progress dialog and sends the request through
 * ElvavoCCC. The callbacks hop to the main thread, where success ends the task and failure shows a
 * Retry/Cancel alert. Every cancel path goes through cancelTask, which closes the dialogs and
 * navigates back, guarded by the cancelled and finished flags.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.MemberAdapter;
import com.elvavo.elvavo.ui.channel.SelectMemberFragment;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class InviteSubscribersTask implements DialogInterface.OnCancelListener,
        ElvavoCCC.ModifyChannelSubscribersResponseCallBack, SelectMemberFragment.Callback {
    private static final String TAG = InviteSubscribersTask.class.getSimpleName();

    /**
     * channelId is fixed at construction and also picks the navigation target after cancel.
     * selectedJids is replaced on each confirmed selection.
     */
    private String channelId = null;
    private String[] selectedJids = null;
    /**
     * cancelled only ever changes from false to true. Once set, later errors show nothing and
     * navigation does not repeat.
     */
    private boolean cancelled = false;
    private boolean finished = false;

    private AlertDialog alertDialog = null;
    private ElvavoProgressDialog progressDialog = null;
    private RetryActionHandler retryHandler = null;
    private CancelActionHandler cancelHandler = null;
    private ElvavoChatChannel.SubscribeRole role = ElvavoChatChannel.SubscribeRole.MEMBER;

    public InviteSubscribersTask(String channelId, ElvavoChatChannel.SubscribeRole role) {
        this.channelId = channelId;
        this.role = role;
    }

    /**
     * With no channel or no selected ids there is nothing to send, so the task cancels itself and
     * navigates back instead of calling the server.
     */
    protected void startInvite() {
        if (TextUtils.isEmpty(channelId) || selectedJids == null || selectedJids.length <= 0) {
            cancelTask();
            return;
        }

        final MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            Log.e(TAG, "MainActivity has been released!!!");
            return;
        }

        // Clears any earlier progress or error dialog first, so a Retry does not stack a second
        // dialog on the first.
        dismissDialogs();

        progressDialog = ElvavoDialogFactory.createProgressDialog(activity);
        if (progressDialog != null) {
            progressDialog.setCancelEnabled(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setMessage(R.string.PLEASE_WAIT);
            progressDialog.showDialog();
        }

        // The request is sent even if no progress dialog could be created. The result arrives
        // through onSubscribersModified or onModifyFailed.
        ElvavoCCC.addChannelSubscribers(channelId, selectedJids, role, this);
    }

    protected void showError(ElvavoError errorType, String errorMessage) {
        // After cancel the user has left this flow, so a late failure shows no dialog.
        if (finished || cancelled)
            return;

        final MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            Log.e(TAG, "MainActivity has been released!!!");
            return;
        }

        String message = errorMessage;
        // Compares error codes. A network-unavailable error replaces the server message with the
        // connection-required text, and any other error shows errorMessage as given.
        if (errorType.getCode() == ElvavoError.NETWORK_NOT_AVAILABLE.getCode()) {// Internet is not available
            message = activity.getString(R.string.CONNECTION_REQUIRED_MESSAGE);
        }

        dismissDialogs();

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().createAlertDialogBuilder(activity, activity.getString(R.string.elvavo_app_name), message, 0);
        builder.a(true);
        // Cancelling the alert, by back press or by the Cancel button, reaches onCancel and so
        // cancelTask.
        builder.setOnCancelListener(this);
        // Retry reuses one lazily created handler, which calls startInvite again with the same
        // selectedJids.
        builder.a(R.string.Retry, getRetryHandler());
        builder.b(R.string.CANCEL, getCancelHandler());
        alertDialog = builder.c();
    }

    @Override
    public void onSubscribersModified(String channelId, String[] invitees, ElvavoChatChannel.SubscribeRole role) {
        // The work is posted to the main looper before touching dialogs or navigation, since the
        // callback's thread is not known here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Success is handled through cancelTask: the dialogs close and the user is taken
                // back to the channel chat room.
                cancelTask();
            }
        });
    }

    @Override
    public void onModifyFailed(String channelId, String[] subscribedMembers,
                               String[] removedMembers, ElvavoChatChannel.SubscribeRole role,
                               final ElvavoError errorType, final String errorMessage) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showError(errorType, errorMessage);
            }
        });
    }

    @Override
    public boolean onSelectionConfirmed(Context context, MemberAdapter.MemberItem[] selectedMembers) {
        Log.debug(TAG, "onMemberSelected");

        List<String> inviteeJidList = new ArrayList<>();

        if (selectedMembers != null) {
            for (MemberAdapter.MemberItem item : selectedMembers) {

                String jid = item.getUserId();

                Log.debug(TAG, "jid:"
                        + jid
                        + " ContactId:"
                        + item.getRowId()
                        + " ContactType:"
                        + item.getContactType());

                // Only the first occurrence of each user id is kept, so members a, b, a become
                // ["a", "b"]. A null selection yields an empty array, which startInvite treats as
                // nothing to send.
                if (!inviteeJidList.contains(jid)) {
                    inviteeJidList.add(jid);
                }
            }
        }

        selectedJids = inviteeJidList.toArray(new String[inviteeJidList.size()]);
        startInvite();
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelTask();
    }

    /**
     * Returns false once the task is done so the back press falls through; otherwise it cancels
     * and consumes the press.
     */
    @Override
    public boolean handleBack(Context activity) {
        // Skip if already finished or cancelled
        if (finished || cancelled)
            return false;

        cancelTask();
        return true;
    }

    /**
     * Dialogs are dismissed on every call, but the flag lets navigation run only on the first
     * call. For example, a success callback after a user cancel does not navigate again.
     */
    private void cancelTask() {
        dismissDialogs();

        if (!cancelled) {
            cancelled = true;

            if (!finished)
                navigateAfterCancel();
        }
    }

    /**
     * If the activity is gone nothing navigates, and because cancelled is already set, this is not
     * attempted again.
     */
    protected void navigateAfterCancel() {
        final MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            Log.e(TAG, "MainActivity has been released!!!");
            return;
        }

        // Go back to the channel chat room, or to the chat list when there is no channel
        final FragmentNavigationManager navigationManager = activity.getNavigationManager();
        FragmentNavigationManager.Transaction transaction = navigationManager.beginTransaction();

        // The channel id serves as the fragment tag and is also handed to the fragment as its
        // CHANNEL_ID argument by the processor before refresh.
        if (!TextUtils.isEmpty(channelId)) {
            transaction
                    .setFragmentInfo(FragmentInfo.CHANNEL_CHAT_ROOM)
                    .setTag(channelId)
                    .setProcessor(new FragmentNavigationManager.FragmentProcessor() {
                        @Override
                        public void process(Fragment fragment, FragmentInfo fragmentInfo) {
                            Bundle arguments = new Bundle();
                            arguments.putString("CHANNEL_ID", channelId);
                            fragment.setArguments(arguments);
                            navigationManager.refresh();
                        }
                    }).commit();
        } else {
            transaction
                    .setFragmentInfo(FragmentInfo.CHATS).commit();
        }
    }

    /**
     * Each dialog is dismissed, and its field cleared, only while it is shown or added. An alert
     * that is no longer showing keeps its reference until it is replaced.
     */
    private void dismissDialogs() {
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Closes the alert before resending, so the new progress dialog is the only one on screen.
     */
    private class RetryActionHandler implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startInvite();
        }
    }

    /**
     * Calls cancel rather than dismiss so the dialog's OnCancelListener, this task, runs
     * cancelTask.
     */
    private class CancelActionHandler implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    private RetryActionHandler getRetryHandler() {
        if (retryHandler == null)
            retryHandler = new RetryActionHandler();
        return retryHandler;
    }

    private CancelActionHandler getCancelHandler() {
        if (cancelHandler == null)
            cancelHandler = new CancelActionHandler();
        return cancelHandler;
    }
}
