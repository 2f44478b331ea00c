package com.elvavo.elvavo.receive;

import android.content.DialogInterface;

class ReceiveContentActivity$FinishOnDismissListener
     implements android.content.DialogInterface.OnDismissListener
{

    final ReceiveContentActivity activity;

    ReceiveContentActivity$FinishOnDismissListener(ReceiveContentActivity receivecontentactivity)
    {
        super();
        activity = receivecontentactivity;
    }

    /**
     * However the dialog closes, the share flow ends by finishing the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        activity.finish();
    }
}
