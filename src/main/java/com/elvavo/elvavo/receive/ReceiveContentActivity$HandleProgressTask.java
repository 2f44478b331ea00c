package com.elvavo.elvavo.receive;

import android.content.Context;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.welvetra.wispiapp.R;

/**
 * Base class for the share listeners. It holds at most one progress dialog, created in
 * showProgress and cleared in hideProgress.
 */
class ReceiveContentActivity$HandleProgressTask
{

    private ElvavoProgressDialog progressDialog;
    final ReceiveContentActivity activity;

    ReceiveContentActivity$HandleProgressTask(ReceiveContentActivity receivecontentactivity) {
    	this.activity = receivecontentactivity;
    	progressDialog = null;
    }
    
    public void showProgress(Context context)
    {
        progressDialog = ElvavoDialogFactory.createProgressDialog(context);
        if(progressDialog != null)
        {
            progressDialog.setMessage(context.getString(R.string.PLEASE_WAIT));
            progressDialog.showDialog();
        }
    }

    public void hideProgress()
    {
        // A dialog that is no longer showing is not dismissed or cleared. A later showProgress
        // replaces the reference without dismissing the old dialog.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
