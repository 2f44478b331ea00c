package com.elvavo.elvavo.improve.dto;

import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Base for list entries: equality needs the same class and title, and ordering comes from
 * compareItems.
 */
public abstract class DataItem implements Parcelable, Comparable {

    public abstract String getTitle();

    /**
     * What change actions name the item by (a room id, a user jid ...). By default the title.
     */
    public String getKey() {
        return getTitle();
    }

    @Override
    public int compareTo(Object another) {
        return compareItems(((DataItem) another));
    }

    @Override
    public boolean equals(Object o) {
        return o != null
                && getClass() == o.getClass()
                && TextUtils.equals(getTitle(), ((DataItem) o).getTitle());
    }

    /**
     * Returns 0 by default, so a stable sort leaves items of subclasses that don't override this
     * in their original order.
     */
    public int compareItems(DataItem another) {
        return 0;
    }
}
