package com.elvavo.elvavo.improve.helper;

import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

/**
 * Interface definition for a listener to event stream of data
 */
public interface LoadEventListener<E extends DataItem> {
    /**
     * Each callback receives the item list for that stage of a load, failure included.
     */
    void onLoadStarted(List<E> objects);

    void onLoadCompleted(List<E> objects);

    void onLoadUpdated(List<E> objects);

    void onLoadFailed(List<E> objects);
}
