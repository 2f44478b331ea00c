/*
 * Receives, per load object type, a set of change actions, and a separate loaded notice.
 */
package com.elvavo.elvavo.improve.base;

import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.type.LoadObjectType;

import java.util.Set;

public interface OnObjectsChangeListener {
    void onObjectsChanged(LoadObjectType type, Set<IChangeAction<? extends DataItem>> results);

    void onObjectsLoaded(LoadObjectType type);
}
