/*
 * Gives empty bodies for all three load callbacks, so subclasses override only the events they
 * need and ignore the rest.
 */
package com.elvavo.elvavo.improve.helper;

import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

public abstract class StubLoadEventListener<E extends DataItem> implements LoadEventListener<E> {

    @Override
    public void onLoadStarted(List<E> list) {

    }

    @Override
    public void onLoadFinished(List<E> list) {

    }

    @Override
    public void onLoadFailed(List<E> list) {

    }
}
