/*
 * Describes a keyed change that apply maps onto a data item; equality and hashing use the key
 * alone.
 */
package com.elvavo.elvavo.improve.base;

import android.text.TextUtils;

import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

public abstract class IChangeAction<E extends DataItem> {
    public static interface Listener<G extends DataItem> {
        void onChanged(List<IChangeAction<G>> result);
    }

    public abstract String getKey();

    public abstract int getChangeType();

    public abstract E apply(E item);

    @Override
    public int hashCode() {
        return getKey() != null ? getKey().hashCode() : 0;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof IChangeAction == false) return false;
        // Equal keys mean equal actions, even with different change types, so a set keeps one per
        // key.
        return TextUtils.equals(getKey(), ((IChangeAction) o).getKey());
    }
}
