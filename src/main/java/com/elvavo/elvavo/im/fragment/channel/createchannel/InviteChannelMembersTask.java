/*
 * Sends one request to add a list of contacts to a channel with a chosen subscriber role, showing
 * a cancelable progress dialog while it waits and an error alert with Retry and Cancel if it
 * fails. run collects the contacts' jids without duplicates into jids and calls startInvite, which
 * the Retry button calls again with the same array. Server callbacks and dialog cancels post their
 * handling to the main thread. finish dismisses any dialog and calls the caller's onTaskFinished
 * at most once, guarded by the notified flag.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$ModifyChannelSubscribersResponseCallBack;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteChannelMembersTask implements
		DialogInterface.OnCancelListener,
		ElvavoCCC$ModifyChannelSubscribersResponseCallBack,
		Runnable {

	private static final String logTag = "InviteChannelMembersTask";

	private final Context context;
    private final String channelId;
    private final List<ContactItem> contacts; 
	private final Callback callback;

	/**
	 * Filled by run; null until then, which startInvite treats like an empty array.
	 */
	private String[] jids = null;
	/**
	 * Set once finish has reported to the callback; after that, error callbacks show no alert and
	 * finish does not call back again.
	 */
	private boolean notified = false;
	private AlertDialog errorDialog = null;
	private ElvavoProgressDialog progressDialog = null;
	/**
	 * Role sent with the request: MEMBER unless the five-argument constructor passes another.
	 */
	private ElvavoChatChannel.SubscribeRole role = ElvavoChatChannel.SubscribeRole.MEMBER;
	
	public InviteChannelMembersTask(Context context, String channelId, List<ContactItem> contacts, Callback callback) {
		// Fails fast on an empty channel id or contact list; a null contact list throws
		// NullPointerException here instead, and context and callback are not checked.
		if (TextUtils.isEmpty(channelId) || contacts.isEmpty()) throw new IllegalArgumentException("Missing arguments for inviting members to channel!");
		this.channelId = channelId;
		this.contacts = contacts;
		this.callback = callback;
		this.context = context;
	}

    public InviteChannelMembersTask(Context context, String channelId, List<ContactItem> contacts, Callback callback, ElvavoChatChannel.SubscribeRole role) {
        this(context, channelId, contacts, callback);
        this.role = role;
    }

	@Override
	public void run() {
		Log.debug(logTag, "Modify " + contacts.size() + " channel members status");
		
		// Check duplication to make sure all jid are unique before invite
		List<String> list = new ArrayList<String>();
		// Keeps the first-seen order through list.contains, e.g. jids a, b, a become [a, b].
		for (ContactItem item : contacts) {
			String jid = item.jid;
			if (!list.contains(jid)) {
				list.add(jid);
			}
		}
		
		// Copy all jid into String array
		jids = list.toArray(new String[list.size()]);
		
		startInvite();
	}
	
	private void startInvite() {
		// The constructor rejects an empty contact list, so this branch is taken after run only if
		// that list was emptied after construction; it still finishes so the caller is told.
		if (jids == null ||
			jids.length <= 0) {
			Log.wtf(logTag, "No jids to add to channel, shouldn't be here");
			ElvavoServiceExecutor.postToMainThread(() -> {
				finish();
			});
		} else {
			// Remove possible dialogs
			dismissDialogs();
	
			// Show progress
		    progressDialog = ElvavoDialogFactory.createProgressDialog(context);
		    // The factory may return null; the request is then still sent, just without a progress
		    // dialog.
		    if(progressDialog != null) {
		        progressDialog.setCancelable(true);
		        // Cancelling the progress dialog finishes the task; a later success then calls
		        // finish again, which does nothing once notified is set.
		        progressDialog.setCancelListener(this);
		        progressDialog.setMessageResId(R.string.PLEASE_WAIT);
		        progressDialog.showDialog();
		    }
	
            // Asynchronous; the outcome arrives through onSubscribersModified or
            // onSubscribersModifyError.
            ElvavoCCC.modifyChannelSubscribers(channelId, jids, role, this);
		}
	}
	
	protected void showError(ElvavoError error, String message) {

		// Errors are compared by code; a network-unavailable error replaces the server message
		// with the connection-required text.
		if (error.getCode() == ElvavoError.NETWORK_NOT_AVAILABLE.getCode()) {
			message = context.getString(R.string.CONNECTION_REQUIRED_MESSAGE);
		}
		
		// Show alert with retry option if failed
		dismissDialogs();
		AlertDialog.Builder errorBuilder = ElvavoDialogFactory.getInstance().buildWithIconRes(context, context.getString(R.string.elvavo_app_name), message, 0);
        errorBuilder.setCancelable(true);
        errorBuilder.setOnCancelListener(this);
        // Retry resends the same jids array and role.
        errorBuilder.setPositiveButton(R.string.Retry, (dialog, which) -> startInvite());
        // Cancelling the alert fires the builder's cancel listener, onCancel, which finishes the
        // task.
        errorBuilder.setNegativeButton(R.string.CANCEL, (dialog, which) -> dialog.cancel());
        errorDialog = errorBuilder.show();
	}

    @Override
    public void onSubscribersModified(final String channelId, final String[] subscriberIds,
    			final ElvavoChatChannel.SubscribeRole role) {
		Log.debug(logTag, "Modified channel members successfully @" + channelId + ": " + Arrays.toString(subscriberIds));
        ElvavoServiceExecutor.postToMainThread(() -> {
            finish();
        });
    }

    @Override
    public void onSubscribersModifyError(final String channelId, final String[] subscriberIds, String[] failedSubscriberIds, final ElvavoChatChannel.SubscribeRole role,
                                final ElvavoError error, final String errorMessage) {
		Log.debug(logTag, "Error on modifying channel subscribers @" + channelId + ": " + error.name() + " - " + errorMessage);
    	ElvavoServiceExecutor.postToMainThread(() -> {
			// No alert once the task has finished, e.g. after the user cancelled the progress
			// dialog.
			if (!notified) {
				showError(error, errorMessage);
			}
		});
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		ElvavoServiceExecutor.postToMainThread(() -> {
			finish();
		});
	}

	/**
	 * Touches dialogs, so it runs on the main thread; every caller reaches it through
	 * postToMainThread.
	 */
	private void finish() {
		dismissDialogs();
		
		if (!notified) {
			notified = true;
			callback.onTaskFinished();
		}
	}

	/**
	 * Each reference is cleared only when its dialog was still showing.
	 */
	private void dismissDialogs() {
		if (progressDialog != null &&
	        progressDialog.isShowing()) {
			progressDialog.dismiss();
	    	progressDialog = null;
	    }
		if (errorDialog != null &&
	        errorDialog.isShowing()) {
			errorDialog.dismiss();
	    	errorDialog = null;
	    }
	}

	public interface Callback {

	    void onTaskFinished();

    }

}
