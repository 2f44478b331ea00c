/*
 * Shows an alert with a title, a message and a single OK button, built through the app's dialog
 * factory, and forwards its dismissal to a listener supplied at creation.
 */
package com.elvavo.elvavo.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.welvetra.wispiapp.R;

/**
 * To be used for displaying dialogs that relate to video identification.
 *
 * The dialog is retained across configuration changes and is not cancelable.
 */
public class ElvavoMeCameraActivity$VideoIdDialogFragment extends DialogFragment
{
	private int titleResId;
	private int messageResId;
	private DialogInterface.OnDismissListener dismissListener;

	public static ElvavoMeCameraActivity$VideoIdDialogFragment newInstance(int titleResId, int messageResId, DialogInterface.OnDismissListener dismissListener)
	{
		ElvavoMeCameraActivity$VideoIdDialogFragment videoIdDialogFragment = new ElvavoMeCameraActivity$VideoIdDialogFragment();
		// The ids and listener live only in fields, not in fragment arguments, so this retained
		// instance is what carries them across configuration changes.
		videoIdDialogFragment.setRetainInstance(true);
		videoIdDialogFragment.setCancelable(false);
		videoIdDialogFragment.setTitleResId(titleResId);
		videoIdDialogFragment.setMessageResId(messageResId);
		videoIdDialogFragment.setDismissListener(dismissListener);
		return videoIdDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getContext());
		builder.setTitle(titleResId);
		builder.setMessage(messageResId);
		// OK only dismisses; the dismiss listener is then reached through onDismiss below.
		builder.setPositiveButton(R.string.ALERT_POPUP_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		// The builder-level dismiss listener is set only on API 17 and above, matching the version
		// check in onDismiss.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			builder.setOnDismissListener(dismissListener);
		}
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Forwards only for this fragment's own dialog and only on API 17 and above, so on older
		// versions the listener is never called; super.onDismiss runs in every case.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && dialog == getDialog())
		{
			dismissListener.onDismiss(dialog);
		}
		super.onDismiss(dialog);
	}

	private void setTitleResId(int resId)
	{
		titleResId = resId;
	}

	private void setMessageResId(int resId)
	{
		messageResId = resId;
	}

	private void setDismissListener(DialogInterface.OnDismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}
}
