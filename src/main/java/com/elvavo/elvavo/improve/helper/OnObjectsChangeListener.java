/*
 * A callback told which LoadObjectType has had its objects changed.
 */
package com.elvavo.elvavo.improve.helper;

import com.elvavo.elvavo.improve.LoadObjectType;

public interface OnObjectsChangeListener {
    void onObjectsChanged(LoadObjectType loadObjectType);
}
