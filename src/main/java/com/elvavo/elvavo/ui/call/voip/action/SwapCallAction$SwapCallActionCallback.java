package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Gets each swap tap. It is called before the action dims itself.
 */
public interface SwapCallAction$SwapCallActionCallback {
        void onSwapClicked();
    }
