/*
 * Stores the credit record as five typed settings and converts between those settings and
 * MUMSCreditInformation. getCreditInformation and saveCreditInformation map the same five fields
 * in opposite directions, so a save followed by a get round-trips them.
 */
package com.elvavo.database;

import com.elvavo.management.messages.dto.MUMSCreditInformation;

/**
 * isBalanceStateActive here and ElvavoDatabase$User.isCreditActive both treat state 1 as active.
 */
public class ElvavoDatabase$UserCredit {
    public static final ElvavoSettingStore accountState = new ElvavoSettingStore("com.elvavo.user.credit.account.state");
    public static final ElvavoSettingStore balanceState = new ElvavoSettingStore("com.elvavo.user.credit.balance.state");
    public static final ElvavoSettingStore balance = new ElvavoSettingStore("com.elvavo.user.credit.balance");
    public static final ElvavoSettingStore currencyCode = new ElvavoSettingStore("com.elvavo.user.credit.currency.code");
    public static final ElvavoSettingStore expiration = new ElvavoSettingStore("com.elvavo.user.credit.expiration");
    /**
     * getCreditInformation and saveCreditInformation do not copy preapaidType;
     * ElvavoDatabase$User.isCreditActive reads it directly.
     */
    public static final ElvavoSettingStore preapaidType = new ElvavoSettingStore("com.elvavo.user.type.preapaid");

    public static boolean isBalanceStateActive() {
        return 1 == balanceState.getInt();
    }

    public static MUMSCreditInformation getCreditInformation() {
        MUMSCreditInformation credit = new MUMSCreditInformation();

        credit.setAccountStatus(accountState.getInt());
        credit.setCreditStatus(balanceState.getInt());
        credit.setCurrentBalance(balance.getDouble());
        // The currency code is kept as an int, matching the int setter on MUMSCreditInformation.
        credit.setCurrencyCode(currencyCode.getInt());
        credit.setCreditExpirationTimestamp(expiration.getLong());

        return credit;
    }

    /**
     * A null credit throws at the first getter, before anything is written. Each field is then
     * written by its own setter call.
     */
    public static void saveCreditInformation(MUMSCreditInformation credit) {
        accountState.setInt(credit.getAccountStatus());
        balanceState.setInt(credit.getCreditStatus());

        balance.setDouble(credit.getCurrentBalance());
        currencyCode.setInt(credit.getCurrencyCode());
        expiration.setLong(credit.getCreditExpirationTimestamp());
    }
}
