/*
 * Pairs the charging and exchange outcomes of one rate sync and reports an update when either part
 * changed. isUpdated reads both parts without a null check, so both must be set.
 */
package com.elvavo.rate;

public class RateSyncResult {

    private ChargingRateResult chargingRateResult = null;
    private ExchangeRateResult exchangeRateResult = null;

    RateSyncResult(ChargingRateResult chargingRateResult, ExchangeRateResult exchangeRateResult) {
        this.chargingRateResult = chargingRateResult;
        this.exchangeRateResult = exchangeRateResult;
    }

    public boolean isUpdated() {
        return chargingRateResult.isUpdated() || exchangeRateResult.isUpdated();
    }

    public ChargingRateResult getChargingRateResult() {
        return chargingRateResult;
    }

    public ExchangeRateResult getExchangeRateResult() {
        return exchangeRateResult;
    }
}
