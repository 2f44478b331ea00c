/*
 * Holds a credit account snapshot: the balance, when the credit expires, a currency code, and
 * account and credit status codes, with int constants naming status values.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSCreditInformation implements Serializable {

    private static final long serialVersionUID = -8456681589958354310L;

    /**
     * These are plain int codes; nothing here ties them to a field or checks that a stored status
     * is one of them.
     */
    public static final int BALANCE_STATUS_ACTIVE = 1;
    public static final int BALANCE_STATUS_INACTIVE = 2;

    public static final int ACCOUNT_STATUS_ACTIVE = 1;
    public static final int ACCOUNT_STATUS_SUSPENDED = 2;
    public static final int ACCOUNT_STATUS_DEACTIVATED = 3;

    /**
     * Primitive fields default to 0, so an unset status reads as 0, which matches none of the
     * constants above. An unset balance or expiration also reads as 0 rather than null.
     */
    private double currentBalance;
    private long creditExpirationTimestamp;
    private int currencyCode;
    private int accountStatus;
    private int creditStatus;

    public double getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
    }

    public long getCreditExpirationTimestamp() {
        return creditExpirationTimestamp;
    }

    public void setCreditExpirationTimestamp(long creditExpirationTimestamp) {
        this.creditExpirationTimestamp = creditExpirationTimestamp;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(int currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public int getCreditStatus() {
        return creditStatus;
    }

    public void setCreditStatus(int creditStatus) {
        this.creditStatus = creditStatus;
    }

    @Override
    public String toString() {
        // The currency code is printed under the key creditCurrency, not currencyCode, so log
        // searches need that key.
        return MoreObjects.toStringHelper(this)
                .add("currentBalance", currentBalance)
                .add("creditExpirationTimestamp", creditExpirationTimestamp)
                .add("creditCurrency", currencyCode)
                .add("accountStatus", accountStatus)
                .add("creditStatus", creditStatus)
                .toString();
    }
}
