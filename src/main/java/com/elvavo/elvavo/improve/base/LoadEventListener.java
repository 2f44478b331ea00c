package com.elvavo.elvavo.improve.base;

import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

/**
 * Results of LoadObjectsPublisher loads, as LoadObjectsFactory delivers them: onLoadFailed gets the
 * whole list of an INITIAL load, onLoadStarted the whole list after an UPDATE (a reload on change),
 * onSearchLoaded the result of a SEARCH, onLoadFinished the next page of a MORE load. By default an
 * update is shown like a first load and a search like an update.
 */
public interface LoadEventListener<E extends DataItem> {

	default void onLoadStarted(List<E> list) {
		onLoadFailed(list);
	}

	void onLoadFinished(List<E> nextPage);

	void onLoadFailed(List<E> list);

	default void onSearchLoaded(List<E> results) {
		onLoadStarted(results);
	}

	/**
	 * Empty implementation, so callers override only the callbacks they need; an update is still
	 * shown like a first load, by the default above.
	 */
	public static class Stub<E extends DataItem> implements LoadEventListener<E> {

	    @Override
	    public void onLoadFinished(List<E> newList) {
	    }

	    @Override
	    public void onLoadFailed(List<E> oldList) {
	    }
	}
}
