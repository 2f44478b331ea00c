package com.elvavo.elvavo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welvetra.wispiapp.R;

import java.util.Locale;

/**
 * Resources looked up by name at run time. Country flags are drawables named flag_&lt;iso&gt;,
 * with the lower-case ISO 3166 country code, e.g. flag_us.
 */
public class ResourcesUtil {

    private ResourcesUtil() {
    }

    /**
     * The flag drawable of a country code, or 0 when the app has no flag for it.
     */
    public static int getFlagResId(Context context, String countryCode) {
        if (context == null || TextUtils.isEmpty(countryCode)) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    /**
     * The flag drawable of a country code, or the neutral flag when the app has none for it.
     */
    public static int getFlagResIdForCode(Context context, String countryCode) {
        int resId = getFlagResId(context, countryCode);
        return resId != 0 ? resId : R.drawable.flag_unknown;
    }
}
