/*
 * Actions passed with share-panel clicks; adapters use SendMessage's ordinal as item id.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

public enum SharePanelActionType {
    SendMessage,
    PlayAsset,
    DeleteAsset,
}
