package com.elvavo.elvavo.call;

import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.elvavo.Log;
import com.elvavo.database.DBElvavoRateTable;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$ElvavoRateTable;

/**
 * A helper class for ElvavoOut functionalities
 */
class ElvavoOutHelper {
    private static final String TAG = ElvavoOutHelper.class.getSimpleName();

    /**
     * Check if ElvavoOut rate table is available for the given callee number
     */
    static boolean hasRateTable(final String calleeNumber) {
        // True only when the database holds a rate table for the callee's country.
        return (getRateTableFromCalleeNumber(calleeNumber) != null);
    }

    /**
     * Get ElvavoOut rate table from the given callee number
     */
    private static DBElvavoRateTable getRateTableFromCalleeNumber(final String calleeNumber) {
        Log.debug(TAG, "getRateTableFromCalleeNumber: callee number = " + calleeNumber);

        // Step 1: Get the country code
        final String countryCode = getCountryCode(calleeNumber);

        // Make sure we have got the country code
        if (Strings.isNullOrEmpty(countryCode)) {
            Log.error(TAG, "getRateTableFromCalleeNumber: cannot find country code");
            return null;
        }

        // Step 2: Get the ElvavoOut rate table in database
        ManagedObjectContext moc = new ManagedObjectContext();
        DBElvavoRateTable rateTable = ManagedObjectFactory$ElvavoRateTable.getRateTableByCountry(countryCode, moc);

        return rateTable;
    }

    /**
     * Get the country code from the given callee number
     */
    private static String getCountryCode(final String calleeNumber) {
        Log.debug(TAG, "getCountryCode: callee number = " + calleeNumber);

        String countryCode = null;
        String parseNumber = calleeNumber;

        // Try to parse off country code
        if (!parseNumber.startsWith("+")) {
            // Cannot get the country code, use the current country code
            final String callingCode = getDefaultCountryCode();
            parseNumber = "+" + callingCode + parseNumber;
            if (callingCode != null) {
                countryCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(callingCode));
            }
        }

        PhoneNumber phoneNumber = PhoneUtil.parseNumber(parseNumber);

        if (phoneNumber != null) {
            // Only a number given with a leading plus takes its code from the parsed number. A
            // prefixed number keeps the user's code even when parsing fails.
            if (countryCode == null) {
                countryCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
            }
        } else {
            Log.wtf(TAG, "getCountryCode: callee phone number is null");
        }

        Log.debug(TAG, String.format("getCountryCode: mapped value: %s ", countryCode != null ? countryCode : ""));

        return countryCode;
    }

    private static String getDefaultCountryCode() {
        Log.debug(TAG, "getDefaultCountryCode");
        final String currentUserPhoneNumber = ElvavoDatabase$User.getPhoneNumber();
        // Without a stored user number there is no default code.
        if (currentUserPhoneNumber == null) {
            Log.warn(TAG, "getDefaultCountryCode: currentUserPhoneNumber = null");
            return null;
        }
        final PhoneNumber phoneNumber = PhoneUtil.parseNumber(currentUserPhoneNumber);
        if (phoneNumber == null) {
            Log.warn(TAG, "getDefaultCountryCode: phoneNumber = null");
            return null;
        }
        // The numeric calling code is returned as text, for example 44 becomes "44", the form
        // prefixed to national numbers.
        return String.valueOf(phoneNumber.getCountryCode());
    }
}
