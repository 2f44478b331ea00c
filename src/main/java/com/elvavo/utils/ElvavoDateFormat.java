/*
 * A SimpleDateFormat that, when allowFuture is false, clamps parsed dates to the present, so a
 * string naming a later moment parses as the current time.
 */
package com.elvavo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ElvavoDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 3566724066912727541L;
    private final boolean allowFuture;

    public ElvavoDateFormat(String pattern, Locale locale, boolean allowFuture) {
        super(pattern, locale);
        this.allowFuture = allowFuture;
    }


    @Override
    public Date parse(String dateStr) throws ParseException {
        Date date = super.parse(dateStr);
        Date now = new Date();
        // For example, with allowFuture false, a date one day ahead comes back as the Date taken
        // at this call, while past dates pass through unchanged.
        if (!allowFuture && date.after(now)) {
            return now;
        }
        return date;
    }
}
