package com.elvavo.elvavo.ui.channel.postload;

import com.elvavo.elvavo.utils.indexmap.MapKey;

/**
 * Key of a post in the post maps: the local post id, ordered by the post's date (oldest first). A
 * key built from the id alone has order -1, so it matches the post's key but sorts by id.
 */
public class PostId extends MapKey<String, Long> {

    public PostId(String localId) {
        this(localId, -1L);
    }

    public PostId(String localId, long timestamp) {
        super(localId, timestamp);
    }

    public String getId() {
        return getValue();
    }
}
