/*
 * A share event holding a list of MediaObject items. The list is kept as passed in and returned as
 * is by getMediaObjects, not copied.
 */
package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;

import java.util.List;

public class ShareMediaEvent extends AbsShareEvent {

    private List<MediaObject> mediaObjects;

    public ShareMediaEvent(int shareType, List<MediaObject> mediaObjects) {
        super(shareType);
        this.mediaObjects = mediaObjects;
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

}
