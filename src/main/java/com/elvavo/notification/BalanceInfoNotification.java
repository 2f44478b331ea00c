package com.elvavo.notification;

import android.text.TextUtils;

import com.elvavo.Log;

/**
 * Balance update. Values arrive as string attributes named like the MUMSCreditInformation
 * fields; the two statuses are read as numbers and are 0 when missing or not numeric.
 */
public class BalanceInfoNotification extends ElvavoPushNotification {

    public String getCurrentBalance() {
        return bundle.getString("currentBalance");
    }

    public String getCurrencyCode() {
        return bundle.getString("currencyCode");
    }

    public String getCreditExpirationTimestamp() {
        return bundle.getString("creditExpirationTimestamp");
    }

    public int getAccountStatus() {
        return readInt("accountStatus");
    }

    public int getCreditStatus() {
        return readInt("creditStatus");
    }

    private int readInt(String key) {
        String value = bundle.getString(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.error("BalanceInfoNotification", "Not a number for " + key + ": " + value);
            return 0;
        }
    }
}
