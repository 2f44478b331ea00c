/*
 * Carries the outcome of one exchange-rate sync. The updated flag is fixed at construction; the
 * sync sets the etag, the single exchange-rate row and its info rows only when something changed.
 */
package com.elvavo.rate;

import com.elvavo.database.DBExchangeRate;
import com.elvavo.database.DBExchangeRateInfo;

import java.util.List;

/**
 * Wrapper
 */
public class ExchangeRateResult {

    private boolean updated = false;

    private DBExchangeRate exchangeRate = null;
    private List<DBExchangeRateInfo> rateInfos = null;

    private String exchangeRateEtag = null;

    ExchangeRateResult(boolean isUpdated) {
        updated = isUpdated;
    }

    public boolean isUpdated() {
        return updated;
    }

    void setExchangeRateEtag(String etag) {
        exchangeRateEtag = etag;
    }

    /**
     * May return null if no update
     */
    public String getExchangeRateEtag() {
        return exchangeRateEtag;
    }

    void setExchangeRate(DBExchangeRate newRate) {
        exchangeRate = newRate;
    }

    void setRateInfos(List<DBExchangeRateInfo> newRateInfos) {
        rateInfos = newRateInfos;
    }

    /**
     * Returns the stored rate's server id, or defaultValue when no rate was set, for example after
     * a change that only cleared the tables.
     */
    public String getServerId(String defaultValue) {
        if (exchangeRate != null) {
            defaultValue = exchangeRate.getServerId();
        }
        return defaultValue;
    }

    public int getRateInfoCount() {
        return rateInfos != null ? rateInfos.size() : 0;
    }
}
