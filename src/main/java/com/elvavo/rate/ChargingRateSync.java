/*
 * Decides from the server's charging etag, the origin country code and a force flag whether the
 * local charging rates must be replaced, and if so rebuilds them from the server response.
 * updateRates wipes both the charging-rate and rate-info tables before creating new rows, so a
 * change means a full replace, never a merge. New rows are attached to the caller's object context
 * but not saved here; the returned ChargingRateResult carries the rows and the new etag so the
 * caller can record them and save.
 */
package com.elvavo.rate;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.database.DBChargingRate;
import com.elvavo.database.DBChargingRateInfo;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$RateTableV2;
import com.elvavo.management.messages.rate.MUMSChargingRates;
import com.elvavo.management.messages.rate.MUMSChargingRatesInfo;
import com.elvavo.management.messages.rate.MUMSGetRatesResponse;
import com.elvavo.utils.RateTableManager.ChargingRateType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclass for updating {@link DBChargingRate} and its relationship to {@link DBChargingRateInfo}
 *
 */
class ChargingRateSync extends RateSyncBase {

    private static final String tag = "a";

    /**
     * The etag and origin country code recorded with the stored rates, compared against the server
     * values to detect a change.
     */
    private String localChargingEtag;
    private String localOriginCountryCode = null;
    private String serverOriginCountryCode = null;

    ChargingRateSync(MUMSGetRatesResponse response, String localChargingEtag, String localOriginCountryCode, String serverOriginCountryCode) {
        super(response);
        this.localChargingEtag = localChargingEtag;
        this.localOriginCountryCode = localOriginCountryCode;
        this.serverOriginCountryCode = serverOriginCountryCode;
    }

    /**
     * There are four cases. If the server etag is empty and the local etag is set, all rows are
     * cleared and a change is reported with an empty etag. If both are empty, nothing changes. If
     * the server etag is set and the run is forced or the country or etag differ, the tables are
     * cleared and reloaded. Otherwise nothing changes: local "v1", server "v1", same country and
     * no force yields an unchanged result with no rows.
     */
    public ChargingRateResult updateRates(ManagedObjectContext objectContext) {

        MUMSGetRatesResponse serverObject = getResponse();
        boolean hasChange = false;

        // Never null, because getServerEtag maps a missing value to an empty string, so equals can
        // be called on it.
        String serverChargingEtag = getServerEtag();

        boolean isOriginCountryCodeChanged = !serverOriginCountryCode.equals(localOriginCountryCode);

        boolean isEtagChanged = !serverChargingEtag.equals(localChargingEtag);

        Log.debug(tag, "local ChargingRateEtag " + localChargingEtag);
        Log.debug(tag, "server ChargingRateEtag " + serverChargingEtag);
        Log.debug(tag, "isOriginCountryCodeChanged " + isOriginCountryCodeChanged);
        Log.debug(tag, "isEtagChanged " + isEtagChanged);

        List<DBChargingRate> chargingRates = new ArrayList();
        List<DBChargingRateInfo> chargingRateInfos = new ArrayList();

        // An empty server etag means the server holds no charging rates; stored rows are dropped
        // only when a local etag shows some existed.
        if (TextUtils.isEmpty(serverChargingEtag)) {
            if (!TextUtils.isEmpty(localChargingEtag)) {
                hasChange = true;
                // delete existing data
                ManagedObjectFactory$RateTableV2.deleteAllChargingRates();
                ManagedObjectFactory$RateTableV2.deleteAllChargingRateInfos();
            }
        } else {
            // Server sent a charging rate etag
            if (isForceUpdate() || isOriginCountryCodeChanged || isEtagChanged) {
                hasChange = true;
                // delete existing data
                ManagedObjectFactory$RateTableV2.deleteAllChargingRates();
                ManagedObjectFactory$RateTableV2.deleteAllChargingRateInfos();
                Collection<MUMSChargingRates> remoteRates = serverObject.getChargingRates();
                if (remoteRates != null) {
                    for(MUMSChargingRates remoteRate:remoteRates){
                        DBChargingRate chargingRate = createRate(objectContext, remoteRate);
                        // createRate returns null for an unknown type, and such a rate is skipped
                        // together with its infos.
                        if (chargingRate != null) {
                            chargingRates.add(chargingRate);
                            chargingRateInfos.addAll(createRateInfos(objectContext, remoteRate));
                        }
                    }
                }
            }
        }

        ChargingRateResult result = new ChargingRateResult(hasChange);
        // Without a change the result keeps a null etag and null lists, so getServerId returns
        // defaults and getRateInfoCount returns 0.
        if (hasChange) {
            result.setChargingEtag(serverChargingEtag);
            result.setRates(chargingRates);
            result.setRateInfos(chargingRateInfos);
        }

        Log.debug(tag, "hasUpdated:" + hasChange + " isForceUpdate:" + isForceUpdate());

        return result;
    }

    /**
     * Builds one charging-rate row, or returns null when the remote type is not a ChargingRateType
     * name. Dates are parsed as "yyyy-MM-dd HH:mm:ss" and become -1 when missing or unparseable.
     * The enum name is stored as the table type so ChargingRateResult can map it back.
     */
    private DBChargingRate createRate(ManagedObjectContext objectContext, MUMSChargingRates remoteRate) {
        ChargingRateType chargingRateType = parseChargingRateType(remoteRate);
        DBChargingRate chargingRate=null;
        if(chargingRateType!=null){
            chargingRate = ManagedObjectFactory.newChargingRate();
            objectContext.attach(chargingRate);
            String serverId = remoteRate.getId();
            String carrier = remoteRate.getCarrier();
            long startDate = parseDate(remoteRate.getStartDate(), "yyyy-MM-dd HH:mm:ss");
            long endDate = parseDate(remoteRate.getEndDate(), "yyyy-MM-dd HH:mm:ss");
            int currency = remoteRate.getCurrency();

            chargingRate.setServerId(serverId);
            chargingRate.setCarrier(carrier);
            chargingRate.setStartDate(startDate);
            chargingRate.setEndDate(endDate);
            chargingRate.setCurrency(currency);
            chargingRate.setTableType(chargingRateType.name());
        }

        return chargingRate;
    }

    /**
     * Builds one info row per remote entry, each carrying the parent rate's server id as its only
     * link to that rate. Returns an empty list when the type is unknown or there are no entries.
     * Prefixes are comma-joined, so ["1", "44"] becomes "1,44", and the fee and rate fall back to
     * 0 when empty or not numeric.
     */
    private List<DBChargingRateInfo> createRateInfos(ManagedObjectContext objectContext, MUMSChargingRates remoteRate) {
        List<DBChargingRateInfo> chargingRateInfoList = new ArrayList<>();

        ChargingRateType chargingRateType = parseChargingRateType(remoteRate);
        if(chargingRateType!=null){
            String serverId = remoteRate.getId();
            Collection<MUMSChargingRatesInfo> remoteRateInfos = remoteRate.getRates();
            if(remoteRateInfos!=null){
                for(MUMSChargingRatesInfo remoteRateInfo:remoteRateInfos){
                    DBChargingRateInfo chargingRateInfo = ManagedObjectFactory.newChargingRateInfo();
                    String destinationCountryCode = remoteRateInfo.getDestinationCountryCode();
                    String name = remoteRateInfo.getName();
                    String packageId = remoteRateInfo.getPackageId();
                    String homeArea = remoteRateInfo.getHomeArea();
                    String originArea = remoteRateInfo.getOriginArea();
                    String destinationPrefixs = join(remoteRateInfo.getDestinationPrefixes());
                    float connectionFee = parseFloat(remoteRateInfo.getConnectionFee(), 0f);
                    float rate = parseFloat(remoteRateInfo.getRate(), 0f);
                    String rateUnit = remoteRateInfo.getRateUnit();
                    boolean blocked = remoteRateInfo.isBlocked();

                    chargingRateInfo.setServerId(serverId);
                    chargingRateInfo.setDestinationCountryCode(destinationCountryCode);
                    chargingRateInfo.setName(name);
                    chargingRateInfo.setPackageId(packageId);
                    chargingRateInfo.setHomeArea(homeArea);
                    chargingRateInfo.setOriginArea(originArea);
                    chargingRateInfo.setDestinationPrefixs(destinationPrefixs);
                    chargingRateInfo.setConnectionFee(connectionFee);
                    chargingRateInfo.setRate(rate);
                    chargingRateInfo.setRateUnit(rateUnit);
                    chargingRateInfo.setBlocked(blocked);
                    chargingRateInfoList.add(chargingRateInfo);

                    objectContext.attach(chargingRateInfo);
                }
            }
        }

        return chargingRateInfoList;
    }

    private String getServerEtag() {
        MUMSGetRatesResponse serverObject=getResponse();
        String serverChargingEtag = serverObject.getChargingRateEtag();
        // A missing etag is treated as an empty string
        if (TextUtils.isEmpty(serverChargingEtag))
            serverChargingEtag = "";
        return serverChargingEtag;
    }

    /**
     * Logs and returns null when the remote type string is not an enum constant name, so every
     * caller must check for null.
     */
    private ChargingRateType parseChargingRateType(MUMSChargingRates remoteRate) {
        ChargingRateType chargingRateType = null;
        try{
        	chargingRateType = ChargingRateType.valueOf(remoteRate.getType());
        }catch(Exception e){
        	Log.error(tag,"Error on ChargingRateType " + remoteRate.getType(),e);
        }
        return chargingRateType;
    }
}
