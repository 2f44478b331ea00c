package com.elvavo.elvavo.receive;

import android.content.DialogInterface;

class ReceiveContentActivity$5
     implements android.content.DialogInterface.OnDismissListener
{

    final ReceiveContentActivity activity;

    ReceiveContentActivity$5(ReceiveContentActivity receivecontentactivity)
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
