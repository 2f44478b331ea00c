/*
 * Runs on RateTableManager's single update thread to refresh the local rate tables from the
 * server. run decides whether a refresh is needed, sends a rate request over the connected channel
 * with a RateUpdateCallback, and blocks up to one minute on latch. The callback calls
 * applyResponse and then counts the latch down. applyResponse syncs the tables, points the
 * manager's static tag caches at the new server ids, reloads rateInfoCache for every country of
 * the current locale and broadcasts a local notification. originCountry is stored in run before
 * the request is sent, because applyResponse reads it when the reply arrives.
 */
package com.elvavo.utils;

import static com.elvavo.utils.RateTableManager.TAG;
import static com.elvavo.utils.RateTableManager.cachedExchangeRateTag;
import static com.elvavo.utils.RateTableManager.cachedOffnetRateTag;
import static com.elvavo.utils.RateTableManager.cachedSmsRateTag;
import static com.elvavo.utils.RateTableManager.codeVersion;
import static com.elvavo.utils.RateTableManager.getCountryCode;
import static com.elvavo.utils.RateTableManager.getResourceCountry;
import static com.elvavo.utils.RateTableManager.isRateUpdateRequired;
import static com.elvavo.utils.RateTableManager.isSameCodeVersion;
import static com.elvavo.utils.RateTableManager.loadRateInfos;
import static com.elvavo.utils.RateTableManager.rateInfoCache;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.DBCountry;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.management.messages.GetRatesIQ;
import com.elvavo.management.messages.rate.MUMSGetRatesRequest;
import com.elvavo.management.messages.rate.MUMSGetRatesResponse;
import com.elvavo.rate.ChargingRateResult;
import com.elvavo.rate.ExchangeRateResult;
import com.elvavo.rate.RateSyncResult;
import com.elvavo.rate.RateTableSync;
import com.elvavo.utils.RateTableManager.ChargingRateType;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ManagedObjectFactory$Country;
import com.elvavo.database.ElvavoDatabase$RateTable;

class UpdateRateTableTask implements Runnable {
    /**
     * One-shot: the callback counts it down once, on a reply or an error, so each request needs a
     * new task instance.
     */
    CountDownLatch latch = new CountDownLatch(1);
    private Context context;
    private boolean forceUpdate;

    public UpdateRateTableTask(Context context, boolean forceUpdate) {
        this.context = context;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Set by run before sending; the local variable of the same name in run shadows it.
     */
    private String originCountry;
    
    @Override
    public void run() {
        String homeCountry = ElvavoDatabase$User.isoCountryCode.getString();
        String originCountry = getResourceCountry(ElvavoDatabase$System.getProvisionalInformation());
        String prevOriginCountry = getCountryCode();

        String carrier = "US";
        // Stops when no resource country is found, or when the update is not forced and the stored
        // tags, country and code version already match.
        if (TextUtils.isEmpty(carrier) || TextUtils.isEmpty(originCountry) || (!forceUpdate && !isRateUpdateRequired())) {
            return;
        }
        
        Log.info(TAG, "UpdateRateTableTask Start");
        this.originCountry = originCountry;
        
        ElvavoConnectImpl elvavoConnect = null;
        // A failure to get the connection is treated like having none, and nothing is sent.
        try {
            elvavoConnect = ElvavoConnectImpl.getInstance();
        } catch (Exception e) {
            //Ignore
        }
        
        if (elvavoConnect != null) {
            if (elvavoConnect.isConnected()) {
                String jid = ElvavoDatabase$User.currentUser.getString();
                String _carrier = ElvavoStringUtils.parseServer(jid);
                if (jid != null && _carrier != null) {
                    MUMSGetRatesRequest requestData = new MUMSGetRatesRequest();
                    
                    requestData.setCarrierName(_carrier);
                    
                    if (!TextUtils.isEmpty(homeCountry)) {
                        requestData.setHomeCountryCode(homeCountry);
                    }
                    
                    // Prevent database has no previous country code stored
                    if (!TextUtils.isEmpty(prevOriginCountry)) {
                        requestData.setPrevOriginCountryCode(prevOriginCountry);
                    } else {
                        // With no stored country, the previous and current origin codes are sent
                        // equal.
                        requestData.setPrevOriginCountryCode(originCountry);
                    }
                    
                    requestData.setOriginCountryCode(originCountry);
                    requestData.setFromCurrencyCountryCode("US");
                    
                    Log.info(TAG, "originCountryCode:" + originCountry);
                    Log.info(TAG, "prevOriginCountryCode:" + prevOriginCountry);
                    Log.info(TAG, "homeCountryCode:" + homeCountry);
                    
                    ElvavoChannel channel = elvavoConnect.getChannel();
                    if (channel != null) {
                        GetRatesIQ iq = new GetRatesIQ(requestData);
                        // The callback receives this task, which gives it access to latch and
                        // applyResponse.
                        channel.sendIQ(iq, new RateUpdateCallback(this));
                        
                        Log.info(TAG, "Update Request Sent");
                        
                        try {
                            // Returns when the callback counts down or after one minute; the
                            // timeout result is not checked, and an interrupt only logs, so run
                            // ends the same way in every case.
                            latch.await(1, TimeUnit.MINUTES);
                        } catch (Exception e) {
                            Log.info(TAG, "Stop Waiting");
                        }
                    } else {
                        Log.info(TAG, "ElvavoChannel is null");
                    }                    
                } else {
                    Log.info(TAG, "jid/carrier is null?");
                }
            } else {
                //Ignore the request.
                Log.info(TAG, "elvavoConnect is not connected");
            }
        } else {
            //Ignore the request.
            Log.info(TAG, "elvavoConnect is null");
        }
        
        Log.info(TAG, "UpdateRateTableTask End");
    }

    final void applyResponse(MUMSGetRatesResponse response) {
        if (response == null) return;
        
        RateTableSync dbSync = new RateTableSync(response, originCountry);
        dbSync.setForceUpdate(forceUpdate);
        
        RateSyncResult syncResult = dbSync.sync(); 
        // Proceeds when the sync changed data or the stored code version is stale; storing
        // codeVersion first makes isRateUpdateRequired pass the version check from now on.
        if (syncResult.isUpdated() || !isSameCodeVersion()) {
            ElvavoDatabase$RateTable.codeVersion.setString(codeVersion);
            
            ChargingRateResult chargingResult = syncResult.getChargingRateResult();
            if (chargingResult.isUpdated()) {
                // New tags default to an empty string for a missing type, which getChargingRateTag
                // reads as no table without querying again.
                cachedOffnetRateTag.set(chargingResult.getServerId(ChargingRateType.OFFNET_CALL, ""));
                cachedSmsRateTag.set(chargingResult.getServerId(ChargingRateType.SMS, ""));
            }
            
            ExchangeRateResult exchangeResult = syncResult.getExchangeRateResult();
            if (exchangeResult.isUpdated()) {
                cachedExchangeRateTag.set(exchangeResult.getServerId(""));
            }

            // Hashtable methods lock the table itself, so this block shares that lock; the old
            // lists are dropped before the reload below.
            synchronized (rateInfoCache) {
                rateInfoCache.clear();
            }
            
            Log.info(TAG, "Update success");
            long start = System.currentTimeMillis();
            Log.info(TAG, "Start Update Cache " + start);
            
            try {
                Locale locale = Locale.getDefault();
                String localeCode = locale.toString();
                // Countries are listed for the default locale string, such as en_US.
                List<DBCountry> countries = ManagedObjectFactory$Country.getCountriesByLanguage(localeCode);
                
                for (DBCountry country : countries) {
                    // isUpdate true bypasses the cached entry and stores a fresh list for each
                    // country and type; an exception stops the loop, and the remaining countries
                    // then load on demand through getRateInfos.
                    loadRateInfos(country.getCountyCode(), ChargingRateType.OFFNET_CALL, true);
                    loadRateInfos(country.getCountyCode(), ChargingRateType.SMS, true);
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString(), e);
            }
            
            long end = System.currentTimeMillis();
            Log.info(TAG, "Finish Update Cache " + end);
            Log.info(TAG, "Time Spent:" + (end - start));
            
            // The broadcast is sent after the reload, even when the reload failed, but only when
            // there is a context.
            if (context != null) {
                Intent intent = new Intent("com.elvavo.elvavo.broadcast.elvavo.rate.table.updated.notification");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
