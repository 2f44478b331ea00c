/*
 * Formats channel post timestamps relative to now, and plain dates, by delegating to DateUtil.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.Context;

import com.elvavo.elvavo.utils.DateUtil;

public class ChannelPostDateFormatter {

    public ChannelPostDateFormatter() {
    }

    public String formatPostTime(long timeMsec, Context context) {
        // Reads the clock here and passes it on; formatRelativeTime takes now as a parameter so
        // code in this package can supply a fixed time.
        return formatRelativeTime(System.currentTimeMillis(), timeMsec, context);
    }

    /* package visibility */
    String formatRelativeTime(long nowMsec, long timeMsec, Context context) {
        return DateUtil.formatRelativeTime(nowMsec, timeMsec, context);
    }

    public String formatDate(int date) {
        return DateUtil.formatDate(date);
    }
}
