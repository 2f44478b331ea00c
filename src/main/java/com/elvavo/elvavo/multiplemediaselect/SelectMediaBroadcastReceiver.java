/*
 * Base receiver for the media-selected local broadcast: register subscribes it to that action on a
 * LocalBroadcastManager, and onReceive takes the room id and the selected media list from the
 * intent and passes them to the subclass's onMediasSelected.
 */
package com.elvavo.elvavo.multiplemediaselect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;

import java.util.ArrayList;

public abstract class SelectMediaBroadcastReceiver extends BroadcastReceiver {
    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        String roomId = intent.getStringExtra("EXTRA_ROOM_ID");
        // The cast is unchecked, and a missing extra reaches onMediasSelected as null.
        ArrayList<MediaObject> subImagesList = (ArrayList<MediaObject>) intent.getSerializableExtra("EXTRA_SELECT_MEDIA_ITEMS");
        onMediasSelected(roomId, subImagesList);
    }

    public void register(LocalBroadcastManager localBroadcastManager) {
        IntentFilter intentFilter = new IntentFilter(GalleryBroadcastEvents.onMediasSelectedAction);
        localBroadcastManager.registerReceiver(this, intentFilter);
    }

    public abstract void onMediasSelected(String roomId, ArrayList<MediaObject> mediaObjects);
}
