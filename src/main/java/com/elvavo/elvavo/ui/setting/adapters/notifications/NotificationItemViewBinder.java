/*
 * Base for the notification settings row binders: each pairs a Category and KeyType with a
 * key/value Pair and a callback. Subclasses only say which ValueType their row holds, which lets
 * the caller choose how to show the row. Row views report back through the shared callback: a
 * value change goes through notifyCallback to onItemChange, and a tap goes through
 * forwardToCallback to onItemClick. The two enums give the string resource used as the label for a
 * section and for a row.
 */
package com.elvavo.elvavo.ui.setting.adapters.notifications;

import android.util.Pair;
import android.view.View;

import com.welvetra.wispiapp.R;

public abstract class NotificationItemViewBinder<T extends View> {
    /**
     * Section this row belongs to; set once in the constructor.
     */
    private final Category mCategory;
    private final KeyType mKeyType;
    /**
     * Shared with subclasses so their typed notifyCallback overrides can call it directly.
     */
    protected final NotificationItemViewBinderCallback<T> callback;
    /**
     * First element is the settings key and second the current value, which can be of any type.
     */
    protected final Pair<String, ?> pair;

    public NotificationItemViewBinder(Category category, KeyType keyType, Pair<String, ?> pair, NotificationItemViewBinderCallback<T> callback) {
        mCategory = category;
        mKeyType = keyType;


        this.callback = callback;
        this.pair = pair;
    }

    public Category getCategory() {
        return mCategory;
    }

    public KeyType getKeyType() {
        return mKeyType;
    }

    /**
     * Always passes this binder, so the callback can read its key, value and kind from it.
     */
    public void notifyCallback(T view) {
        callback.onItemChange(this, view);
    }

    /**
     * Passes the binder given as an argument, not this one, so a caller can forward a click on
     * behalf of another row.
     */
    public void forwardToCallback(NotificationItemViewBinder itemViewBinder, T view) {
        callback.onItemClick(itemViewBinder, view);
    }

    @Override
    public String toString() {
        // Category, key type and callback appear in the text; the key/value pair does not.
        return "NotificationItemViewBinder{" +
                "mCategory=" + mCategory +
                ", mKeyType=" + mKeyType +
                ", mCallback=" + this.callback +
                '}';
    }

    public String getKey() {
        return pair.first;
    }

    /**
     * Untyped; the caller must cast it to the type that matches getValueType.
     */
    public Object getValue() {
        return pair.second;
    }

    abstract public ValueType getValueType();

    public enum ValueType {
        SWITCH, COLOR, URI, OPTIONS, VIEW
    }

    /**
     * Each constant holds the string resource id of its section label.
     */
    public enum Category {

        PRIVATE(R.string.ios_private_chat),
        GROUPS_AND_CHANNELS(R.string.notification_group_channel_setting),
        IN_APP(R.string.In_app_notifications),
        VOICE_CALL(R.string.voice_calls_notification),
        EVENTS(R.string.event_notification);

        private final int stringResId;

        Category(int resId) {
            stringResId = resId;
        }

        public int getStringResId() {
            return stringResId;
        }
    }

    /**
     * Each constant holds the string resource id of the row label.
     */
    public enum KeyType {
        ALERT(R.string.alert_notification),
        MESSAGE_PREVIEW(R.string.message_preview_notification),
        LED_COLOR(R.string.led_color_lock_notification),
        VIBRATE(R.string.SETTING_NOTIFICATION_VIBRATE),
        POPUP_NOTIFICATIONS(R.string.popup_notification),
        SOUND(R.string.notification_sound_vibration),
        PRIORITY(R.string.priority),
        RINGTONE(R.string.SETTING_CALL_NOTIFICATION),
        IN_APP_SOUNDS(R.string.in_app_sound_notification),
        IN_APP_VIBRATE(R.string.in_app_vibrate_notification),
        IN_APP_PREVIEW(R.string.in_app_preview_notification),
        IN_CHAT_SOUND(R.string.in_chat_sound_notification),
        CONTACTS_JOINED(R.string.new_joiner_alert),
        WISPI_UPDATES(R.string.push_notification_others),
        ADVANCED_SETTINGS(R.string.notification_advanced_setting);

        private final int stringResId;

        KeyType(int resId) {
            stringResId = resId;
        }

        public int getStringResId() {
            return stringResId;
        }
    }
}
