/*
 * Computes a whole-year age from a "year-month-day" birthday string, measured against either the
 * current time or a supplied calendar.
 */
package com.elvavo.utils;

import com.google.common.base.Strings;
import com.elvavo.Log;

import java.util.Calendar;

public class ElvavoDateUtil {
    public static int getAge(String birthdayString) {
        return calculateAge(birthdayString, Calendar.getInstance());
    }

    /**
     * A null or empty string gives 0. Fewer than three dash-separated parts, or non-numeric parts,
     * throw ArrayIndexOutOfBoundsException or NumberFormatException, which are not caught.
     */
    public static int calculateAge(String birthdayString, Calendar nowCalendar) {
        if (Strings.isNullOrEmpty(birthdayString)) {
            Log.debug("birthday is null , return 0");
            return 0;
        }

        Calendar birthdayCalendar = Calendar.getInstance();

        //birthday format is year-month-day
        String[] birthday = birthdayString.split("-");
        int month = Integer.parseInt(birthday[1]);
        // Calendar months are zero-based, so 1..12 becomes 0..11, and any other month falls back
        // to January.
        if (1 <= month && month <= 12) {
            month = month - 1;
        } else {
            month = 0;
        }
        // Calendar is lenient by default, so a day outside the month, such as 31 in February,
        // rolls into the following month.
        birthdayCalendar.set(Integer.parseInt(birthday[0]), month, Integer.parseInt(birthday[2]));

        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH);
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

        int birthYear = birthdayCalendar.get(Calendar.YEAR);
        int birthMonth = birthdayCalendar.get(Calendar.MONTH);
        int birthDay = birthdayCalendar.get(Calendar.DAY_OF_MONTH);

        int age = nowYear - birthYear;
        // Age drops by one until this year's birthday is reached. For a birthday of 2000-06-15,
        // the date 2024-06-14 gives 24-1 = 23, and 2024-06-15 gives 24.
        if (nowMonth < birthMonth || (birthMonth == nowMonth && nowDay < birthDay)) {
            age--;
        }
        return age;
    }
}
