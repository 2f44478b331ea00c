/*
 * Receives share-panel clicks with the item's identifiers and requested action.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

public interface SharePanelOnItemClickListener {

    void onItemClick(SharePanelType panelType, String assetId, String packageId, int resourceId, SharePanelActionType action);
}
