package com.elvavo.rate;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.management.messages.rate.MUMSGetRatesResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

abstract class RateSyncBase {

    private static final String tag = "c";

    private MUMSGetRatesResponse response = null;
    private boolean forceUpdate = false;

    RateSyncBase(MUMSGetRatesResponse resp) {
        response = resp;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    MUMSGetRatesResponse getResponse(){
        return response;
    }

    /**
     * Returns -1 when input or pattern is empty or the text cannot be parsed. A trailing "Z" is
     * dropped and every "T" becomes a space, so "yyyy-MM-ddTHH:mm:ssZ" text fits the pattern
     * "yyyy-MM-dd HH:mm:ss". Text that ended in "Z" is read as UTC; other text is read in the
     * device's default time zone.
     */
    long parseDate(String input, String pattern) {
        long value = -1;

        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(pattern))
            return value;

        try {
            boolean utc = input.endsWith("Z");
            if (utc)
                input = input.substring(0, input.length() - 1);
            input = input.replace("T", " ");
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            if (utc)
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(input);
            value = date.getTime();
        } catch (Exception e) {
            Log.error(tag, "Fail read date from " + input, e);
        }

        return value;
    }

    /**
     * Returns def when input is empty or BigDecimal rejects it. Exponent forms parse too, e.g.
     * "1.5E2" gives 150.0.
     */
    float parseFloat(String input, float def) {
        float value = def;

        if (!TextUtils.isEmpty(input)) {
            try {
                value = new BigDecimal(input).floatValue();
            } catch (Exception e) {
                Log.error(tag, "Fail read Float from " + input, e);
            }
        }

        return value;
    }

    /**
     * Joins with commas and no spaces, e.g. ["1","44"] gives "1,44". A null or empty collection
     * gives "", and a null element is written as "null".
     */
    String join(Collection<String> strings) {
        StringBuilder sb = new StringBuilder();
        if(strings!=null){
            boolean first = true;
            for(String str:strings){
                if(first){
                    first=false;
                }else{
                    sb.append(",");
                }

                sb.append(str);
            }
        }

        return sb.toString();
    }
}
