package com.elvavo.elvavo.im.ui;

/**
 * onBackToRoot fires after the back button has already shown the upper host again.
 */
public interface ShareAssetPanel$MultiTabHostOnTabChangeListener {
        void onBackToRoot();

        void onTabSelected(TabObjectBase obj);
    }
