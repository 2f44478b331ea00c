/*
 * Models a change that can find its target in a list and pick a replacement for an old item.
 * UpdateWrapper finds the target by comparing each item's key with getKey().
 */
package com.elvavo.elvavo.improve.base;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

public interface IChanges<E extends DataItem> {

    /**
     * @return index of pointed item in list according to changes data
     */
    int indexOfItem(List<E> list);

    E pickChange(E oldItem);

    abstract class UpdateWrapper<E extends DataItem> implements IChanges<E> {

        public abstract String getKey();

        /**
         * A null item never matches. getKey() must not return null, or the equals call throws.
         */
        final boolean matchesKey(DataItem item) {
            if (item == null) {
                return false;
            }

            return getKey().equals(item.getKey());
        }

        @Override
        public int indexOfItem(List<E> list) {
            DataItem matchedInList = (DataItem) Iterables.tryFind(list, new Predicate<DataItem>() {
                @Override
                public boolean apply(DataItem dataItem) {
                    return UpdateWrapper.this.matchesKey(dataItem);
                }
            }).orNull();

            // Returns -1 when no item has the key. For example, with keys [a, b, c] and getKey()
            // "b", tryFind yields the second item and the result is 1.
            return matchedInList == null ? -1 : list.indexOf(matchedInList);
        }
    }
}
