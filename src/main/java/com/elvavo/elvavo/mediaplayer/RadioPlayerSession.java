/*
 * Same as the music session, but it shows the radio notification with only play and pause.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.content.Intent;

public class RadioPlayerSession extends MusicPlayerSession {

    @Override
    protected MediaNotificationManager createNotificationManager(final Context context,
                                                                 final Intent launchIntent) {
        return new RadioMediaNotificationView(context, launchIntent);
    }
}
