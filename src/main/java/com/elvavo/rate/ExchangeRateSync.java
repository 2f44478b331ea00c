/*
 * Compares the server's exchange-rate etag and origin country code with the stored ones. On a
 * change, or when forced, it clears both exchange-rate tables and rebuilds them from the response.
 * Only the first exchange-rate entry in the response is used, giving one rate row plus its info
 * rows, all attached to the caller's context but left unsaved. The returned ExchangeRateResult
 * hands the new etag and rows to the caller.
 */
package com.elvavo.rate;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.database.DBExchangeRate;
import com.elvavo.database.DBExchangeRateInfo;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$RateTableV2;
import com.elvavo.management.messages.rate.MUMSExchangeRates;
import com.elvavo.management.messages.rate.MUMSExchangeRatesInfo;
import com.elvavo.management.messages.rate.MUMSGetRatesResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ExchangeRateSync extends RateSyncBase {

    private static final String tag = "d";

    private String localExchangeRateEtag;
    private String localOriginCountryCode = null;
    private String serverOriginCountryCode = null;

    ExchangeRateSync(MUMSGetRatesResponse response, String localExchangeEtag, String localOriginCountryCode, String serverOriginCountryCode) {
        super(response);
        this.localExchangeRateEtag = localExchangeEtag;
        this.localOriginCountryCode = localOriginCountryCode;
        this.serverOriginCountryCode = serverOriginCountryCode;
    }

    /**
     * Follows the same four cases as the charging sync. An empty server etag with a set local etag
     * clears the tables and reports a change; both empty changes nothing. A set server etag that
     * differs, a changed country or a forced run clears and reloads; anything else leaves the data
     * unchanged.
     */
    public ExchangeRateResult updateExchangeRates(ManagedObjectContext objectContext) {

        MUMSGetRatesResponse serverObject = getResponse();

        boolean hasChange = false;

        // Never null, since getServerEtag turns a missing value into an empty string.
        String serverExchangeRateEtag = getServerEtag();

        boolean isOriginCountryCodeChanged = !serverOriginCountryCode.equals(localOriginCountryCode);
        boolean isEtagChanged = !serverExchangeRateEtag.equals(localExchangeRateEtag);

        Log.debug(tag, "local ExchangeRateEtag " + localExchangeRateEtag);
        Log.debug(tag, "server ExchangeRateEtag " + serverExchangeRateEtag);
        Log.debug(tag, "isOriginCountryCodeChanged " + isOriginCountryCodeChanged);
        Log.debug(tag, "isEtagChanged " + isEtagChanged);

        DBExchangeRate exchangeRates = null;
        List<DBExchangeRateInfo> exchangeRateInfos = new ArrayList();

        // An empty server etag means the server has no exchange rates; deletion happens only when
        // local data was recorded.
        if (TextUtils.isEmpty(serverExchangeRateEtag)) {
            if (!TextUtils.isEmpty(localExchangeRateEtag)) {
                hasChange = true;
                // delete existing data
                ManagedObjectFactory$RateTableV2.deleteAllExchangeRates();
                ManagedObjectFactory$RateTableV2.deleteAllExchangeRateInfos();
            }
        } else {
            // Server sent an exchange rate etag
            if (isForceUpdate() || isOriginCountryCodeChanged || isEtagChanged) {
                hasChange = true;
                // delete existing data
                ManagedObjectFactory$RateTableV2.deleteAllExchangeRates();
                ManagedObjectFactory$RateTableV2.deleteAllExchangeRateInfos();
                Collection<MUMSExchangeRates> mumsExchangeRates = serverObject.getExchangeRates();
                // When the server list is null or empty after a change, the tables stay cleared
                // and the result carries a null rate and no infos.
                if (mumsExchangeRates != null && mumsExchangeRates.size() > 0) {
                    // Only the first entry is read; any further exchange-rate entries are ignored.
                    MUMSExchangeRates remoteRate = mumsExchangeRates.iterator().next();
                    exchangeRates = createExchangeRate(objectContext, remoteRate);
                    exchangeRateInfos.addAll(createExchangeRateInfos(objectContext, remoteRate));
                }
            }
        }

        ExchangeRateResult result = new ExchangeRateResult(hasChange);
        if (hasChange) {
            result.setExchangeRateEtag(serverExchangeRateEtag);
            result.setExchangeRate(exchangeRates);
            result.setRateInfos(exchangeRateInfos);
        }

        Log.debug(tag, "hasUpdated:" + hasChange + " isForceUpdate:" + isForceUpdate());

        return result;
    }

    /**
     * Creates the single exchange-rate row, attaches it to the context and copies the id and
     * carrier. There is no type check here, so this never returns null.
     */
    private DBExchangeRate createExchangeRate(ManagedObjectContext objectContext, MUMSExchangeRates remoteRate) {
        DBExchangeRate exchangeRate = ManagedObjectFactory.newExchangeRate();
        objectContext.attach(exchangeRate);
        String serverId = remoteRate.getId();
        String carrier = remoteRate.getCarrier();
        exchangeRate.setServerId(serverId);
        exchangeRate.setCarrier(carrier);

        return exchangeRate;
    }

    /**
     * Each info row records the parent server id, the currency pair, the rate, the precision and
     * both display formats. A missing or non-numeric rate becomes 0, and the list is empty when
     * the remote rate has no infos.
     */
    private List<DBExchangeRateInfo> createExchangeRateInfos(ManagedObjectContext objectContext, MUMSExchangeRates remoteRate) {
        List<DBExchangeRateInfo> exchangeRateInfoList = new ArrayList<>();
        String serverId = remoteRate.getId();
        Collection<MUMSExchangeRatesInfo> exchangeRateInfos = remoteRate.getRates();
        if (exchangeRateInfos != null) {
            for (MUMSExchangeRatesInfo remoteRateInfo : exchangeRateInfos) {
                DBExchangeRateInfo exchangeRateInfo = ManagedObjectFactory.newExchangeRateInfo();
                int fromCurrency = remoteRateInfo.getFromCurrency();
                int toCurrency = remoteRateInfo.getToCurrency();
                float rate = parseFloat(remoteRateInfo.getRate(), 0f);
                int precision = remoteRateInfo.getPrecision();
                String displayFormatInDollar = remoteRateInfo.getDisplayFormatInDollar();
                String displayFormatInCent = remoteRateInfo.getDisplayFormatInCent();

                exchangeRateInfo.setServerId(serverId);
                exchangeRateInfo.setFromCurrency(fromCurrency);
                exchangeRateInfo.setToCurrency(toCurrency);
                exchangeRateInfo.setRate(rate);
                exchangeRateInfo.setPrecision(precision);
                exchangeRateInfo.setDisplayFormatInDollar(displayFormatInDollar);
                exchangeRateInfo.setDisplayFormatInCent(displayFormatInCent);
                exchangeRateInfoList.add(exchangeRateInfo);

                objectContext.attach(exchangeRateInfo);

            }
        }
        return exchangeRateInfoList;
    }

    private String getServerEtag() {
        MUMSGetRatesResponse serverObject = getResponse();
        String serverExchangeRateEtag = serverObject.getExchangeRateEtag();
        // A missing etag is treated as an empty string
        if (TextUtils.isEmpty(serverExchangeRateEtag))
            serverExchangeRateEtag = "";
        return serverExchangeRateEtag;
    }
}
