package com.elvavo.elvavo.improve.base;

import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

/**
 * The start and failure callbacks receive the list held before the load.
 */
public interface LoadEventListener<E extends DataItem> {

	void onLoadStarted(List<E> oldList);

	void onLoadFinished(List<E> newList);

	void onLoadFailed(List<E> oldList);
}
