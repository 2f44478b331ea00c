package com.elvavo.elvavo.utils.analytics;

import com.welvetra.wispiapp.R;

public final class EventFactory$Main {
    public static IAnalyticsEvent fromMenuItem(int id) {
        return switch (id) {
            // Both rows log the same account event.
            case R.id.profile_row, R.id.user_account_row -> EventCategories$Navigation$Single.account;
            case R.id.add_friends_row -> EventCategories$Navigation$Single.addFriends;
            case R.id.rates_table_row -> EventCategories$Navigation$Single.rates;
            case R.id.store_row -> EventCategories$Navigation$Single.store;
            case R.id.settings_row -> EventCategories$Navigation$Single.settings;
            case R.id.keypad_row -> EventCategories$Navigation$Single.keypad;
            // Any other menu id throws instead of logging.
            default -> throw new IllegalArgumentException("MenuItemId is unknown. Can't log event.");
        };
    }
}
