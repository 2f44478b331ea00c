/*
 * Holds a versioned map from country code to SingleCountryRate. Both fields are stored and
 * returned by reference through plain accessors, and toString prints the version and the whole
 * map.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Map;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Rates per destination country code, sent with the login response when the stored version is out
 * of date.
 */
@KeepPublicClassMembers
public class RateTable implements Serializable {

    private static final long serialVersionUID = 45583539659426751L;

    /**
     * An opaque string; this class imposes no format or ordering on it.
     */
    private String version;
    /**
     * Keyed by country code as a string. Map.get returns null for a code that is missing, so
     * callers must handle absent countries.
     */
    private Map<String, SingleCountryRate> rates;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, SingleCountryRate> getRates() {
        return rates;
    }

    public void setRates(Map<String, SingleCountryRate> rates) {
        this.rates = rates;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", version)
                .add("rates", rates)
                .toString();
    }
}
