/*
 * Replaces the stored rate rows with a downloaded rate table and prices SMS text from them.
 * updateRateTable joins each rate's country code with the English country list to get its call
 * code, then saves and records the table's version. getSmsCost looks up a country's row and
 * multiplies its SMS rate by the segment count of the text.
 */
package com.elvavo.database;

import com.elvavo.Log;
import com.elvavo.management.messages.dto.RateTable;
import com.elvavo.management.messages.dto.SingleCountryRate;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.List;
import java.util.Map;

public class ManagedObjectFactory$ElvavoRateTable
{
    private final static ElvavoTable table = ElvavoTable.ElvavoRateTable;

    private static final ElvavoStringUtils.StringEncoding[] supportedEncodings = new ElvavoStringUtils.StringEncoding[]{ElvavoStringUtils.StringEncoding.ASCII, ElvavoStringUtils.StringEncoding.UCS2};
    private static final ElvavoStringUtils.StringEncoding[] alternateEncodings = new ElvavoStringUtils.StringEncoding[]{ElvavoStringUtils.StringEncoding.ASCII, ElvavoStringUtils.StringEncoding.UCS2};

    public static void updateRateTable(final RateTable rateTable) {
        ManagedObjectContext context = new ManagedObjectContext();
        Map<String, DBCountry> countries = ManagedObjectFactory$Country.getCountryMapByLanguage("en");

        // All rows are deleted before the country check. An empty country list or a failed save
        // therefore leaves the table empty while the old version stays recorded.
        ManagedObjectContext.delete(table, null, null);

        if (countries.isEmpty()) {
            Log.wtf("What ?! Please check default country list!");
            return;
        }

        for (Map.Entry<String, SingleCountryRate> entry : rateTable.getRates().entrySet()) {
            // Rate keys are uppercased to match the county codes in the country map, and the same
            // value is used as each new object's key.
            String name = entry.getKey().toUpperCase();
            SingleCountryRate rate = entry.getValue();
            DBCountry country = countries.get(name);

            if (country == null) {
                Log.error("Got rate of not supported country : " + name);
                continue;
            }

            DBElvavoRateTable rateTableObj = (DBElvavoRateTable) context.createManagedObject(table, name);
            rateTableObj.setCallCode(country.getCallCode());
            rateTableObj.setCountryCode(name);
            rateTableObj.setMobileRate(rate.getMobileRate());
            rateTableObj.setLandRate(rate.getLandRate());
            rateTableObj.setSmsRate(rate.getSmsRate());
        }

        // When no rate has a supported country the context is empty, and that is treated like a
        // failed save: the version is not updated.
        if (context.isEmpty() || !context.save()) {
            Log.wtf("Error on commit DB change for rate table!!!");
            return;
        }

        final String version = rateTable.getVersion();
        Log.info("Updated rate table to version : " + version);
        ElvavoDatabase$User.rateTableVersion.setString(version);
    }

    /**
     * Returns the first row whose countryCode matches exactly, with no case change, or null.
     */
    public static DBElvavoRateTable getRateTableByCountry(final String countryCode, final ManagedObjectContext context) {
        if (countryCode == null || context == null) {
            return null;
        }
        List<DBElvavoRateTable> result = context.query(table, "countryCode=?", new String[] {countryCode});
        if (result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    public static int getSmsSegmentCount(final String countryCode, final String text) {
        ElvavoStringUtils.StringEncoding encoding = ElvavoStringUtils.detectEncoding(text);
        final boolean isChinese = "CN".equalsIgnoreCase(countryCode);
        int maxLength = ElvavoDatabase$SMSConfig.getCharsPerMessage(encoding, isChinese, false);
        int maxLengthPerSegment = ElvavoDatabase$SMSConfig.getCharsPerMessage(encoding, isChinese, true);
        // Text within the single-message limit is one segment; longer text is divided by the
        // per-segment limit and rounded up. For example, with limits of 160 and 153 a
        // 200-character text gives ceil(200/153) = 2. Only country code CN selects the Chinese
        // limits.
        int segmentCount = text.length() <= maxLength ? 1 : (int) Math.ceil(text.length() * 1.0 / maxLengthPerSegment);
        return Math.max(segmentCount, 1);
    }

    public static double getSmsCost(final String countryCode, final String text) {
        ManagedObjectContext context = new ManagedObjectContext();
        DBElvavoRateTable rateTable = getRateTableByCountry(countryCode, context);
        if (rateTable == null) {
            Log.warn("Not support SMS for country : " + countryCode);
            // The value -1 marks a country without a rate row, so callers must check for it before
            // treating the result as a cost.
            return -1;
        }

        return getSmsSegmentCount(countryCode, text) * rateTable.getSmsRate();
    }
}
