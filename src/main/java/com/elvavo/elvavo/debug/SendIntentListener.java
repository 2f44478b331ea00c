/*
 * Starts the given intent from a dialog button in a new task, adding an extra whose value is the
 * send action; both fields must be set before any click.
 */
package com.elvavo.elvavo.debug;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class SendIntentListener implements android.content.DialogInterface.OnClickListener {

    Intent intent;
    Activity activity;

    @Override
    public void onClick(DialogInterface di, int which) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.xtralogic.logcollector.intent.extra.SEND_INTENT_ACTION",
                Intent.ACTION_SEND);

        activity.startActivity(intent);
    }

}
