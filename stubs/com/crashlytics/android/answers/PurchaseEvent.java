// Stand-in for Answers' PurchaseEvent (com.crashlytics.android.answers, not served by any registry).
package com.crashlytics.android.answers;

import java.util.Currency;

public class PurchaseEvent extends PredefinedEvent<PurchaseEvent> {
    public PurchaseEvent putItemId(String itemId) {
        return putPredefined("itemId", itemId);
    }

    public PurchaseEvent putItemType(String itemType) {
        return putPredefined("itemType", itemType);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        // A null currency is kept here as a null attribute, whereas Answers leaves the attribute
        // out.
        return putPredefined("currency", currency == null ? null : currency.getCurrencyCode());
    }

    public PurchaseEvent putSuccess(boolean success) {
        return putPredefined("success", Boolean.toString(success));
    }

    @Override
    String getEventType() {
        return "purchase";
    }
}
