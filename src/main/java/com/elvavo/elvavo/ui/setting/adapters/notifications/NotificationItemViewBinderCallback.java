package com.elvavo.elvavo.ui.setting.adapters.notifications;

import android.view.View;

/**
 * Receives change and click signals from binders. V is the view type each binder hands back with
 * the signal.
 */
public interface NotificationItemViewBinderCallback<V extends View> {
    /**
     * Value has been changed
     *
     * @param viewBinder  provides the key
     * @param baseContent is the view which received the signal
     */
    void onItemChange(NotificationItemViewBinder viewBinder, V baseContent);

    /**
     * Trigger the event to the callback
     *
     * @param viewBinder provide the required data to the callback
     * @param baseContent is the view which received the signal
     */
    void onItemClick(NotificationItemViewBinder viewBinder, V baseContent);
}
