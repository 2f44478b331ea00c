/*
 * Carries the outcome of one charging-rate sync back to the caller. The updated flag is fixed at
 * construction; the sync fills in the etag, the rate rows and the rate-info rows only when
 * something changed. Readers look up a server id per rate type by mapping each stored table-type
 * string back to an enum value, or count the rate infos, and fall back to defaults when nothing
 * was set.
 */
package com.elvavo.rate;

import com.elvavo.Log;
import com.elvavo.database.DBChargingRate;
import com.elvavo.database.DBChargingRateInfo;
import com.elvavo.utils.RateTableManager.ChargingRateType;

import java.util.List;

/**
 * Wrapper
 */
public class ChargingRateResult {
    private static final String tag = "b";

    private boolean updated = false;

    private List<DBChargingRate> rates = null;
    private List<DBChargingRateInfo> rateInfos = null;

    private String chargingEtag = null;

    ChargingRateResult(boolean isUpdated) {
        updated = isUpdated;
    }

    public boolean isUpdated() {
        return updated;
    }

    void setChargingEtag(String etag) {
        chargingEtag = etag;
    }

    /**
     * May return null if no update
     */
    public String getChargingEtag() {
        return chargingEtag;
    }

    void setRates(List<DBChargingRate> newRates) {
        rates = newRates;
    }

    void setRateInfos(List<DBChargingRateInfo> newRateInfos) {
        rateInfos = newRateInfos;
    }

    /**
     * Returns the server id of the first rate whose stored table type maps to ratesType. With no
     * rates set or no match, defaultValue comes back unchanged: asking for SMS when only
     * OFFNET_CALL rows exist yields the default.
     */
    public String getServerId(ChargingRateType ratesType, String defaultValue) {
        if (rates == null)
            return defaultValue;
        for (DBChargingRate rate : rates) {
            if (ratesType == getChargingRateType(rate)) {
                defaultValue = rate.getServerId();
                break;
            }
        }
        return defaultValue;
    }

    public int getRateInfoCount() {
        return rateInfos != null ? rateInfos.size() : 0;
    }

    /**
     * Yields null when the stored string is not an enum constant name, so that rate matches no
     * requested type in getServerId.
     */
    private ChargingRateType getChargingRateType(DBChargingRate dbChargingRate) {
        ChargingRateType chargingRateType = null;
        try {
            chargingRateType = ChargingRateType.valueOf(dbChargingRate.getTableType());
        } catch (Exception e) {
            Log.error(tag, "Error on ChargingRateType " + dbChargingRate.getTableType(), e);
        }
        return chargingRateType;
    }
}
