/*
 * An abstract base for share events that holds an int share type. ofType(AbsShareEvent.class)
 * catches its direct subclasses.
 */
package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.events.RxEvent;

public abstract class AbsShareEvent extends RxEvent {

    private final int shareType;

    public AbsShareEvent(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }
}
