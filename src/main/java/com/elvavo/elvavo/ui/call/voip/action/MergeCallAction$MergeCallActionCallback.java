package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Receives the tap on the merge action view.
 */
public interface MergeCallAction$MergeCallActionCallback {
        void onMergeClicked();
    }
