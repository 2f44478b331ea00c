/*
 * Parses phone numbers with libphonenumber, using the region of the user's own number as the
 * default, so numbers without a country code are read as local to it. getDefaultRegion derives
 * that region on every call. parseNumber returns the parsed number and getPhoneNumberType its
 * type, both null when parsing fails.
 */
package com.elvavo.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;

public class ElvavoPhoneUtil {
	public static PhoneNumber parseNumber(String number) {
		// The region of the number from User.getFormattedPhoneNumber() goes in as the default region. A
		// NumberParseException gives null without logging.
		String defaultRegion = getDefaultRegion();
        try {
            return PhoneNumberUtil.getInstance().parse(number, defaultRegion);
        } catch (NumberParseException e) {
            return null;
        }
	}
	
	public static PhoneNumberType getPhoneNumberType(String number) {
		String defaultRegion = getDefaultRegion();
		try{
			PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, defaultRegion);
			return PhoneNumberUtil.getInstance().getNumberType(phoneNumber);
		} catch (NumberParseException e) {
			// Unlike parseNumber, a parse failure here is logged with the number before null is
			// returned.
			Log.error("Error on parsing number : " + number, e);
			return null;
		}
	}

	private static String getDefaultRegion() {
		try {
			// Parsed with the unknown region ZZ, the user's own number succeeds only in
			// international form starting with +; any parse failure leaves ZZ as the default.
			PhoneNumber own = PhoneNumberUtil.getInstance().parse(ElvavoDatabase$User.getFormattedPhoneNumber(), "ZZ");
			return PhoneNumberUtil.getInstance().getRegionCodeForNumber(own);
		} catch (NumberParseException e) {
			return "ZZ";
		}
	}
}
