/*
 * Callback for a confirmed dialog that also reports a checkbox state.
 */
package com.elvavo.elvavo.dialog;

import android.content.DialogInterface;

public interface DeleteDialogClickListener
{
	void onConfirm(DialogInterface dialog, int which, boolean checkBoxChecked);
}
