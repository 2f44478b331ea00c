/*
 * A bus event carrying one int status value, which cannot change after construction.
 */
package com.elvavo.elvavo.events.mediaplayer;

import com.elvavo.elvavo.events.RxEvent;

public class MediaPlayerEvent extends RxEvent {

    public final int status;

    public MediaPlayerEvent(int status) {
        this.status = status;
    }
}
