/*
 * Describes how one destination is charged: a name, a country code and a collection of dialling
 * prefixes, a rate with its unit and a connection fee, a package id, home and origin areas, and a
 * blocked flag. Every value except blocked is a string, read and written through plain accessors
 * without parsing or validation. toString prints all ten fields for logs.
 */
package com.elvavo.management.messages.rate;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.Collection;
import proguard.annotation.KeepClassMembers;

/**
 * One destination in a charging rate table. Rate and fee are decimal strings.
 */
@KeepClassMembers
public class MUMSChargingRatesInfo implements Serializable {

    private static final long serialVersionUID = 3698721304770908456L;

    private String name;
    private String destinationCountryCode;
    /**
     * Several prefixes can share this one entry. This class does no prefix matching, and it stores
     * the collection by reference, so it may be null.
     */
    private Collection<String> destinationPrefixes;
    /**
     * Parsing this decimal string with BigDecimal keeps the value exact: new BigDecimal("0.1") is
     * exactly one tenth, while the double 0.1 is not.
     */
    private String rate;
    /**
     * A free-form string; nothing here restricts its values.
     */
    private String rateUnit;
    /**
     * A decimal string like rate; null when never set.
     */
    private String connectionFee;
    private String packageId;
    /**
     * homeArea and originArea are independent strings with no format enforced here.
     */
    private String homeArea;
    private String originArea;
    /**
     * A primitive, so an entry is not blocked unless setBlocked(true) is called.
     */
    private boolean blocked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDestinationCountryCode() {
        return destinationCountryCode;
    }

    public void setDestinationCountryCode(String destinationCountryCode) {
        this.destinationCountryCode = destinationCountryCode;
    }

    public Collection<String> getDestinationPrefixes() {
        return destinationPrefixes;
    }

    public void setDestinationPrefixes(Collection<String> destinationPrefixes) {
        this.destinationPrefixes = destinationPrefixes;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRateUnit() {
        return rateUnit;
    }

    public void setRateUnit(String rateUnit) {
        this.rateUnit = rateUnit;
    }

    public String getConnectionFee() {
        return connectionFee;
    }

    public void setConnectionFee(String connectionFee) {
        this.connectionFee = connectionFee;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getHomeArea() {
        return homeArea;
    }

    public void setHomeArea(String homeArea) {
        this.homeArea = homeArea;
    }

    public String getOriginArea() {
        return originArea;
    }

    public void setOriginArea(String originArea) {
        this.originArea = originArea;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("destinationCountryCode", destinationCountryCode)
                .add("destinationPrefixes", destinationPrefixes)
                .add("rate", rate)
                .add("rateUnit", rateUnit)
                .add("connectionFee", connectionFee)
                .add("packageId", packageId)
                .add("homeArea", homeArea)
                .add("originArea", originArea)
                .add("blocked", blocked)
                .toString();
    }
}
