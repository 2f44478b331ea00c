/*
 * Keeps a date picker within a year range. The bounds are today's date with the year replaced by
 * maxYear or minYear. onDateChanged resets the picker to the crossed bound's year at today's month
 * and day whenever a change lands outside them.
 */
package com.elvavo.elvavo.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class ElvavoDatePickerDialog extends DatePickerDialog {

    private final int maxYear;
    private final int minYear;
    private final int initialDay, initialMonth;
    private final Date maxDate;
    private final Date minDate;

    public ElvavoDatePickerDialog(Context context, int theme, int year, int monthOfYear, int dayOfMonth,
                                 int minYear, int maxYear) {
        // The starting year is capped at maxYear but not raised to minYear, and no date-set
        // listener is passed.
        super(context, theme, null, Math.min(year, maxYear), monthOfYear, dayOfMonth);
        this.maxYear = maxYear;
        this.minYear = minYear;

        final Calendar calendar = Calendar.getInstance();
        // Today's month and day are captured once here and used for both bounds and for every
        // reset.
        this.initialMonth = calendar.get(Calendar.MONTH);
        this.initialDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.YEAR, maxYear);
        maxDate = calendar.getTime();

        final Calendar minCalendar = Calendar.getInstance();
        minCalendar.set(Calendar.YEAR, minYear);
        minDate = minCalendar.getTime();
    }

    @Override
    public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        if (isAfterMaxDate(year, monthOfYear, dayOfMonth)) {
            // For example, when the picked year equals maxYear and the picked month and day fall
            // later in the year than today's, the pick counts as after maxDate and jumps back to
            // maxYear at today's month and day.
            view.init(maxYear, initialMonth, initialDay, this);
        }
        else if (isBeforeMinDate(year, monthOfYear, dayOfMonth)) {
            view.init(minYear, initialMonth, initialDay, this);
        }
        else {
            view.init(year, monthOfYear, dayOfMonth, this);
        }
    }

    private boolean isBeforeMinDate(final int year, final int month, final int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        final Date date = calendar.getTime();
        return date.before(minDate);
    }

    private boolean isAfterMaxDate(final int year, final int month, final int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        final Date date = calendar.getTime();
        return date.after(maxDate);
    }
}
