/*
 * Describes the conversion between two currencies identified by int codes. It holds the rate as a
 * decimal string, an int precision, and two display format strings, one for whole units and one
 * for cents. Fields are set and read directly with no parsing or checks, and toString prints all
 * six.
 */
package com.elvavo.management.messages.rate;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepClassMembers;

/**
 * One currency conversion; rate is a decimal string.
 */
@KeepClassMembers
public class MUMSExchangeRatesInfo implements Serializable {

    private static final long serialVersionUID = 2774139511403999250L;

    /**
     * Int codes that default to 0 when unset, so a zero here cannot be told apart from a missing
     * value.
     */
    private int fromCurrency;
    private int toCurrency;
    private String rate;
    /**
     * An int stored as given; this class applies no rounding with it.
     */
    private int precision;
    /**
     * Format strings kept as text; this class does not check their syntax.
     */
    private String displayFormatInDollar;
    private String displayFormatInCent;

    public int getFromCurrency() {
        return fromCurrency;
    }

    public void setFromCurrency(int fromCurrency) {
        this.fromCurrency = fromCurrency;
    }

    public int getToCurrency() {
        return toCurrency;
    }

    public void setToCurrency(int toCurrency) {
        this.toCurrency = toCurrency;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getDisplayFormatInDollar() {
        return displayFormatInDollar;
    }

    public void setDisplayFormatInDollar(String displayFormatInDollar) {
        this.displayFormatInDollar = displayFormatInDollar;
    }

    public String getDisplayFormatInCent() {
        return displayFormatInCent;
    }

    public void setDisplayFormatInCent(String displayFormatInCent) {
        this.displayFormatInCent = displayFormatInCent;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fromCurrency", fromCurrency)
                .add("toCurrency", toCurrency)
                .add("rate", rate)
                .add("precision", precision)
                .add("displayFormatInDollar", displayFormatInDollar)
                .add("displayFormatInCent", displayFormatInCent)
                .toString();
    }
}
