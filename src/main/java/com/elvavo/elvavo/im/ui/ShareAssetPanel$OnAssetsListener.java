package com.elvavo.elvavo.im.ui;

import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;

/**
 * Emoticon items go to onEmoticonSelected or onEmoticonDeleted. Other types reach only
 * onSendMessage and onPlayAsset.
 */
public interface ShareAssetPanel$OnAssetsListener {
        void onSendMessage(SharePanelType type, String assetId, String packageId, int assetVersion);

        void onPlayAsset(SharePanelType type, String assetId, String packageId, int assetVersion);

        void onEmoticonSelected(SharePanelType type, String emoticonId, String name, int group);

        void onEmoticonDeleted(SharePanelType type, String emoticonId, String name, int group);

        void onStoreClicked();
    }
