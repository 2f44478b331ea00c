/*
 * Binds an on/off settings row to a SwitchCompat and reports SWITCH. Its notifyCallback does the
 * same as the inherited one but takes the switch.
 */
package com.elvavo.elvavo.ui.setting.adapters.notifications;

import android.support.v7.widget.SwitchCompat;
import android.util.Pair;

public class NotificationSwitchBinder extends NotificationItemViewBinder<SwitchCompat> {


    public NotificationSwitchBinder(Category category, KeyType keyType, Pair pair, NotificationItemViewBinderCallback<SwitchCompat> callback) {
        super(category, keyType, pair, callback);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.SWITCH;
    }

    /**
     * Hands this binder and the toggled switch to onItemChange.
     */
    @Override
    public void notifyCallback(SwitchCompat baseContent) {
        callback.onItemChange(this, baseContent);
    }
}
