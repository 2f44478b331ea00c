/*
 * Holds three double rates for one country: mobile calls, landline calls and SMS. Plain accessors
 * read and write them directly, and toString prints all three.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Call and SMS rates to one country.
 */
@KeepPublicClassMembers
public class SingleCountryRate implements Serializable {

    private static final long serialVersionUID = 1370870485713491370L;

    /**
     * Primitive doubles default to 0.0, so a rate that was never set cannot be told apart from an
     * explicit zero. A binary double also cannot hold a value such as 0.1 exactly.
     */
    private double mobileRate;
    private double landRate;
    private double smsRate;

    public double getMobileRate() {
        return mobileRate;
    }

    public void setMobileRate(double mobileRate) {
        this.mobileRate = mobileRate;
    }

    public double getLandRate() {
        return landRate;
    }

    public void setLandRate(double landRate) {
        this.landRate = landRate;
    }

    public double getSmsRate() {
        return smsRate;
    }

    public void setSmsRate(double smsRate) {
        this.smsRate = smsRate;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mobileRate", mobileRate)
                .add("landRate", landRate)
                .add("smsRate", smsRate)
                .toString();
    }
}
