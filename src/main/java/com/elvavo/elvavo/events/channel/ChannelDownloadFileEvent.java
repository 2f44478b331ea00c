/*
 * A bus event carrying a file name; subscribers receive it through RxEventBus.ofType.
 */
package com.elvavo.elvavo.events.channel;

import com.elvavo.elvavo.events.RxEvent;

public class ChannelDownloadFileEvent extends RxEvent {

    public final String fileName;

    public ChannelDownloadFileEvent(String fileName) {
        this.fileName = fileName;
    }

}
