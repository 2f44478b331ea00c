/*
 * Rewrites a dialled number that uses an international dialling prefix into + form, picking the
 * rules from the country code of the signed-in user's own stored phone number. That code is parsed
 * once and cached in countryCode. normalizeIddNumber then passes the number to the
 * NumberManipulator registered for that code. It returns the number unchanged when the code cannot
 * be found or has no manipulator.
 */
package com.elvavo.elvavo.utils.call;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;

import java.util.HashMap;
import java.util.Map;

public class ElvavoIDDNumberUtil {
    private static final String logTag = "ElvavoIDDNumberUtil";

    /**
     * -1 means not resolved yet; a failed lookup leaves it at -1, so the next call tries again.
     */
    private static int countryCode = -1;
    /**
     * Keyed by each manipulator's own country code; two manipulators with the same code would
     * leave only the later one registered.
     */
    private static final Map<Integer, NumberManipulator> manipulators = new HashMap<>();

    static {
        NumberManipulator manipulator;
        manipulator = ChinaNumberManipulator.getInstance();
        manipulators.put(manipulator.getCountryCode(), manipulator);
        manipulator = HongKongNumberManipulator.getInstance();
        manipulators.put(manipulator.getCountryCode(), manipulator);
        manipulator = JapanNumberManipulator.getInstance();
        manipulators.put(manipulator.getCountryCode(), manipulator);
        manipulator = SingaporeNumberManipulator.getInstance();
        manipulators.put(manipulator.getCountryCode(), manipulator);
        manipulator = TaiwanNumberManipulator.getInstance();
        manipulators.put(manipulator.getCountryCode(), manipulator);
        manipulator = ThailandNumberManipulator.getInstance();
        manipulators.put(manipulator.getCountryCode(), manipulator);
        manipulator = USNumberManipulator.getInstance();
        manipulators.put(manipulator.getCountryCode(), manipulator);
    }

    public static String normalizeIddNumber(String phoneNumber) {
        if (countryCode == -1) {
            try {
                final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                //Parse user's phoneNumber
                final String userPhoneNumber = ElvavoDatabase$User.getPhoneNumber();
                // With a null default region the stored number must be in + form; otherwise the
                // library throws, the error is logged and the lookup is retried on the next call.
                final Phonenumber.PhoneNumber phoneNumberObj = phoneNumberUtil.parse(userPhoneNumber, null);
                if (phoneNumberObj != null) {
                    countryCode = phoneNumberObj.getCountryCode();
                }
            } catch (Exception e) {
                Log.warn(logTag, "Error on getting user CountryCode!", e);
            }
        }

        if (countryCode == -1) {
            Log.wtf(logTag, "Cannot get current user country code!!!");
            return phoneNumber;
        }

        NumberManipulator numberManipulator = manipulators.get(countryCode);
        if (numberManipulator == null) {
            Log.info(logTag, "No number manipulator for user's country code");
            return phoneNumber;
        } else {
            return numberManipulator.normalizeNumber(phoneNumber);
        }
    }
}
