package com.elvavo.elvavo.improve.base;

import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

/**
 * Empty implementation, so callers override only the callbacks they need.
 */
public class LoadEventListener$Stub<E extends DataItem> implements LoadEventListener<E> {

    @Override
    public void onLoadStarted(List<E> oldList) {
    }

    @Override
    public void onLoadFinished(List<E> newList) {
    }

    @Override
    public void onLoadFailed(List<E> oldList) {
    }
}
