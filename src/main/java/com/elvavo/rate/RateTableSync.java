/*
 * Drives a full rate sync from one server response. It reads the single stored rate-table record
 * and passes its etags and origin country code to the charging and exchange syncs. If either
 * reports a change, it writes the new country code and etags back and saves the context once. The
 * force flag set here is copied to both sub-syncs, so a forced run reloads both. Callers either
 * use sync with a fresh context or pass their own context to updateRateTable.
 */
package com.elvavo.rate;

import com.elvavo.Log;
import com.elvavo.database.DBRateTable;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.management.messages.rate.MUMSGetRatesResponse;
import com.elvavo.utils.RateTableManager.ChargingRateType;

import java.util.List;

/**
 * Uses the {@link MUMSGetRatesResponse} provided when calling the constructor
 */
public class RateTableSync extends RateSyncBase {
    private static final String tag = "g";

    private String originCountryCode = null;

    public RateTableSync(MUMSGetRatesResponse response, String originCountryCode) {
        super(response);
        this.originCountryCode = originCountryCode;
    }

    public RateSyncResult sync() {
        ManagedObjectContext context = new ManagedObjectContext();
        return updateRateTable(context);
    }

    public RateSyncResult updateRateTable(ManagedObjectContext objectContext) {

        // The first stored record, or null on a first run; in that case all current values stay
        // null and the sub-syncs compare the server values against null.
        DBRateTable rateTable = queryRateTable(objectContext);

        String currentChargingEtag = null;
        String currentExchangeEtag = null;
        String currentOriginCountryCode = null;

        if (rateTable != null) {
            currentChargingEtag = rateTable.getChargingRateEtag();
            currentExchangeEtag = rateTable.getExchangeRateEtag();
            currentOriginCountryCode = rateTable.getOriginCountryCode();
        }

        Log.debug(tag, "current OriginCountryCode " + currentOriginCountryCode);
        Log.debug(tag, "updated OriginCountryCode " + originCountryCode);

        // Charging rates are processed before exchange rates. Both work in the same context, so
        // both sets of new rows are saved together below.
        ChargingRateResult chargingRateResult = updateChargingRates(objectContext, currentChargingEtag, currentOriginCountryCode);
        boolean isCharingUpdated = chargingRateResult.isUpdated();

        ExchangeRateResult exchangeRateResult = updateExchangeRates(objectContext, currentExchangeEtag, currentOriginCountryCode);
        boolean isExchangeUpdated = exchangeRateResult.isUpdated();

        boolean hasUpdate = isCharingUpdated || isExchangeUpdated;

        if (hasUpdate) {
            // On a first run with changes, a new record is created and attached to hold the etags.
            if (rateTable == null) {
                rateTable = ManagedObjectFactory.newRateTable();
                objectContext.attach(rateTable);
            }
            // The country code is written whenever either part changed, so the next run compares
            // against it.
            rateTable.setOriginCountryCode(originCountryCode);

            Log.debug(tag, "Update RateTable");
            Log.debug(tag, "ForceUpdate " + isForceUpdate());

            if (isCharingUpdated) {
                // Can be an empty string when the server dropped all charging rates; the next run
                // then sees no local etag and skips deletion.
                String newChargingEtag = chargingRateResult.getChargingEtag();
                rateTable.setChargingRateEtag(newChargingEtag);

                Log.debug(tag, "ChargingRateEtag " + currentChargingEtag + " -> " + newChargingEtag);

                String offnetCallServerId = chargingRateResult.getServerId(ChargingRateType.OFFNET_CALL, "");
                Log.debug(tag, "OFFNET_CALL ChargingRateServerId " + offnetCallServerId);

                String smsServerId = chargingRateResult.getServerId(ChargingRateType.SMS, "");
                Log.debug(tag, "SMS ChargingRateServerId " + smsServerId);

                int rateCount = chargingRateResult.getRateInfoCount();
                Log.debug(tag, "ChargingRateInfo " + rateCount);
            }

            // The exchange etag is replaced only when that part changed, so an unchanged part
            // keeps its previous etag.
            if (isExchangeUpdated) {
                String newExchangeEtag = exchangeRateResult.getExchangeRateEtag();
                rateTable.setExchangeRateEtag(newExchangeEtag);

                Log.debug(tag, "ExchangeRateEtag " + currentExchangeEtag + " -> " + newExchangeEtag);

                String exchangeRateServerId = exchangeRateResult.getServerId("");
                Log.debug(tag, "ExchangeRateServerId " + exchangeRateServerId);

                int rateCount = exchangeRateResult.getRateInfoCount();
                Log.debug(tag, "ExchangeRateInfo " + rateCount);
            }

            // One save persists the rate rows attached by the sub-syncs together with the
            // rate-table record; with no update, nothing is saved here.
            objectContext.saveWithFlag(true);
        }

        return new RateSyncResult(chargingRateResult, exchangeRateResult);
    }

    private ChargingRateResult updateChargingRates(ManagedObjectContext objectContext, String currentChargingEtag, String currentOriginCountryCode) {
        MUMSGetRatesResponse serverObject = getResponse();
        ChargingRateSync chargeRateSync = new ChargingRateSync(serverObject, currentChargingEtag, currentOriginCountryCode, originCountryCode);
        chargeRateSync.setForceUpdate(isForceUpdate());
        return chargeRateSync.updateRates(objectContext);
    }

    private ExchangeRateResult updateExchangeRates(ManagedObjectContext objectContext, String currentExchangeEtag, String currentOriginCountryCode) {
        MUMSGetRatesResponse serverObject = getResponse();
        ExchangeRateSync exchangeRateSync = new ExchangeRateSync(serverObject, currentExchangeEtag, currentOriginCountryCode, originCountryCode);
        exchangeRateSync.setForceUpdate(isForceUpdate());
        return exchangeRateSync.updateExchangeRates(objectContext);
    }

    /**
     * Queries the rate table without paging limits and takes the first row, treating the table as
     * holding at most one record. Returns null when the table is empty.
     */
    private DBRateTable queryRateTable(ManagedObjectContext objectContext) {
        DBRateTable rateTable = null;
        List<?> results = objectContext.queryPage(ElvavoTable.RateTable, null, -1, -1);
        if (results.size() > 0)
            rateTable = (DBRateTable) results.get(0);
        return rateTable;
    }
}
