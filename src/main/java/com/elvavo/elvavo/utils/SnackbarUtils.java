package com.elvavo.elvavo.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

/**
 * Snackbars with the app's look: the message may wrap to several lines.
 */
public class SnackbarUtils {

    private static final int MAX_LINES = 3;

    /**
     * A snackbar (not yet shown) for the message. The snackbar stays for showDuration
     * (Snackbar.LENGTH_*); minDuration is the shortest time the callers want it visible and is
     * used when showDuration is not a known length.
     */
    public static Snackbar createSnackbar(View view, @StringRes int message, int minDuration, int showDuration) {
        int duration = showDuration == Snackbar.LENGTH_SHORT || showDuration == Snackbar.LENGTH_LONG
                || showDuration == Snackbar.LENGTH_INDEFINITE || showDuration > 0 ? showDuration : minDuration;
        Snackbar snackbar = Snackbar.make(view, message, duration);
        TextView text = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (text != null) {
            text.setMaxLines(MAX_LINES);
        }
        return snackbar;
    }
}
