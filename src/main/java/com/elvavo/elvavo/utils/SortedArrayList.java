package com.elvavo.elvavo.utils;

import java.util.ArrayList;

/**
 * An ArrayList that can tell where an element belongs in natural order. When sorted, the
 * insertion index is found by binary search (after the last equal element, so equal elements keep
 * their insertion order); when not sorted, new elements go at the end.
 */
public class SortedArrayList<T extends Comparable> extends ArrayList<T> {

    private final boolean sorted;

    public SortedArrayList(boolean sorted) {
        this.sorted = sorted;
    }

    @SuppressWarnings("unchecked")
    public int findInsertionIndex(T element) {
        if (!sorted) {
            return size();
        }
        int low = 0;
        int high = size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (get(mid).compareTo(element) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
