package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainAlbumActivity$PermissionResultReceiver extends BroadcastReceiver
{

    MainAlbumActivity$PermissionResultReceiver(MainAlbumActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * A denial closes the screen. A grant for request 301 reruns the loader for the current tab;
     * other request codes are ignored.
     */
    public void onReceive(Context context, Intent intent)
    {
        // -1 when the extra is missing, which matches no case.
        int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
        if(intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false))
        {
            switch(requestCode)
            {
            default:
                break;

            case 301:
                if(activity.showingPhotos)
                {
                    activity.loadImageAlbums();
                    return;
                } else
                {
                    activity.loadVideoAlbums();
                    return;
                }
            }
        } else
        {
            activity.finish();
        }
    }

    final MainAlbumActivity activity;
}
