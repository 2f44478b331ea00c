/*
 * Shows an alert-style dialog fragment with one text line, which defaults to the "please wait"
 * string, and optionally a title. The caller must hand in a FragmentManager through
 * setFragmentManager before calling showDialog or dismiss. Message and title given before
 * onCreateDialog runs are held in fields and applied when the view is built; after that,
 * setMessage and setMessageResId write straight to the TextView. dismiss posts its work to the
 * main looper, closing the Dialog and removing this fragment. forceDismiss finds whatever fragment
 * is registered under TAG and dismisses it the same way.
 */
package com.elvavo.elvavo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

public class ElvavoProgressDialog extends DialogFragment {
    public static final String TAG = "ElvavoProgressDialog";

    private Context activity;
    private TextView messageView;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * -1 means no resource message is queued; pendingMessage wins over it in onCreateDialog, and
     * each setter clears the other so only the most recent call applies.
     */
    private int messageResId = -1;
    private String pendingMessage = null;
    /** Title string resource; 0 shows no title. */
    private int titleResId;

    /**
     * Built in onCreateDialog and kept so dismiss can close it directly; stays null if the
     * fragment was never shown.
     */
    Dialog dialog;
    /**
     * showDialog uses this without a null check, so with no manager set the NullPointerException
     * lands in its catch block and is only logged.
     */
    FragmentManager fragmentManager;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cached so dismiss can still find a main looper later; it is null until the dialog has
        // been created.
        activity = getActivity();

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);

        final LayoutInflater factory = LayoutInflater.from(activity);
        final View dialogView = factory.inflate(R.layout.elvavo_progress_dialog_layout, null);

        builder.setView(dialogView);
        builder.setCancelable(false);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }

        messageView = (TextView) dialogView.findViewById(R.id.elvavo_progress_dialog_tv);
        // The default text is set first and then overwritten, so with no queued message the dialog
        // reads "please wait".
        messageView.setText(R.string.PLEASE_WAIT);
        if (pendingMessage != null) {
            messageView.setText(pendingMessage);
        } else if (messageResId != -1) {
            messageView.setText(messageResId);
        }

        dialog = builder.create();

        return dialog;
    }

    public void showDialog() {
        try {
            //Remove fragment before showing a new one with same tag
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            // Another fragment holding the same tag is cleared first: a previous progress dialog
            // is dismissed allowing state loss, and any other fragment type is removed in its own
            // transaction.
            if(fragment != null && fragment != this) {
                if (fragment instanceof ElvavoProgressDialog) {
                    ElvavoProgressDialog dialog = (ElvavoProgressDialog) fragment;
                    dialog.dismissAllowingStateLoss();
                } else {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragment).commit();
                }
            }

            // Guards against adding the same instance twice when showDialog is called again while
            // it is already shown.
            if (!isAdded()) {
                show(fragmentManager, TAG);
            }
        } catch (Exception e) {
            // show commits a transaction, which throws IllegalStateException if the activity has
            // already saved its state; the error is logged and the dialog is simply not shown.
            Log.error(TAG, e.toString(), e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        // Does not call super.dismiss; if onCreateDialog never ran, the current MainActivity is
        // used as a fallback, but only while it is not finishing, and with no context at all
        // nothing happens.
        Context context = activity;
        MainActivity activeInstance = MainActivity.getActiveInstance();
        if (context == null && activeInstance != null && !activeInstance.isFinishing()) {
            context = activeInstance;
        }

        if (context != null) {
            // Posting to the main looper lets callers on any thread dismiss; the work runs later,
            // not before this method returns.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.error(TAG, "Failed to dismiss dialog!", e);
                        }
                    }

                    if (fragmentManager != null) {
                        try {
                            // Removing the fragment as well as closing the Dialog keeps the tag
                            // free for the next showDialog; a commit after state save throws and
                            // is only logged.
                            fragmentManager.beginTransaction().remove(ElvavoProgressDialog.this).commit();
                        } catch (Exception e) {
                            Log.error(TAG, "Failed to remove dialog!", e);
                        }
                    }
                }
            });
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
            messageResId = -1;
        }
    }

    public void setTitleRes(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setMessageResId(int messageResId) {
        if (messageView != null) {
            messageView.setText(messageResId);
        } else {
            pendingMessage = null;
            this.messageResId = messageResId;
        }
    }

    public void setProgress(int progress) {
    }

    /**
     * The found fragment is cast without a type check, so a different fragment under TAG makes the
     * cast throw, and that is logged at info level.
     */
    public static void forceDismiss(FragmentManager fragmentManager){
        if(fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment != null) {
                Log.info(TAG, "Force Terminate");
                try {
                    ((ElvavoProgressDialog) fragment).dismiss();
                } catch (Exception e) {
                    Log.info(TAG, "Force Terminate", e);
                }
            }
        }
    }
}
