/*
 * Base for the debug dialogs. Each subclass implements handleAction, and showConfirmDialog asks
 * "Are you sure?" and runs handleAction with the given id only when the positive button is
 * pressed. alertDialog tracks at most one confirm dialog: a new one dismisses the previous one,
 * and onStop dismisses whichever is showing.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.welvetra.wispiapp.R;

abstract class ElvavoDebugDialogFragment extends DialogFragment {

    private static final String logTag = ElvavoDebugDialogFragment.class.getSimpleName();

    protected Dialog alertDialog;

    abstract protected void handleAction(int action);

    protected void showConfirmDialog(final int requestCode) {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getActivity());
        builder.setMessage("Are you sure?");
        builder.setTitle(R.string.PHONENUMBER_APPROVE);
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleAction(requestCode);
            }
        });

        // Dismissing the earlier dialog before replacing the reference keeps repeated taps from
        // leaving several confirm dialogs stacked.
        if (alertDialog != null) alertDialog.dismiss();
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.debug(logTag, "onStop");
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
