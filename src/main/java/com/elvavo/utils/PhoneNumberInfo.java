package com.elvavo.utils;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * A dialled number and what libphonenumber makes of it. A number typed without '+' belongs to
 * the given calling code; with no calling code it is read as international.
 */
public class PhoneNumberInfo {

    private static final String UNKNOWN_REGION = "ZZ";

    private final String inputNumber;
    private final int defaultCallCode;
    private int callCode;
    private String regionCode;
    private String formattedNumber;

    public PhoneNumberInfo(String number) {
        this(number, 0);
    }

    public PhoneNumberInfo(String number, int callCode) {
        this.inputNumber = number == null ? "" : number;
        this.defaultCallCode = callCode;
        this.callCode = callCode;
        this.formattedNumber = this.inputNumber;
    }

    /**
     * Fills the region, the calling code and the E.164 form. A number that cannot be parsed
     * keeps the given calling code, no region and itself as the formatted number. A number that
     * is not complete yet still gets the main region of its calling code.
     */
    public void parseNumber() {
        String digits = inputNumber.replaceAll("[^+\\d]+", "");
        if (digits.isEmpty()) {
            return;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String defaultRegion = null;
        if (!digits.startsWith("+")) {
            if (defaultCallCode > 0) {
                defaultRegion = util.getRegionCodeForCountryCode(defaultCallCode);
            } else {
                digits = "+" + digits;
            }
        }
        try {
            Phonenumber.PhoneNumber number = util.parse(digits, defaultRegion);
            callCode = number.getCountryCode();
            String region = util.getRegionCodeForNumber(number);
            if (region == null || UNKNOWN_REGION.equals(region)) {
                region = util.getRegionCodeForCountryCode(callCode);
            }
            regionCode = UNKNOWN_REGION.equals(region) ? null : region;
            formattedNumber = util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            regionCode = null;
        }
    }

    public String getInputNumber() {
        return inputNumber;
    }

    public int getCallCode() {
        return callCode;
    }

    /**
     * Null until parsed, and when the number has no known region.
     */
    public String getRegionCode() {
        return regionCode;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    /**
     * True when the region is the number's region, or shares its calling code (as US and CA do).
     */
    public boolean belongsToRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            return false;
        }
        if (region.equalsIgnoreCase(regionCode)) {
            return true;
        }
        return callCode > 0 && PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase()) == callCode;
    }
}
