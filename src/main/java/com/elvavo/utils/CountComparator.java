/*
 * Orders integer indexes by their values in a shared counts array, so indexes with larger counts
 * sort first.
 */
package com.elvavo.utils;

import java.util.Comparator;

final class CountComparator implements Comparator {
    final int[] counts;

    CountComparator(int[] counts) {
        this.counts = counts;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareCounts((Integer) o1, (Integer) o2);
    }

    public int compareCounts(Integer o1, Integer o2) {
        int count1 = counts[o1];
        int count2 = counts[o2];
        // Equal counts return 0, so a stable sort keeps such indexes in their original order.
        return count1 > count2 ? -1 : count1 < count2 ? 1 : 0;
    }
}
