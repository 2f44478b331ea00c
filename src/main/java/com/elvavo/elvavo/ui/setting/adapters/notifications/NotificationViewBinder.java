/*
 * Binds a settings row backed by a plain View instead of a value widget, reporting VIEW. Changes
 * from the view reach onItemChange with this binder.
 */
package com.elvavo.elvavo.ui.setting.adapters.notifications;

import android.util.Pair;
import android.view.View;

public class NotificationViewBinder extends NotificationItemViewBinder<View> {
    public NotificationViewBinder(Category category, KeyType keyType, Pair pair, NotificationItemViewBinderCallback<View> callback) {
        super(category, keyType, pair, callback);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.VIEW;
    }

    @Override
    public void notifyCallback(View baseContent) {
        callback.onItemChange(this, baseContent);
    }

}
