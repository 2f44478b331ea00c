/*
 * Holds one carrier's charging rate table: an id, a type string, the carrier, an int currency, a
 * validity window given as two date strings, and a collection of entries, one per destination.
 * Fields are set and read through plain accessors with no parsing, so the dates and the type stay
 * unchecked strings until a caller converts them. toString prints every field, including the full
 * rate list.
 */
package com.elvavo.management.messages.rate;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Collection;
import proguard.annotation.KeepClassMembers;

/**
 * A charging rate table of a carrier; type names a ChargingRateType, the dates are "yyyy-MM-dd
 * HH:mm:ss".
 */
@KeepClassMembers
public class MUMSChargingRates implements Serializable {

    private static final long serialVersionUID = 2055264029252388734L;

    private String id;
    private String type;
    private String carrier;
    /**
     * An int code, not a currency name; MUMSExchangeRatesInfo also uses int for fromCurrency and
     * toCurrency.
     */
    private int currency;
    /**
     * Kept as text. The pattern puts the largest unit first, with fixed widths, so two well-formed
     * values order correctly even when compared as strings. No time zone is carried, so the caller
     * must assume one.
     */
    private String startDate;
    private String endDate;
    /**
     * Entries for each destination, stored by reference; null when never set.
     */
    private Collection<MUMSChargingRatesInfo> rates;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Collection<MUMSChargingRatesInfo> getRates() {
        return rates;
    }

    public void setRates(Collection<MUMSChargingRatesInfo> rates) {
        this.rates = rates;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("type", type)
                .add("carrier", carrier)
                .add("currency", currency)
                .add("startDate", startDate)
                .add("endDate", endDate)
                .add("rates", rates)
                .toString();
    }
}
