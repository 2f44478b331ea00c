/*
 * Holds a fixed table of currencies, each pairing a short tag and an ISO 4217 numeric code with %s
 * patterns and a minor-unit factor. Every numeric code here has a matching case in
 * ISO4217Currency.getCurrencyCode, so getCurrencyNumber can be turned into a three-letter code
 * there. The tags here, such as "US" or "CA", are not those codes: 840 gives "USD" there.
 */
package com.elvavo.utils;

public enum CurrencyFormat {
    US("US", 840, "%s$ %s", "%s %s ¢", 100),
    EUR("EUR", 978, "%s € %s", "%s %s ¢", 100),
    GBP("GBP", 826, "%s £ %s", "%s %s ¢ p", 100),
    CA("CA", 124, "%s$ %s", "%s %s ¢", 100),
    HK("HK", 344, "%s$ %s", "%s %s ¢", 100),
    /**
     * IRR and SAR use the three-argument constructor, so their minorUnitFormat stays null and
     * valueOfMinorUnit is 1; every five-argument entry uses 100.
     */
    IRR("IRR", 364,"%s ﷼ %s"),
    AED("AED", 784, "%s د.إ %s", "%s %s فلس", 100),
    TRY("TRY", 949, "%s ₺ %s", "%s %s Kr", 100),
    SAR("SAR", 682, "%s ﷼ %s"),
    MYR("MYR", 458, "%s RM %s", "%s %s sen", 100),
    CNY("CNY", 156, "%s ¥ %s", "%s %s 角", 100);

    private String currencyISO;
    // when there is no minorUnitFormat, valueOfMinorUnit defaults to 1
    private int valueOfMinorUnit;
    private int currencyNumber;
    /**
     * Major patterns carry two %s slots, while minor patterns carry three.
     */
    private String majorUnitFormat;
    private String minorUnitFormat;

    CurrencyFormat(String currencyISO, int currencyNumber, String majorUnitFormat) {
        this.currencyISO = currencyISO;
        this.currencyNumber = currencyNumber;
        this.majorUnitFormat = majorUnitFormat;
        this.valueOfMinorUnit = 1;
    }

    CurrencyFormat(String currencyISO, int currencyNumber, String majorUnitFormat, String minorUnitFormat, int value) {
        this.currencyISO = currencyISO;
        this.currencyNumber = currencyNumber;
        this.majorUnitFormat = majorUnitFormat;
        this.minorUnitFormat = minorUnitFormat;
        this.valueOfMinorUnit = value;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public int getCurrencyNumber() {
        return currencyNumber;
    }

    public String getMajorUnitFormat() {
        return majorUnitFormat;
    }

    public String getMinorUnitFormat() {
        return minorUnitFormat;
    }

    public int getValueOfMinorUnit() {
        return valueOfMinorUnit;
    }
}
