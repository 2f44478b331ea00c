/*
 * Binds a settings row whose value is a URI; its callback is typed for the TextView that shows the
 * value, and the value type reported is URI.
 */
package com.elvavo.elvavo.ui.setting.adapters.notifications;

import android.util.Pair;
import android.widget.TextView;

public class NotificationItemUriBinder extends NotificationItemViewBinder {

    public NotificationItemUriBinder(Category category, KeyType keyType, Pair pair, NotificationItemViewBinderCallback<TextView> callback) {
        super(category, keyType, pair, callback);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.URI;
    }
}
