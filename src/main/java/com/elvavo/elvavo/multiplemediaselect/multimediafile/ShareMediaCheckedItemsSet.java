/*
 * Serializable record of the checked item positions in one named bucket of one media type.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafile;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

public class ShareMediaCheckedItemsSet implements Serializable {
    private static final long serialVersionUID = -7296249904919690074L;

    private String bucketName;
    private String mediaType;
    private List<Integer> checkedIndexs;

    public String getBucketName() {
        return bucketName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void removeCheckedItem(int index) {
        // List.remove(int) removes the entry at that position, not the entry equal to index.
        checkedIndexs.remove(index);
    }

    public HashSet<Integer> getCheckedItem() {
        // Each call builds a new set, so duplicate indexes collapse into one and changes to the
        // set leave the list untouched.
        return new HashSet<Integer>(checkedIndexs);
    }
}
