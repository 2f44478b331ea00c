/*
 * Phone number helpers built on libphonenumber: normalizing to + country code plus national
 * number, comparing numbers, splitting a number into country code, region and national parts, and
 * formatting for display. The region used for comparison comes from the user's stored phone number
 * through getPhoneNumberParts. The IDD variant of normalization first passes its input through
 * ElvavoIDDNumberUtil. Parse failures are logged and answered with the input, empty strings or
 * false rather than thrown.
 */
package com.elvavo.elvavo.utils.call;

import android.os.Build;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.utils.ElvavoPhoneUtil;
import com.elvavo.utils.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.List;

public class PhoneUtil extends ElvavoPhoneUtil {

    private static final String logTag = "PhoneUtil";

    private PhoneUtil() { }

    public static String getBrandSeparator() {
        // Upper-casing makes the brand match case-insensitive: the three listed brands get a
        // comma, every other brand a semicolon.
        String brand = Build.BRAND.toUpperCase();
        switch (brand) {
            case "MOTO":
            case "SAMSUNG":
            case "LENOVO":
                return ",";
            default:
                return ";";
        }
    }

    public static String normalizePhoneNumberWithIdd(String phoneNumber, final String callerRegion)
    {
        Log.debug(logTag, "normalize Phone Number: " + phoneNumber + " CallerRegion: " + callerRegion);
        // Rewritten first so that a number with an international prefix parses in + form; if
        // parsing fails, this rewritten value is returned rather than the original input.
        phoneNumber = convertIddToInternational(phoneNumber);
        Phonenumber.PhoneNumber numberProto;
        try
        {
            numberProto = PhoneNumberUtil.getInstance().parse(phoneNumber, callerRegion);
        }
        catch (Exception e)
        {
            Log.error(logTag, "Parse phone number error: " + e);
            return phoneNumber;
        }
        final StringBuilder number = new StringBuilder();
        number.append('+')
                .append(numberProto.getCountryCode());
        // The national number is held as a number, which drops leading zeros; the library flags
        // and counts them so they are put back. Example: Italian 06 12345678 parses to country 39,
        // national 612345678 and one leading zero, giving +390612345678.
        if(numberProto.isItalianLeadingZero()){
            for(int i = 0; i < numberProto.getNumberOfLeadingZeros(); i++){
                number.append('0');
            }
        }
        number.append(numberProto.getNationalNumber());
        Log.debug(logTag, number.toString());
        return number.toString();
    }

    public static String normalizePhoneNumber(String phoneNumber, final String callerRegion)
    {
        // Numbers starting with * are returned untouched, without parsing.
        if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("*")) return phoneNumber;

        Log.debug(logTag, "normalize Phone Number: " + phoneNumber + " CallerRegion: " + callerRegion);
        Phonenumber.PhoneNumber numberProto;
        try {
            numberProto = PhoneNumberUtil.getInstance().parse(phoneNumber, callerRegion);
        }
        catch(Exception e) {
            Log.error(logTag, "Parse phone number error: " + e);
            return phoneNumber;
        }
        final StringBuilder number = new StringBuilder();
        number.append('+')
                .append(numberProto.getCountryCode());
        if(numberProto.isItalianLeadingZero()) {
            for(int i = 0; i < numberProto.getNumberOfLeadingZeros(); i++) {
                number.append('0');
            }
        }
        number.append(numberProto.getNationalNumber());
        Log.debug(logTag, number.toString());
        return number.toString();
    }

    public static String convertIddToInternational(String phoneNumber) {
        return ElvavoIDDNumberUtil.normalizeIddNumber(phoneNumber);
    }

    public static boolean isPhoneNumberIdentical(String phoneNumberA, String phoneNumberB) {
        if (phoneNumberA != null && phoneNumberB != null) {
            // Numbers without + are read in the user's own region; if that region is empty, such
            // numbers fail to parse and the result is false.
            final String callerRegion = getUserRegionCode();
            Log.debug(logTag, "isPhoneNumberIdentical: " + phoneNumberA + " " + phoneNumberB + " CallRegion: " + callerRegion);
            try {
                Phonenumber.PhoneNumber numberA = PhoneNumberUtil.getInstance().parse(phoneNumberA, callerRegion);
                Phonenumber.PhoneNumber numberB = PhoneNumberUtil.getInstance().parse(phoneNumberB, callerRegion);
                PhoneNumberUtil.MatchType result = PhoneNumberUtil.getInstance().isNumberMatch(numberA, numberB);
                // NSN and short-NSN matches also count as identical, not only exact matches.
                return !result.equals(PhoneNumberUtil.MatchType.NO_MATCH);
            } catch (NumberParseException e) {
                Log.warn(logTag, "Error on isPhoneNumberIdentical", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns three strings in order: + country code, region code and national number, e.g.
     * +85291234567 gives +852, HK and 91234567. Parsing with an empty region needs a + prefix;
     * when parsing fails, all three stay empty strings.
     */
    public static List<String> getPhoneNumberParts(String rawPhoneNumber) {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        String mCountryCode = "";
        String mRegionCode = "";
        String mMyNormalNum = "";
        try {
            Phonenumber.PhoneNumber myNum = pnu.parse(rawPhoneNumber, "");
            mMyNormalNum = String.valueOf(myNum.getNationalNumber());
            String mNationCode = String.valueOf(myNum.getCountryCode());
            if (!TextUtils.isEmpty(mNationCode)) {
                mCountryCode = "+" + mNationCode;
                mRegionCode = pnu.getRegionCodeForCountryCode(Integer.parseInt(mNationCode));
            }
            Log.debug(logTag, "mNationCode=" + mNationCode + ", mCountryCode=" + mCountryCode + ", " +
                    "mRegionCode=" + mRegionCode + ", mMyNormalNum=" + mMyNormalNum +", mMyNum="+rawPhoneNumber);
        } catch (Exception e) {
            Log.warn(logTag, "error getting nation code", e);
            mCountryCode = "";
            mRegionCode = "";
        }

        List<String> result = new ArrayList<>();
        result.add(mCountryCode);
        result.add(mRegionCode);
        result.add(mMyNormalNum);

        return result;
    }

    /**
     * Format phone number into different format. This method only guarantee updated when input success parse by library
     *
     * @param rawPhoneNumber Phone number input by user, raw data don't know format is input as international or national format
     * @param international Define the format want show international or national
     * @return Phone number in formatted format if phone number is parse success. If not, return raw data
     */
    public static String formatPhoneNumber(String rawPhoneNumber, boolean international) {
        Phonenumber.PhoneNumber phoneNumberProto = ElvavoPhoneUtil.parseNumber(rawPhoneNumber);
        if (phoneNumberProto == null) {
            Log.error(logTag, "Input is not a number. Return back what input is : " + rawPhoneNumber);
            return rawPhoneNumber;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        if (international) {
            // The grouped international text is kept only if it has the same dial characters as
            // the input; the parentheses and spaces added by formatDigitGroups are stripped before
            // the comparison. Input written without + and a country code therefore never matches
            // and is returned as typed.
            String internationalPhoneNumber = formatDigitGroups(phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            String internationalPhoneNumberTrim = PhoneUtil.stripNonDialChars(internationalPhoneNumber);

            // Keep the input if formatting added or dropped any digit
            if (!PhoneUtil.stripNonDialChars(rawPhoneNumber).equals(internationalPhoneNumberTrim)) {
                Log.warn(logTag, "After format, some digit is missing or added. Use input number instead. Formatted : " + internationalPhoneNumber);
            } else {
                rawPhoneNumber = internationalPhoneNumber;
            }
        } else {
            // National format skips that check and always replaces the input.
            rawPhoneNumber = formatDigitGroups(phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        }

        return rawPhoneNumber;
    }

    private static String formatDigitGroups(String phoneNumber) {
        // Each run of characters other than digits, *, # and + becomes one space, and the string
        // is split there. Example: +852 9123 4567 splits into +852, 9123 and 4567, giving +852
        // (9123)  4567, with the second group in parentheses and an extra space after it.
        String[] digitGroups = phoneNumber.replaceAll("[^*#+\\d]+", " ").split(" ");

        StringBuilder formatedNumber = new StringBuilder();

        for (int i = 0; i < digitGroups.length; ++i)
        {
            if (i == 1)
            {
                formatedNumber.append(String.format("(%s)", digitGroups[i]));
                formatedNumber.append(" ");
            }
            else
            {
                formatedNumber.append(digitGroups[i].trim());
            }

            if (i != digitGroups.length - 1)
            {
                formatedNumber.append(" ");
            }
        }

        return formatedNumber.toString();
    }

    public static String stripNonDialChars(String phoneNumber) {
        // Keeps only digits, *, # and +; e.g. +852 (9123) 4567 becomes +85291234567.
        return phoneNumber.replaceAll("[^*#+\\d]+", "");
    }

    public static boolean hasMinimumLength(PhoneNumberInfo phoneNumberInfo) {

        final String inputNumber = phoneNumberInfo.getInputNumber();
        final String callCode = "+" + phoneNumberInfo.getCallCode();

        final int length = inputNumber.length();

        // Length counts every character, spaces included. With call code 852 the prefix +852 is
        // excluded only when the input starts with it: +8521234 leaves 4 and fails, while 91234
        // has 5 and passes.
        if (inputNumber.startsWith(callCode)) {
            // Exclude call code
            return (length - callCode.length()) >= 5;
        } else {
            return length >= 5;
        }
    }

    public static String getUserRegionCode() {
        final String phoneNumber = ElvavoDatabase$User.getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        final List<String> phoneInfo = getPhoneNumberParts(phoneNumber);
        // Element 1 is the region code, which is empty when the stored number could not be parsed.
        return phoneInfo.isEmpty() ? "" : phoneInfo.get(1);
    }
}
