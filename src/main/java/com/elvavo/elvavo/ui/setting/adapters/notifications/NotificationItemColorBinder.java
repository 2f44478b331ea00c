package com.elvavo.elvavo.ui.setting.adapters.notifications;

import android.util.Pair;

import com.elvavo.elvavo.widget.ElvavoImageView;

/**
 * Binds a settings row whose value is a color; its callback receives a ElvavoImageView.
 */
public class NotificationItemColorBinder extends NotificationItemViewBinder {


    public NotificationItemColorBinder(Category category, KeyType keyType, Pair pair, NotificationItemViewBinderCallback<ElvavoImageView> callback) {
        super(category, keyType, pair, callback);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.COLOR;
    }
}
