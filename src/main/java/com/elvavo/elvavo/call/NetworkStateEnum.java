/*
 * Lists network quality levels and msme route types, each with a numeric code and the drawable,
 * color and string resources the call UI shows for it. fromCode maps a code back to its constant
 * by linear search and falls back to Undefined.
 */
package com.elvavo.elvavo.call;

import com.welvetra.wispiapp.R;

public enum NetworkStateEnum {

    Undefined(0, R.drawable.network_white, R.color.conf_bar_content_color, R.string.gender_undefined),
    Good(1, R.drawable.network_good, R.color.call_quality_good, R.string.call_quality_good),
    Fair(2, R.drawable.network_ok, R.color.call_quality_fair, R.string.call_quality_fair),
    Bad(3, R.drawable.network_poor, R.color.call_quality_bad, R.string.call_quality_bad),

    //Msme specific route values
    ROUTE_UNKNOWN(11, R.drawable.network_white, R.color.conf_bar_content_color, -1),
    /**
     * The route constants share the white icon and, like ROUTE_UNKNOWN above, store -1 instead of
     * a string resource, so getTextResId returns -1 for them.
     */
    ROUTE_SBC(12, R.drawable.network_white, R.color.conf_bar_content_color, -1),
    ROUTE_P2P(13, R.drawable.network_white, R.color.elvavo_green, -1);

    private final int iconResId;
    private final int textColorResId;
    private final int textResId;
    /**
     * Codes 0 to 3 are quality levels and 11 to 13 are routes; the int literals passed in are
     * widened to long.
     */
    private final long code;

    NetworkStateEnum(long code, int iconResId, int textColorResId, int textRedId) {
        this.code = code;
        this.iconResId = iconResId;
        this.textColorResId = textColorResId;
        this.textResId = textRedId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTextColorResId() {
        return textColorResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public long getCode() {
        return code;
    }

    /**
     * Return enum corresponding to given network state code.
     * @return if not valid mapping then assume undefined
     */
    public static NetworkStateEnum fromCode(long value) {
        // Returns the first constant whose code equals the value; an unknown code such as 7 falls
        // through to Undefined, as does code 0.
        for (NetworkStateEnum state: NetworkStateEnum.values()) {
            if (state.getCode() == value) {
                return state;
            }
        }

        return NetworkStateEnum.Undefined;
    }
}
