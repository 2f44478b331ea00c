/*
 * Callbacks a place search uses to signal that it has started and to hand over the loaded
 * PlacesItem list.
 */
package com.elvavo.elvavo.im.share.location.helper;

import com.elvavo.elvavo.im.share.location.PlacesItem;

import java.util.List;

public interface OnSearchPlacesListener
{
	void onSearchStarted();

	void onPlacesLoaded(List<PlacesItem> placesItems);
}
