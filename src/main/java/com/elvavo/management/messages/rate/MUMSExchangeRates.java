/*
 * Groups one carrier's currency conversions under an id. The three fields are stored and returned
 * by reference through plain accessors. toString prints them, including every conversion entry.
 */
package com.elvavo.management.messages.rate;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Collection;
import proguard.annotation.KeepClassMembers;

/**
 * The exchange rate table of a carrier.
 */
@KeepClassMembers
public class MUMSExchangeRates implements Serializable {

    private static final long serialVersionUID = 3371462874418912276L;

    private String id;
    private String carrier;
    /**
     * Conversion entries, each with its own from and to currency codes; null when never set.
     */
    private Collection<MUMSExchangeRatesInfo> rates;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public Collection<MUMSExchangeRatesInfo> getRates() {
        return rates;
    }

    public void setRates(Collection<MUMSExchangeRatesInfo> rates) {
        this.rates = rates;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("carrier", carrier)
                .add("rates", rates)
                .toString();
    }
}
